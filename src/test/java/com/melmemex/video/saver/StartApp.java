/*
 * Runs a full session of the app in one JUnit method and prints what a user would see. The steps
 * follow a fixed order: proxy and device setup, the activity start, the queued services, then the
 * optional typed link, picker row and copied text. Each step ends with run(), so replies from the
 * background and posted work are handled before the next step reads the screen. The end of the run
 * prints the screen's texts, every open popup, the latest toast and each queued download.
 */
package com.melmemex.video.saver;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

/**
 * The app's start, with Robolectric as its host; not a test, and outside the normal test run. It
 * builds MainActivity from the launcher intent as Android does, runs the services that the app
 * starts, lets the main looper run so that the API server can answer, and prints what the screen
 * shows. What a user gives, each optional: -Dapi.port=PORT (the API server's replacement on this
 * machine), -Dshare=LINK (shared into the app instead of the launcher start), -Dlink=LINK (typed,
 * then submit), -Dpick=ROW (tapped in the resolution picker, then download), -Dcopy=TEXT (copied;
 * a "link detected" notification is tapped).
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void start() throws Exception {
        // With api.port set, plain-http requests go through a server on this machine; without it,
        // no proxy is set here.
        if (System.getProperty("api.port") != null) {
            System.setProperty("http.proxyHost", "127.0.0.1");
            System.setProperty("http.proxyPort", System.getProperty("api.port"));
        }
        // Gives the device the storage grant and the Downloads provider, so downloads reach the
        // enqueue branch.
        FakeApi.device(app);

        String share = System.getProperty("share");
        // A share starts the activity with a SEND text intent, which fills in and fetches the
        // link; otherwise the launcher intent is used.
        Intent intent = share == null ? app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())
                : new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, share);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // Robolectric only queues the services the activity starts. They must be created here
        // before the clipboard step, or no copy would be noticed.
        runStartedServices();
        run();

        String link = System.getProperty("link");
        if (link != null) {
            ((EditText) activity.findViewById(R.id.post_link)).setText(link);
            activity.findViewById(R.id.submit_text).performClick();
            run();
        }
        String pick = System.getProperty("pick");
        // Picking only happens when a picker is showing. The value must be a number, or parseInt
        // throws, and it must be the index of a row that is currently laid out, or getChildAt
        // returns null.
        if (pick != null && activity.resolutionPopup != null && activity.resolutionPopup.isShowing()) {
            View picker = activity.resolutionPopup.getContentView();
            RecyclerView rows = picker.findViewById(R.id.resolutions_recycler_view);
            rows.getChildAt(Integer.parseInt(pick)).performClick();
            picker.findViewById(R.id.download_button).performClick();
            run();
        }
        String copy = System.getProperty("copy");
        if (copy != null) {
            ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("", copy));
            run();
            // 4143 is the notification id that BackgroundJobsTest reads for a detected link; null
            // means nothing was posted.
            Notification detected = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(4143);
            System.out.println("== notification: " + (detected == null ? "none"
                    : detected.extras.getCharSequence(Notification.EXTRA_TITLE) + " / " + detected.extras.getCharSequence(Notification.EXTRA_TEXT)));
            if (detected != null) {
                Intent[] opened = shadowOf(detected.contentIntent).getSavedIntents();
                // The last saved intent of the notification's PendingIntent is what a tap would
                // send, so a new MainActivity is built from it and replaces the old one in the
                // printout.
                activity = Robolectric.buildActivity(MainActivity.class, opened[opened.length - 1]).setup().get();
                run();
            }
        }

        System.out.println("== screen: " + FakeApi.texts(activity.findViewById(R.id.activity_main)));
        for (View popup : FakeApi.popups()) {
            System.out.println("== popup: " + FakeApi.texts(popup));
        }
        System.out.println("== latest toast: " + ShadowToast.getTextOfLatestToast());
        ShadowDownloadManager downloadManager = shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE));
        // Request ids are read as 0 up to the count minus one, the same way FetchJobsTest reads
        // getRequest(0).
        for (long id = 0; id < downloadManager.getRequestCount(); id++) {
            ShadowDownloadManager.ShadowRequest request = shadowOf(downloadManager.getRequest(id));
            System.out.println("== download: " + request.getTitle() + " " + request.getUri() + " -> " + request.getDestination());
        }
    }

    /** Starts the services that the app asked for, as Android would. */
    @SuppressWarnings("unchecked")
    void runStartedServices() throws ClassNotFoundException {
        // Pulls services until the queue is empty, so a service started by another service during
        // its create or startCommand also runs.
        for (Intent service; (service = shadowOf(app).getNextStartedService()) != null; ) {
            // The class name comes from the intent's component, so the cast holds only for a
            // component that is a Service; the warning is suppressed for that reason.
            Class<? extends Service> type = (Class<? extends Service>) Class.forName(service.getComponent().getClassName());
            Robolectric.buildService(type, service).create().startCommand(0, 1);
        }
    }

    /** Lets the main looper run for three seconds. */
    static void run() throws InterruptedException {
        // 60 rounds of 50 ms give three seconds for replies and posted work to settle.
        for (int i = 0; i < 60; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }
}
