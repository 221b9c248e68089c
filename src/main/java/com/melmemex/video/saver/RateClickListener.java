/*
 * Forwards a click on the rate image or the support popup's rate button to
 * MainActivity.openAppPage.
 */
package com.melmemex.video.saver;

import android.view.View;

class RateClickListener implements View.OnClickListener {
    final MainActivity activity;

    RateClickListener(final MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.openAppPage();
    }
}
