/*
 * Starts file downloads through the system DownloadManager and sends JSON requests through the
 * shared Volley queue. startDownload checks the storage permission and whether the downloads
 * provider is enabled, and only then enqueues a request. requestJson wraps the caller's
 * ResponseCallback in JsonSuccessListener and ErrorListener, so the callback gets either
 * onResponse or onError for each request.
 */
package com.melmemex.video.saver;

import android.Manifest;
import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;

import org.json.JSONObject;

public class DownloadHelper {
    Context context;
    public DownloadHelper(Context context) {
        this.context =  context;
    }


    /**
     * Callback pair used by requestJson: onResponse receives the parsed JSON object, and onError
     * is called with no details for any Volley error.
     */
    public static interface ResponseCallback {
        public void onResponse(JSONObject response);
        public void onError();
    }

    public void startDownload(String url, String mediaType) {
        // Without the permission, the link and type go to MainActivity under ExtraType
        // "permissionStorage", and nothing is enqueued on this path.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED) {

            Intent intent = new Intent(context, MainActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("ExtraType", "permissionStorage");
            bundle.putString("link", url);
            bundle.putString("ext", mediaType);
            intent.putExtras(bundle);
            context.startActivity(intent);

        } else {
            // If the downloads provider is disabled, the method shows a toast, opens that
            // package's settings screen and returns without enqueueing anything.
            int downloadManagerState = context.getPackageManager().getApplicationEnabledSetting("com.android.providers.downloads");
            if (downloadManagerState == PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER ||
                    downloadManagerState == PackageManager.COMPONENT_ENABLED_STATE_DISABLED ||
                    downloadManagerState == PackageManager.COMPONENT_ENABLED_STATE_DISABLED_UNTIL_USED) {
                try {
                    Toast.makeText(context, context.getText(R.string.active_download_manager_chnace), Toast.LENGTH_LONG).show();
                    Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
                    intent.setData(Uri.parse("package:" + "com.android.providers.downloads"));
                    // FLAG_ACTIVITY_NEW_TASK is needed to start an activity from a context that is
                    // not itself an activity.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                } catch (ActivityNotFoundException anfe) {
                    // When no screen can handle the settings intent, a different message is shown
                    // instead.
                    Toast.makeText(context, context.getText(R.string.active_download_manager), Toast.LENGTH_LONG).show();
                }
                return;
            }


            DownloadManager downloadManager =
                    (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);

            Uri downloadUri = Uri.parse(url);
            DownloadManager.Request request = new DownloadManager.Request(downloadUri);
            Log.e("downloading ", "true");

            // Both Wi-Fi and mobile data are allowed, but roaming is turned off further down.
            request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
            request.setTitle("Downloading " + mediaType + "  Media");
            Toast.makeText(context, context.getText(R.string.start_downloading_media), Toast.LENGTH_LONG).show();

            request.setVisibleInDownloadsUi(true);
            request.setDescription("media file by IVD ");
            // The extension is taken from the URL text: a link containing ".mp4" is saved as .mp4,
            // one containing ".gif" as .gif, and anything else as .jpg.
            String extension = ".jpg";
            if (url.contains(".mp4")) extension = ".mp4";
            else if (url.contains(".gif")) extension = ".gif";
            // The name is PVD_ followed by the current time in milliseconds, e.g.
            // PVD_<millis>.mp4, so downloads started in different milliseconds get different file
            // names.
            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "PVD_" + System.currentTimeMillis() + extension);
            request.setAllowedOverRoaming(false);
            request.allowScanningByMediaScanner();
            // The notification is shown while downloading and stays after completion.
            request.setNotificationVisibility(
                    DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            downloadManager.enqueue(request);
        }
    }

    public void requestJson(final ResponseCallback callback, String url, String type) {
        int method;
        // Any type other than exactly "post" becomes GET, including "POST" in capitals.
        if (type.equals("post")) method = Request.Method.POST;
        else method = Request.Method.GET;


        JsonObjectRequest request = new JsonObjectRequest(method, url, null, new JsonSuccessListener(this,callback), new ErrorListener(this,callback));
        // Each attempt waits up to 20 seconds, with Volley's default retry count and backoff
        // multiplier.
        request.setRetryPolicy(new DefaultRetryPolicy(20000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Every request goes into the one queue held by RequestManager.
        RequestManager.getInstance(context).addToRequestQueue(request);

    }
}
