/*
 * Fetches the app options from the server each time the service is started.
 * OptionsResponseListener stores the "allowed_websites" list from the reply, which
 * ClipboardWatcher reads later. OptionsErrorListener receives any failure and drops it.
 */
package com.melmemex.video.saver;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;

public class AppOptionsUpdaterService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);

        JsonObjectRequest optionsRequest = new JsonObjectRequest(Request.Method.GET, "http://api.example/perfect-video-downloader/fetch.php?get_options=true", null, new OptionsResponseListener(this), new OptionsErrorListener(this));
        RequestManager.getInstance(this).addToRequestQueue(optionsRequest);
        // The retry policy gives each attempt a 20000 ms timeout and uses Volley's default retry
        // count and backoff multiplier.
        optionsRequest.setRetryPolicy(new DefaultRetryPolicy(20000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // START_STICKY lets the system recreate the service after it is killed, which runs
        // onStartCommand again and so issues a fresh options request.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        this.stopSelf();

    }



}
