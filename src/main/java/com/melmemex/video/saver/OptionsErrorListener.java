/*
 * Receives failures of AppOptionsUpdaterService's options request and drops them. The stored
 * website list therefore stays as it was, or ClipboardWatcher's default applies.
 */
package com.melmemex.video.saver;

import com.android.volley.Response;
import com.android.volley.VolleyError;

class OptionsErrorListener implements Response.ErrorListener {
    final AppOptionsUpdaterService service;

    OptionsErrorListener (final AppOptionsUpdaterService service) {
        this.service = service;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // errors are ignored
    }
}
