/*
 * Forwards a click on the share image or the support popup's share button to
 * MainActivity.shareApp.
 */
package com.melmemex.video.saver;

import android.view.View;

class ShareClickListener implements View.OnClickListener {
    final MainActivity activity;

    ShareClickListener(final MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.shareApp();
    }
}
