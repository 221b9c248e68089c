/*
 * Click handler for the close button of the update popup. It always dismisses the popup; when the
 * server marked the update as necessary, it also finishes the activity held by
 * UpdateCheckCallback.
 */
package com.melmemex.video.saver;

import android.view.View;
import android.widget.PopupWindow;

class PopupDismissListener  implements View.OnClickListener {
    final UpdateCheckCallback updateCheckCallback;
    /**
     * Unboxed in onClick, so it must be non-null; UpdateCheckCallback passes a value from
     * JSONObject.getBoolean.
     */
    final Boolean necessaryUpdate;
    final PopupWindow popupWindow;

    PopupDismissListener(final UpdateCheckCallback update,final Boolean necessaryUpdate,PopupWindow popupWindow) {
        this.updateCheckCallback = update;
        this.popupWindow = popupWindow;
        this.necessaryUpdate = necessaryUpdate;
    }
    @Override
    public void onClick(View view) {
        if (necessaryUpdate) {
            popupWindow.dismiss();
            updateCheckCallback.activity.finish();
        } else {
            popupWindow.dismiss();
        }
    }
}
