package com.melmemex.video.saver;

import android.widget.EditText;

class NotificationLinkRunnable implements Runnable {
    final MainActivity activityPointer;
    final String postedURL;
    final EditText textField;

    NotificationLinkRunnable(final MainActivity activity, final EditText postTextField, String url) {
        this.activityPointer = activity;
        this.textField = postTextField;
        this.postedURL = url;
    }

    @Override
    public void run() {
        textField.setText(postedURL);
        this.activityPointer.showWaitPopup();
        activityPointer.fetchLink(postedURL);
    }
}
