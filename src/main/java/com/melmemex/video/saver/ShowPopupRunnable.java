/*
 * Shows a fully built popup centered on screen. UpdateCheckCallback posts it to the main layout so
 * the show happens only after that layout is ready.
 */
package com.melmemex.video.saver;

import android.view.Gravity;
import android.view.View;
import android.widget.PopupWindow;

class ShowPopupRunnable implements Runnable {
    final UpdateCheckCallback updateCheckCallback;
    final PopupWindow window;
    final View view;

    ShowPopupRunnable(final UpdateCheckCallback update,PopupWindow popupWindow, View anchorView) {
        this.updateCheckCallback = update;
        this.window = popupWindow;
        this.view = anchorView;
    }
    @Override
    public void run() {
        window.showAtLocation(view, Gravity.CENTER, 0, 0);

    }
}
