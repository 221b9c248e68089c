/*
 * Main screen of the app. onCreate counts app opens, starts DetectingService and
 * AppOptionsUpdaterService, checks for updates, loads an ad, and picks up a link from a share
 * intent or from ClipboardWatcher's notification. Every link path (shared text, notification, or
 * submit button) goes through showWaitPopup and then fetchLink, which hands the server reply to
 * FetchResponseHandler. The open counter stored through DatabaseHelper decides whether pressing
 * back shows the support popup instead of leaving the screen. Storage permission is requested on
 * every create, and the overlay permission when the "ExtraType" extra asks for it.
 */
package com.melmemex.video.saver;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

import java.util.Locale;

public class MainActivity extends Activity {

    Context appContext;
    /**
     * Loaded in onCreate and read by SubmitClickListener, which plays it on the submit image.
     */
    Animation scaleDownAnimation;
    /**
     * Never assigned, so every permission request below uses request code 0.
     */
    private int permissionRequestCode;
    private int[] grantResults;
    /**
     * Built only so its class can name the service in the start intent and in isServiceRunning.
     */
    private DetectingService detectingService;
    DatabaseHelper preferences;
    /**
     * Number of opens after which pressing back shows the support popup instead of leaving.
     */
    int supportPerOpens;
    /**
     * Mirrors the stored "current_support_opens" option; onCreate increments it and onBackPressed
     * resets it.
     */
    int currentSupportOpens;
    PopupWindow resolutionPopup;
    Intent serviceIntent;
    /**
     * Set by showWaitPopup each time it runs; each call replaces the previous reference.
     */
    PopupWindow waitPopup;
    Boolean enabled = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before setContentView, which is why these calls come
        // first.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE); //Remove title bar
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN); //Remove notification bar

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
         this.appContext = getApplicationContext();
        detectingService = new DetectingService(this);
        preferences = new DatabaseHelper(getApplicationContext());
        // Both options are parsed as integers, so a stored value that is not numeric makes
        // parseInt throw and onCreate fail.
        supportPerOpens = Integer.parseInt(preferences.getOption("support_per_opens"));
        currentSupportOpens = Integer.parseInt(preferences.getOption("current_support_opens"));
        // Each create adds one to the stored count. For example, with support_per_opens 5 and a
        // stored count of 4, the store becomes 5 and the next back press shows the support popup.
        preferences.setOption("current_support_opens",(currentSupportOpens + 1) + "");
        currentSupportOpens++;


        serviceIntent = new Intent(this, detectingService.getClass());
        // Starting a service that is already running would call its onStartCommand again, so the
        // start is skipped when the service is found running.
        if (!isServiceRunning(detectingService.getClass())) {
            startService(serviceIntent);
        }

        // The check runs asynchronously; any update popup is shown later by UpdateCheckCallback.
        checkForUpdates();


        MobileAds.initialize(this,"ca-app-pub-0000000000000000~0000000000");
        AdView mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        //handle links shared to the app or opened from the notification
        Intent intent = getIntent();
        String action = intent.getAction();
        String type = intent.getType();
        final EditText linkField = findViewById(R.id.post_link);

        if (Intent.ACTION_SEND.equals(action)) {
            if (type.startsWith("text/")) {
                // Posting to the root view delays the work until after layout, when the activity
                // window can host the wait popup that the runnable opens.
                this.findViewById(R.id.activity_main).post(new SharedTextRunnable(this,linkField,intent));

            }
        }
        // These extras come from the notification built by ClipboardWatcher.
        if (intent.hasExtra("NotiLink")) {
            Bundle extras = intent.getExtras();
            final String postedURL = extras.getString("link");
            this.findViewById(R.id.activity_main).post(new NotificationLinkRunnable(this,linkField,postedURL));

        }

        // The request uses code 0. onRequestPermissionsResult reacts only to code 1, so both the
        // direct call below and the system's later reply for this request fall through its switch
        // without a toast.
        ActivityCompat.requestPermissions(this,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                permissionRequestCode);
        onRequestPermissionsResult(permissionRequestCode,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                grantResults);

        // A caller can ask, through "ExtraType", to request the storage permission again or to
        // open the overlay settings screen (API 23 and later).
        if (getIntent().hasExtra("ExtraType")) {

            if (getIntent().getStringExtra("ExtraType").equalsIgnoreCase("permissionStorage")) {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        permissionRequestCode);
                onRequestPermissionsResult(permissionRequestCode,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        grantResults);

            }
            if (getIntent().getStringExtra("ExtraType").equalsIgnoreCase("permissionWindow")) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    checkOverlayPermission();
                }


            }
        }

        //apply the kufi font

        Typeface myTypeface = Typeface.createFromAsset(getApplicationContext().getAssets(), "kufi_font.ttf");
        // Kept in a field because SubmitClickListener replays it on every tap.
        scaleDownAnimation = AnimationUtils.loadAnimation(getApplicationContext(),R.anim.scale_down);

        //starting the options updater service
        this.startService(new Intent(this,AppOptionsUpdaterService.class));


        TextView firstP = findViewById(R.id.first_p);
        TextView secondP = findViewById(R.id.second_p);
        TextView postText = findViewById(R.id.post_link);
        TextView submitText = findViewById(R.id.submit_text);
        TextView appNameText = findViewById(R.id.app_name);
        ImageView shareImg = findViewById(R.id.share_img);
        ImageView rateImg = findViewById(R.id.rate_img);

        shareImg.setOnClickListener(new ShareClickListener(this));
        rateImg.setOnClickListener(new RateClickListener(this));
        firstP.setTypeface(myTypeface);
        secondP.setTypeface(myTypeface);
        postText.setTypeface(myTypeface);
        appNameText.setTypeface(myTypeface);
        final ImageView imageView = findViewById(R.id.submit);
        linkField.setTypeface(myTypeface);
        submitText.setTypeface(myTypeface);
        submitText.setOnClickListener(new SubmitClickListener(this,imageView,linkField));

    }

    /**
     * Matches running services by fully qualified class name. On API 26 and later
     * getRunningServices lists only the caller's own services, which is enough here because the
     * service belongs to this app.
     */
    private boolean isServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                Log.i ("isServiceRunning?", "true");
                return true;
            }
        }
        Log.i ("isServiceRunning?", "false");
        return false;
    }



    /**
     * this will share our app
     */
    public void shareApp() {
        // Sends the share text as plain text through ACTION_SEND; no chooser is forced, so the
        // system's default handling applies.
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT,
                getText(R.string.share_app_text));
        sendIntent.setType("text/plain");
        startActivity(sendIntent);
    }

    /**
     * this will open our play store page to rate us
     */
    public void openAppPage() {
        // The store page address comes from the app_url string resource.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(getApplicationContext().getText(R.string.app_url).toString()));
        startActivity(intent);
    }

    /**
     * The single View parameter matches the signature that layout onClick handlers require.
     */
    public void about_app(View view) {
        startActivity(new Intent(getApplicationContext(), InfoActivity.class));
    }

    /**
     * called when the app destroyed
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        this.finish();
    }

    /**
     * called when user press back btn
     */
    @Override
    public void onBackPressed() {
        // Once the counter reaches the threshold, back shows the support popup, resets the stored
        // and in-memory counters to 0, and keeps the activity open. Example: with a threshold of 3
        // and a count of 3, the popup shows and the count becomes 0.
        if (currentSupportOpens >= supportPerOpens) {
            showSupportPopup();
            preferences.setOption("current_support_opens", "0");
            currentSupportOpens = 0;
        }
        else{
            super.onBackPressed();
        }


    }

    public void contact_app(View view) {
        // Opens a chooser for apps that accept ACTION_SEND with an email recipient, a preset
        // subject and an empty chooser title.
        Intent i = new Intent(Intent.ACTION_SEND);
        String[] TO = {"support@mail.example"};
        i.setType("text/plain");
        i.putExtra(Intent.EXTRA_EMAIL, TO);
        i.putExtra(Intent.EXTRA_SUBJECT, "Perfect Videos Downloader App");
        startActivity(Intent.createChooser(i, ""));
    }

    /**
     * handles the result of the permission requests
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only request code 1 produces a toast: a granted first result shows draw_allowed, and
        // anything else shows the permission message.
        switch (requestCode) {
            case 1:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(MainActivity.this, getText(R.string.draw_allowed), Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(MainActivity.this, getText(R.string.permission), Toast.LENGTH_SHORT).show();
                }
        }

    }
    /***
     * this function is for the new draw overlays permission in Android marshmallow
     * @return
     * return true if success and the permission is granted
     * return false if failed or we have to wait for user respond
     */
    public Boolean checkOverlayPermission() {
        // Returns false when it sends the user to the overlay settings screen; the outcome then
        // arrives in onActivityResult under request code 123.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {

            return true;
        } else {
            if (!Settings.canDrawOverlays(this)) {
                Intent myIntent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()));
                startActivityForResult(myIntent, 123);

                return false;
            } else {

                return true;
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // This runs only when returning from the overlay settings screen and only if the
        // permission is now granted; otherwise nothing happens.
        if (requestCode == 123 && Settings.canDrawOverlays(this)) {
            new DownloadHelper(this);
            Toast.makeText(MainActivity.this, getText(R.string.draw_allowed), Toast.LENGTH_LONG).show();
        }
    }

    public void open_downloads(View view) {
        // Some devices have no activity for the downloads action; in that case a toast is shown
        // instead of crashing.
        try
        {
            startActivity(new Intent("android.intent.action.VIEW_DOWNLOADS"));
        }
        catch(ActivityNotFoundException ex)
        {
            Toast.makeText(this, getText(R.string.downloads_not_found), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Encodes the whole link as one query value, so characters such as & and ? inside it do not
     * split the query. For example, "a&b" is sent as "a%26b". The log line below uses the raw
     * link.
     */
    public void fetchLink(String url) {
        DownloadHelper downloadHelper = new DownloadHelper(this.getApplicationContext());
        Typeface myTypeface = Typeface.createFromAsset(getApplicationContext().getAssets(), "kufi_font.ttf");
        downloadHelper.requestJson(new FetchResponseHandler(this,downloadHelper,myTypeface),"http://api.example/perfect-video-downloader/fetch.php?link="+Uri.encode(url),"GET");
        Log.e("LInk",("http://api.example/perfect-video-downloader/fetch.php?link="+url));

    }

    public void showSupportPopup() {
        // inflate the layout of the popup window
        LayoutInflater inflater = (LayoutInflater)
                getSystemService(LAYOUT_INFLATER_SERVICE);
        View popupView = inflater.inflate(R.layout.support_popup, null);
        Animation animation= AnimationUtils.loadAnimation(this,R.anim.popupanim);
        popupView.setAnimation(animation);

        // The popup fills the screen. It is built as focusable and then made non-focusable, so it
        // does not take key events or the back press.
        PopupWindow popupWindow = new PopupWindow(popupView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, true);
        popupWindow.setFocusable(false);

        // show the popup in the center of the screen
        popupWindow.showAtLocation(popupView, Gravity.CENTER, 0, 0);

        Button shareBtn = popupView.findViewById(R.id.share_button);
        Button rateBtn = popupView.findViewById(R.id.rate_button);
        TextView closeTextView = popupView.findViewById(R.id.close_support_popup);



        shareBtn.setOnClickListener(new ShareClickListener(this));
        rateBtn.setOnClickListener(new RateClickListener(this));
        // The close text dismisses the popup and finishes the activity through
        // DismissAndFinishListener.
        closeTextView.setOnClickListener(new DismissAndFinishListener(this,popupWindow));
    }

    /**
     * Shows a full-screen wait message and keeps it in waitPopup so it can be dismissed later; it
     * does not dismiss any earlier popup first.
     */
    public void showWaitPopup() {
        // inflate the layout of the popup window
        LayoutInflater inflater = (LayoutInflater)
                getSystemService(LAYOUT_INFLATER_SERVICE);
        View popupView = inflater.inflate(R.layout.wait_popup, null);
        Animation animation= AnimationUtils.loadAnimation(this,R.anim.popupanim);
        popupView.setAnimation(animation);

        TextView textView =  popupView.findViewById(R.id.wait_textview);

        textView.setText(this.getApplicationContext().getText(R.string.wait));

        waitPopup = new PopupWindow(popupView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, true);
        // make it focusable to show the keyboard to enter in `EditText`
        waitPopup.setFocusable(true);

        // show the popup in the center of the screen
        waitPopup.showAtLocation(popupView, Gravity.CENTER, 0, 0);

    }

    /**
     * this check the current installed version if its not the same with
     * the one in our server it shows the user a popup to inform him
     * if its a necessary update closing the popup closes the app
     */
    void checkForUpdates() {

        try {
            // the detected language does not change what happens next
            String detectedLanguage = Locale.getDefault().getDisplayLanguage();
            Log.e("aln",detectedLanguage);
            if(detectedLanguage.equals("العربية") || detectedLanguage.toUpperCase().equals("AR") || detectedLanguage.toLowerCase().equals("ARABIC") ){
            }
            // The installed versionCode is sent to the server, which decides whether a newer
            // version exists. For example, code 12 is appended as app_version_code=12.
            int currentAppVersion = getApplicationContext().getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
            Log.e("code",currentAppVersion+"");
            DownloadHelper downloadHelper = new DownloadHelper(getApplicationContext());
            downloadHelper.requestJson(new UpdateCheckCallback(this), "http://api.example/perfect-video-downloader/fetch.php?check_updates=true&app_version_code="+currentAppVersion, "GET");

        } catch (PackageManager.NameNotFoundException e) {
            // This exception arises only if the app's own package cannot be found; the update
            // check is then skipped.
            e.printStackTrace();
        }
    }


}
