/*
 * Handles a tap on the submit text. It plays the shared scale-down animation on the submit image,
 * then either warns about an empty link field or shows the wait popup and fetches the field's
 * text.
 */
package com.melmemex.video.saver;

import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

class SubmitClickListener implements View.OnClickListener {
    final MainActivity activity;
    final ImageView animatedView;
    final EditText linkField;

    SubmitClickListener(final MainActivity activity, final ImageView animatedView, final EditText linkField) {
        this.activity = activity;
        this.animatedView = animatedView;
        this.linkField = linkField;
    }

    @Override
    public void onClick(View view) {
        // The animation plays on every tap, including when the field is empty.
        animatedView.startAnimation(activity.scaleDownAnimation);
        // Only an exactly empty field is rejected; text that is only spaces is still sent to
        // fetchLink.
        if (this.linkField.getText().toString().equals("")) {
            Toast.makeText(activity.getApplicationContext(), activity.getApplicationContext().getText(R.string.empty_url), Toast.LENGTH_LONG).show();
        } else {
            activity.showWaitPopup();
            Log.e("download link", this.linkField.getText().toString());
            activity.fetchLink(this.linkField.getText().toString());
        }
    }
}
