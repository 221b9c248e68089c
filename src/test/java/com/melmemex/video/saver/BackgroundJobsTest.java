/*
 * Checks, under Robolectric, the work that runs beside the main screen. The tests use a FakeApi
 * for the app's HTTP calls, shared preferences for the allowed sites, and the shadow notification
 * and service queues to see what the app did. Most steps drive the main looper by hand: clipboard
 * listeners, broadcasts and replies from the background only take effect once it is idled. Every
 * test that reaches the network opens a FakeApi in try-with-resources, so the proxy properties are
 * cleared even when an assertion fails.
 */
package com.melmemex.video.saver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/**
 * The jobs that run beside the main screen: copied links, the detection restart, the options and
 * the update check.
 */
@RunWith(RobolectricTestRunner.class)
public class BackgroundJobsTest {
    final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void copiedAllowedLinkPostsANotificationThatFetchesIt() throws Exception {
        // Starting the service with startCommand is what registers the clipboard watching; the
        // copies below would go unseen without it.
        try (FakeApi api = new FakeApi()) {
            Robolectric.buildService(DetectingService.class).create().startCommand(0, 1);
            ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
            NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

            clipboard.setPrimaryClip(ClipData.newPlainText("", "http://post.example/p/1"));
            // The clipboard change reaches the listener through the main looper, so it must be
            // idled before the notification count can be read.
            shadowOf(Looper.getMainLooper()).idle();
            // A copied link from a site missing from allowed_websites is expected to post nothing.
            assertEquals(0, shadowOf(notifications).size());
            // commit() rather than apply() makes the write visible at once, before the next copy
            // is handled.
            PreferenceManager.getDefaultSharedPreferences(app).edit().putString("allowed_websites", "post.example").commit();
            clipboard.setPrimaryClip(ClipData.newPlainText("", "http://post.example/p/2"));
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(1, shadowOf(notifications).size());
            // Clearing the preferences shows that the next host is expected to be detected without
            // any allowed_websites entry.
            PreferenceManager.getDefaultSharedPreferences(app).edit().clear().commit();

            clipboard.setPrimaryClip(ClipData.newPlainText("", "https://twitter.com/someone/status/1"));
            shadowOf(Looper.getMainLooper()).idle();
            Notification notification = shadowOf(notifications).getNotification(4143);
            assertEquals(R.drawable.download_black, notification.getSmallIcon().getResId());
            assertEquals(app.getText(R.string.link_detected_title), notification.extras.getCharSequence(Notification.EXTRA_TITLE));

            // The notification's PendingIntent keeps the intents it was built from, and the last
            // one is the activity start that a tap would send; building MainActivity from it
            // stands in for that tap.
            Intent[] opened = shadowOf(notification.contentIntent).getSavedIntents();
            Intent link = opened[opened.length - 1];
            MainActivity activity = Robolectric.buildActivity(MainActivity.class, link).setup().get();
            // The fetch answers from another thread, so this polls until the FakeApi has logged a
            // request carrying "link=".
            FakeApi.waitFor(() -> api.requested("link="));
            assertEquals("https://twitter.com/someone/status/1", ((EditText) activity.findViewById(R.id.post_link)).getText().toString());
            assertEquals("https://twitter.com/someone/status/1", api.link());
        }
    }

    @Test
    public void destroyedDetectionIsStartedAgain() {
        ServiceController<DetectingService> service = Robolectric.buildService(DetectingService.class).create();
        // Destroying the service should send the restart broadcast. Idling the looper delivers it
        // to RestartSensorReceiver, which puts a new DetectingService start on the queue.
        service.destroy();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(DetectingService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void optionsSaveTheAllowedWebsites() throws Exception {
        try (FakeApi api = new FakeApi()) {
            api.replies.put("get_options=true", "{\"allowed_websites\":\"post.example,facebook.com\"}");
            Robolectric.buildService(AppOptionsUpdaterService.class).create().startCommand(0, 1);
            // The options request answers from another thread, so the test waits for the key to
            // appear before it reads the value.
            FakeApi.waitFor(() -> PreferenceManager.getDefaultSharedPreferences(app).contains("allowed_websites"));
            assertEquals("post.example,facebook.com",
                    PreferenceManager.getDefaultSharedPreferences(app).getString("allowed_websites", null));
        }
    }

    /**
     * Sets the update reply before the activity exists, because the check is sent at startup. It
     * then waits until some popup window is on screen. waitFor gives up quietly after ten seconds,
     * and in that case the caller's popups().get(0) is what fails.
     */
    MainActivity startWithUpdate(FakeApi api, String reply) throws InterruptedException {
        api.replies.put("check_updates=true", reply);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        FakeApi.waitFor(() -> !FakeApi.popups().isEmpty());
        return activity;
    }

    @Test
    public void newVersionShowsTheUpdatePopup() throws Exception {
        try (FakeApi api = new FakeApi()) {
            // A necessary update: the test expects the popup text to show, the update button to
            // start a VIEW intent for app_url, and closing to finish the activity.
            MainActivity activity = startWithUpdate(api, "{\"has_new_version\":true,\"update_text\":\"Version 2 is out\","
                    + "\"app_url\":\"market://details?id=x\",\"necessary_update\":true}");
            View popup = FakeApi.popups().get(0);
            assertTrue(FakeApi.texts(popup).contains("Version 2 is out"));
            popup.findViewById(R.id.update_button).performClick();
            assertEquals("market://details?id=x", shadowOf(activity).getNextStartedActivity().getDataString());
            popup.findViewById(R.id.close_popup).performClick();
            assertTrue(FakeApi.popups().isEmpty());
            assertTrue(activity.isFinishing());
        }
    }

    @Test
    public void closingAnOptionalUpdateKeepsTheAppAndNoNewVersionShowsNothing() throws Exception {
        try (FakeApi api = new FakeApi()) {
            // An optional update: closing the popup must leave the activity running.
            MainActivity activity = startWithUpdate(api, "{\"has_new_version\":true,\"update_text\":\"Version 2 is out\","
                    + "\"app_url\":\"market://details?id=x\",\"necessary_update\":false}");
            FakeApi.popups().get(0).findViewById(R.id.close_popup).performClick();
            assertTrue(FakeApi.popups().isEmpty());
            assertFalse(activity.isFinishing());

            api.replies.put("check_updates=true", "{\"has_new_version\":false}");
            // Clearing the log makes sure the wait below matches only this second launch's update
            // check.
            api.requests.clear();
            Robolectric.buildActivity(MainActivity.class).setup();
            FakeApi.waitFor(() -> api.requested("check_updates=true"));
            // A logged request does not mean the reply has been handled yet. The pause and the
            // extra idle let a popup appear if one would, so the empty check that follows means
            // something.
            Thread.sleep(200);
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(FakeApi.popups().isEmpty());
        }
    }
}
