/*
 * Click handler that dismisses the given popup and then finishes the activity that owns it, so a
 * single tap closes both the popup and the screen.
 */
package com.melmemex.video.saver;

import android.view.View;
import android.widget.PopupWindow;

class DismissAndFinishListener implements View.OnClickListener {
    final MainActivity activity;
    final PopupWindow popupWindow;
    DismissAndFinishListener(MainActivity activity, PopupWindow popupWindow) {
        this.activity = activity;
        this.popupWindow = popupWindow;
    }

    @Override
    public void onClick(View v) {
        popupWindow.dismiss();
        activity.finish();
    }
}
