/*
 * Handles a successful options reply from AppOptionsUpdaterService. It copies the
 * "allowed_websites" string into the default shared preferences, where ClipboardWatcher reads it
 * on every clipboard change. A reply without that key throws, is caught, and leaves the stored
 * list unchanged.
 */
package com.melmemex.video.saver;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.android.volley.Response;

import org.json.JSONObject;

class OptionsResponseListener implements Response.Listener<JSONObject> {
    final AppOptionsUpdaterService service;

    OptionsResponseListener (final AppOptionsUpdaterService service) {
        this.service = service;
    }

    @Override
    public void onResponse(JSONObject response) {
        try {


            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(service.getApplicationContext());
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putString("allowed_websites",response.getString("allowed_websites"));
            // commit writes synchronously, so the new list is on disk before this callback
            // returns.
            editor.commit();

        }
        catch (Exception e) {
            // ignored
        }

    }
}
