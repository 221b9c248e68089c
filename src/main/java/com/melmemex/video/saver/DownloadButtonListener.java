/*
 * Handles the download button in the resolution picker: it downloads the source chosen in the
 * adapter, raises the stored download counter by one and closes the picker.
 */
package com.melmemex.video.saver;

import android.view.View;
import android.widget.Toast;

class DownloadButtonListener implements View.OnClickListener {

    final FetchResponseHandler responseHandler;
    final ResolutionAdapter adapter;
    final String mediaType;

    DownloadButtonListener(FetchResponseHandler responseHandler, final ResolutionAdapter adapter, String mediaType) {
        this.responseHandler = responseHandler;
        this.adapter = adapter;
        this.mediaType = mediaType;
    }

    @Override
    public void onClick(View v) {
        // An empty source means no row has been chosen yet, so a toast is shown and the picker
        // stays open.
        if (adapter.getSelectedSrc().equals("")) {
            Toast.makeText(responseHandler.activity.getApplicationContext(), responseHandler.activity.getApplicationContext().getText(R.string.choose_resolution_toast), Toast.LENGTH_LONG).show();
        } else {
            responseHandler.downloadHelper.startDownload(adapter.getSelectedSrc(), this.mediaType);
            // The counter is stored as text, e.g. "2" is written back as "3"; this count later
            // decides whether an ad comes first.
            int current = Integer.parseInt(responseHandler.activity.preferences.getOption("current_downloads"));
            responseHandler.activity.preferences.setOption("current_downloads", "" + (current + 1));
            responseHandler.activity.resolutionPopup.dismiss();
        }
    }
}
