/*
 * Runs on the main screen's view queue after layout. It puts the link from ClipboardWatcher's
 * notification into the link field, shows the wait popup, and starts the fetch through
 * MainActivity.fetchLink.
 */
package com.melmemex.video.saver;

import android.widget.EditText;

class NotificationLinkRunnable implements Runnable {
    final MainActivity activity;
    final String postedURL;
    final EditText textField;

    NotificationLinkRunnable(final MainActivity activity, final EditText postTextField, String url) {
        this.activity = activity;
        this.textField = postTextField;
        this.postedURL = url;
    }

    @Override
    public void run() {
        textField.setText(postedURL);
        this.activity.showWaitPopup();
        activity.fetchLink(postedURL);
    }
}
