/*
 * Passes each successful Volley JSON response unchanged to the callback's onResponse; it is the
 * success half of the pair that DownloadHelper.requestJson builds with ErrorListener.
 */
package com.melmemex.video.saver;

import com.android.volley.Response;

import org.json.JSONObject;

class JsonSuccessListener implements Response.Listener<JSONObject> {

    final DownloadHelper helper;
    final DownloadHelper.ResponseCallback callback;

    JsonSuccessListener(DownloadHelper helper,DownloadHelper.ResponseCallback callback) {
        this.helper = helper;
        this.callback = callback;
    }

    @Override
    public void onResponse(JSONObject response) {
        callback.onResponse(response);
    }
}
