package com.melmemex.video.saver;

import android.view.View;

/**
 * Button handler that delegates to the activity's shareApp.
 */
class MainActionListener implements View.OnClickListener {
    final MainActivity activity;
    MainActionListener(MainActivity activity){
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.shareApp();
    }
}
