/*
 * Handles the server's JSON reply to a media fetch and decides what the user sees next. A
 * successful reply becomes a list of source and resolution pairs for a picker popup. Depending on
 * the stored download counter, the code either loads an interstitial ad and hands off to
 * InterstitialAdListener, or at once downloads a single result or shows the picker. A false
 * status, a parse problem or a request error each dismiss the wait popup and show a toast. The
 * activity's preferences and popups are shared with DownloadButtonListener and
 * InterstitialAdListener.
 */
package com.melmemex.video.saver;

import android.app.Activity;
import android.graphics.Typeface;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class FetchResponseHandler implements DownloadHelper.ResponseCallback {
    final MainActivity activity;
    final DownloadHelper downloadHelper;
    final Typeface typeface;
    FetchResponseHandler(MainActivity activity,DownloadHelper downloadHelper,Typeface typeface) {
        this.activity = activity;
        this.downloadHelper = downloadHelper;
        this.typeface = typeface;
    }

    @Override
    public void onResponse(JSONObject response) {

        try {

            // The threshold is rewritten as 3 on every reply, so the value seeded in the database
            // is replaced before it is read below.
            activity.preferences.setOption("ad_per_downloads","3");
            // Both values are stored as text and parsed here; a missing key yields "", and the
            // resulting NumberFormatException lands in the outer catch as the parsing error toast.
            int current = Integer.parseInt( activity.preferences.getOption("current_downloads"));
            int adPerDownloads = Integer.parseInt( activity.preferences.getOption("ad_per_downloads"));
            Log.e("ad_per",""+ adPerDownloads);
            Log.e("curet",""+ current);

            final String type = response.getString("type");
            String mediaType = type.replaceAll("\\s+",""); //Removes all whitespace characters
            Log.e("type", mediaType);
            // The reply must carry "type", "status" and, on success, a "data" array whose items
            // each have "resulotion" and "src"; any missing field throws JSONException into the
            // outer catch.
            boolean status = response.getBoolean("status");
            if (status == true) {
                final JSONArray results = response.getJSONArray("data");
                ArrayList<KeyValue> resolutions = new ArrayList<>();
                for (int i = 0; i < results.length(); i++) {
                    JSONObject result = results.getJSONObject(i);
                    String resolution = result.getString("resulotion");
                    String src = result.getString("src");
                    Log.e("about", resolution + "      --- " + src);
                    // KeyValue keeps the source URL as key and the resolution label as value; the
                    // adapter shows the value and returns the key once a row is chosen.
                    resolutions.add(new KeyValue(src,resolution));
                }



                LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
                View v = inflater.inflate(R.layout.fetch_process, null);
                Animation animation = AnimationUtils.loadAnimation(activity, R.anim.popupanim);
                v.setAnimation(animation);
                RecyclerView recyclerView = v.findViewById(R.id.resolutions_recycler_view);
                final ResolutionAdapter adapter = new ResolutionAdapter(activity.getApplicationContext(), resolutions);
                recyclerView.setLayoutManager(new GridLayoutManager(activity.getApplicationContext(), 1));
                recyclerView.setAdapter(adapter);
                // The popup is built here but shown later, either below or by the ad listener, so
                // both paths use the same activity.resolutionPopup.
                activity.resolutionPopup = new PopupWindow(v, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
                activity.resolutionPopup.setFocusable(true);
                // With current 3 and adPerDownloads 3 an ad is requested first. The wait popup
                // stays up until the ad listener dismisses it.
                if (current >= adPerDownloads) {

                    activity.enabled = true;

                    final InterstitialAd interstitialAd = new InterstitialAd(activity.getApplicationContext());

                    interstitialAd.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");
                    interstitialAd.loadAd(new AdRequest.Builder().build());
                    Log.e("ad Should Load", "true");

                    // The listener gets the raw results, the media type and the inflated view so
                    // it can finish the same steps once the ad loads or fails.
                    interstitialAd.setAdListener(new InterstitialAdListener(this, interstitialAd, results, mediaType, v));
                } else {

                    activity.waitPopup.dismiss();
                    // A single result is downloaded directly without the picker, and counted.
                    if (results.length() == 1) {
                        try {
                            downloadHelper.startDownload(results.getJSONObject(0).optString("src"), mediaType);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Only this direct download is counted here; a download chosen in the
                        // picker is counted by DownloadButtonListener.
                        activity.preferences.setOption("current_downloads", "" + (current + 1));

                    } else {
                        activity.resolutionPopup.showAtLocation(v, Gravity.CENTER, 0, 0);
                    }
                }

                // The header and download button are set up on every success path, including the
                // single-result paths where the picker is never shown.
                TextView header = v.findViewById(R.id.network_type);
                header.setTypeface(typeface);
                header.setText("Download " + mediaType + " Media");

                Button downloadButton = v.findViewById(R.id.download_button);
                downloadButton.setOnClickListener(new DownloadButtonListener(this,adapter,mediaType));

            } else {
                // For a false status the server message is picked by language: the listed Arabic
                // names select error_message_ar, and any other language selects error_message_en.
                String language = Locale.getDefault().getDisplayLanguage();
                Log.e("aln", language);
                if (language.equals("العربية") || language.toUpperCase().equals("AR") || language.toLowerCase().equals("ARABIC")) {
                    language = "ar";
                } else language = "en";
                activity.waitPopup.dismiss();
                Toast.makeText(activity.getApplicationContext(), response.getString("error_message_" + language), Toast.LENGTH_LONG).show();

            }
        }catch(Exception e){
            // Any exception above, including a failed parse of the stored counters, ends in the
            // same error toast.
            activity.waitPopup.dismiss();
            Toast.makeText(activity.getApplicationContext(), activity.getApplicationContext().getText(R.string.error_parsing), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onError() {
        // Called for any Volley error; it clears the wait popup so the screen is not left blocked.
        activity.waitPopup.dismiss();
        Toast.makeText(activity.getApplicationContext(), activity.getApplicationContext().getText(R.string.error_parsing), Toast.LENGTH_LONG).show();
    }
}
