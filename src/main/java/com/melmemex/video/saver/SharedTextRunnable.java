package com.melmemex.video.saver;

import android.content.Intent;
import android.widget.EditText;

class SharedTextRunnable implements Runnable {
    final MainActivity activityPointer;
    final EditText textField;
    final Intent intentObject;


    SharedTextRunnable(final MainActivity activity,final EditText postTextField,Intent intent) {
        this.intentObject = intent;
        this.activityPointer = activity;
        this.textField = postTextField;
    }
    @Override
    public void run() {
        textField.setText(intentObject.getStringExtra(Intent.EXTRA_TEXT));
        this.activityPointer.showWaitPopup();
        activityPointer.fetchLink(intentObject.getStringExtra(Intent.EXTRA_TEXT));

    }
}
