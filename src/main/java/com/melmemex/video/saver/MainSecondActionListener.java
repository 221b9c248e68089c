package com.melmemex.video.saver;

import android.view.View;

/**
 * Button handler that delegates to the activity's openAppPage.
 */
class MainSecondActionListener implements View.OnClickListener {
    final  MainActivity activity;
    MainSecondActionListener(MainActivity activity) {
        this.activity = activity;
    }
    @Override
    public void onClick(View v) {

        activity.openAppPage();
    }
}
