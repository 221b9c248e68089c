/*
 * Receives the update-check JSON that MainActivity.checkForUpdates requests. When
 * "has_new_version" is true, it builds a full-screen popup showing "update_text", queues the popup
 * to be shown, and wires the update button to UpdateClickListener with "app_url". The close button
 * is wired to PopupDismissListener, which also finishes the activity when "necessary_update" is
 * true. When the flag is false, or onError is called, no popup is built.
 */
package com.melmemex.video.saver;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;

class UpdateCheckCallback  implements DownloadHelper.ResponseCallback{
    final MainActivity activity;

    UpdateCheckCallback(final MainActivity activity) {
        this.activity = activity;
    }

    /**
     * A failed update check shows nothing and does not retry.
     */
    public void onError() {

    }


    public void onResponse(JSONObject response) {
        try {
            if (response.getBoolean("has_new_version") == true) {
                Log.e("new version", "detected");
                // All three fields are read before any view is built, so a missing key throws
                // JSONException and no popup is created.
                String update_text = response.getString("update_text");
                String app_url = response.getString("app_url");
                Boolean necessary_update = response.getBoolean("necessary_update");
                LayoutInflater inflater = (LayoutInflater)
                        activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View popupView = inflater.inflate(R.layout.update_app_popup, null);

                Animation animation = AnimationUtils.loadAnimation(activity.getApplicationContext(), R.anim.popupanim);
                popupView.setAnimation(animation);
                // Built focusable and then made non-focusable, so the close button is the only way
                // this screen dismisses it.
                PopupWindow popupWindow = new PopupWindow(popupView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, true);
                popupWindow.setFocusable(false);

                // show the popup once the main layout is ready
                activity.findViewById(R.id.activity_main).post(new ShowPopupRunnable(this,popupWindow,popupView));
                // The post only queues the show, so the text, fonts and listeners set below belong
                // to the same popup that ShowPopupRunnable later displays.
                TextView updateButton = popupView.findViewById(R.id.update_button);
                TextView closeButton = popupView.findViewById(R.id.close_popup);
                TextView updateTextView = popupView.findViewById(R.id.update_text_popup);
                // The font is loaded from assets again on each response.
                Typeface myTypeface = Typeface.createFromAsset(activity.getAssets(), "kufi_font.ttf");
                updateButton.setTypeface(myTypeface);
                closeButton.setTypeface(myTypeface);
                updateTextView.setTypeface(myTypeface);
                updateTextView.setText(update_text);
                updateButton.setOnClickListener(new UpdateClickListener(this,app_url));
                closeButton.setOnClickListener(new PopupDismissListener(this,necessary_update,popupWindow));
            }
        }


            catch (JSONException e) {
                e.printStackTrace();
                Log.e("error inserting ", e.getMessage());
            }
    }
}
