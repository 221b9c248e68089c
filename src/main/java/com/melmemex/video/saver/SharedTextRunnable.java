/*
 * Runs after layout for a text shared into MainActivity. It fills the link field with EXTRA_TEXT,
 * shows the wait popup, and fetches that same text through fetchLink.
 */
package com.melmemex.video.saver;

import android.content.Intent;
import android.widget.EditText;

class SharedTextRunnable implements Runnable {
    final MainActivity activity;
    final EditText textField;
    final Intent intent;


    SharedTextRunnable(final MainActivity activity,final EditText postTextField,Intent intent) {
        this.intent = intent;
        this.activity = activity;
        this.textField = postTextField;
    }
    @Override
    public void run() {
        textField.setText(intent.getStringExtra(Intent.EXTRA_TEXT));
        this.activity.showWaitPopup();
        activity.fetchLink(intent.getStringExtra(Intent.EXTRA_TEXT));

    }
}
