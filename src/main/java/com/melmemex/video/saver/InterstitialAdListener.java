/*
 * Finishes a fetch that had to wait for an interstitial ad. Whether the ad loads or fails, it
 * dismisses the wait popup and then either downloads the only result directly or shows the
 * resolution picker anchored on the fetch view. A loaded ad is shown first, and the stored
 * download counter restarts from zero.
 */
package com.melmemex.video.saver;

import android.util.Log;
import android.view.Gravity;
import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;

import org.json.JSONArray;
import org.json.JSONException;

class InterstitialAdListener extends AdListener {
    final FetchResponseHandler responseHandler;
    final InterstitialAd interstitialAd;
    final JSONArray resultArray;
    final String mediaType;
    final View anchorView;

    InterstitialAdListener(FetchResponseHandler responseHandler, InterstitialAd interstitialAd,JSONArray resultArray,String mediaType,View anchorView) {
        this.responseHandler = responseHandler;
        this.interstitialAd = interstitialAd;
        this.resultArray = resultArray;
        this.mediaType = mediaType;
        this.anchorView = anchorView;
    }

    @Override
    public void onAdLoaded() {

        interstitialAd.show();
        Log.e("ad  Loaded", "true");
        // The counter is reset before any download is counted: after a direct download it reads
        // "1", and after a picker download DownloadButtonListener raises it from 0 to 1.
        responseHandler.activity.preferences.setOption("current_downloads", "0");
        responseHandler.activity.waitPopup.dismiss();
        if (resultArray.length() == 1) {
            try {

                responseHandler.downloadHelper.startDownload(resultArray.getJSONObject(0).optString("src"), mediaType);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            int current = Integer.parseInt(responseHandler.activity.preferences.getOption("current_downloads"));
            responseHandler.activity.preferences.setOption("current_downloads", "" + (current + 1));

        } else {
            responseHandler.activity.resolutionPopup.showAtLocation(anchorView, Gravity.CENTER, 0, 0);
        }
    }

    @Override
    public void onAdFailedToLoad(int errorCode) {
        Log.e("ad failed", "true");
        Log.e("ad failed", "" + errorCode);

        // Here the counter is neither reset nor raised for a direct download, so it stays at or
        // above the threshold and the next fetch requests an ad again.
        responseHandler.activity.waitPopup.dismiss();
        if (resultArray.length() == 1) {
            try {
                responseHandler.downloadHelper.startDownload(resultArray.getJSONObject(0).optString("src"), mediaType);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            responseHandler.activity.resolutionPopup.showAtLocation(anchorView, Gravity.CENTER, 0, 0);
        }
    }

    /**
     * The remaining ad callbacks take no action.
     */
    @Override
    public void onAdOpened() {

    }

    @Override
    public void onAdLeftApplication() {

    }

    @Override
    public void onAdClosed() {

    }
}
