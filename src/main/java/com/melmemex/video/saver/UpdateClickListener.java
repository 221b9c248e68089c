/*
 * Opens the URL that the update check returned, by firing a VIEW intent from the activity that the
 * callback holds. Both the callback and the URL are fixed at construction, so each popup gets its
 * own listener.
 */
package com.melmemex.video.saver;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

/**
 * The update popup's update button: opens the app page that the update check names.
 */
class UpdateClickListener implements View.OnClickListener {
    final UpdateCheckCallback updateCheckCallback;
    final String appUrl;

    UpdateClickListener(final UpdateCheckCallback update, String appUrl) {
        this.updateCheckCallback = update;
        this.appUrl = appUrl;
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(appUrl));
        updateCheckCallback.activity.startActivity(intent);
    }
}
