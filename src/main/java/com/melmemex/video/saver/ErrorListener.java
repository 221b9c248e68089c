/*
 * Forwards every Volley error to the callback's onError and passes none of the VolleyError details
 * on, so callers cannot tell a timeout from a server error.
 */
package com.melmemex.video.saver;

import com.android.volley.Response;
import com.android.volley.VolleyError;

class ErrorListener implements Response.ErrorListener {

    final DownloadHelper helper;
    final DownloadHelper.ResponseCallback callback;

    ErrorListener(DownloadHelper helper,DownloadHelper.ResponseCallback callback) {

        this.helper = helper;
        this.callback = callback;

    }

    @Override
    public void onErrorResponse(VolleyError error) {
        callback.onError();
    }
}
