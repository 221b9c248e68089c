/*
 * Checks, under Robolectric, what the main screen does by itself. start() builds MainActivity from
 * any intent, and launch() uses the launcher intent. control() finds a control by its visible
 * label inside activity_main. The tests read started activities and services, toasts, popups and
 * the current_support_opens option to see each reaction. Only the first test needs a FakeApi,
 * because it waits for the startup update request; the others check local intents only.
 */
package com.melmemex.video.saver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Typeface;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/**
 * The main screen's own jobs: the start, Back and the support popup, share, rate, about, contact,
 * downloads and the overlay permission.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    final Application app = RuntimeEnvironment.getApplication();

    MainActivity start(Intent intent) {
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    MainActivity launch() {
        // Uses the same launcher intent the system would send, so the activity sees a normal start
        // and not a share or a permission extra.
        return start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    }

    View control(Activity activity, int text) {
        // The controls are located by their label text, not by id, so a label change in the
        // strings breaks these lookups.
        return FakeApi.withText(activity.findViewById(R.id.activity_main), app.getText(text));
    }

    @Test
    public void startShowsTheMainScreenCountsTheOpenAndStartsItsWork() throws Exception {
        try (FakeApi api = new FakeApi()) {
            MainActivity activity = launch();
            TextView firstP = activity.findViewById(R.id.first_p);
            assertEquals(app.getText(R.string.first_p), firstP.getText());
            // The first paragraph's font must differ from the default, so a custom typeface is
            // expected to be applied.
            assertNotEquals(Typeface.DEFAULT, firstP.getTypeface());
            // After one launch on a fresh store, the open counter is expected to read "9".
            assertEquals("9", new DatabaseHelper(app).getOption("current_support_opens"));

            List<String> services = new ArrayList<>();
            // Drains the queue of started services. Both DetectingService and
            // AppOptionsUpdaterService must be among them, whatever the order.
            for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; ) {
                services.add(started.getComponent().getClassName());
            }
            assertTrue(services.contains(DetectingService.class.getName()));
            assertTrue(services.contains(AppOptionsUpdaterService.class.getName()));
            assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
            // The update check must carry the version code 1. The request is sent from another
            // thread, hence the wait.
            FakeApi.waitFor(() -> api.requested("fetch.php?check_updates=true&app_version_code=1"));
            assertTrue(api.requested("fetch.php?check_updates=true&app_version_code=1"));
        }
    }

    @Test
    public void backLeavesUntilTheOpensReachTheLimitThenShowsTheSupportPopup() {
        MainActivity leaving = launch();
        // On a fresh store, Back is expected to finish the activity straight away.
        leaving.onBackPressed();
        assertTrue(leaving.isFinishing());

        // With the counter preset to "9" before the launch, Back must instead show the support
        // popup, keep the activity, and reset the counter to "0".
        new DatabaseHelper(app).setOption("current_support_opens", "9");
        MainActivity activity = launch();
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        assertEquals("0", new DatabaseHelper(app).getOption("current_support_opens"));
        View popup = FakeApi.popups().get(0);

        // Share and rate in the popup start a SEND and a VIEW intent; closing the popup removes it
        // and finishes the activity.
        popup.findViewById(R.id.share_button).performClick();
        assertEquals(Intent.ACTION_SEND, shadowOf(activity).getNextStartedActivity().getAction());
        popup.findViewById(R.id.rate_button).performClick();
        assertEquals(Intent.ACTION_VIEW, shadowOf(activity).getNextStartedActivity().getAction());
        popup.findViewById(R.id.close_support_popup).performClick();
        assertTrue(FakeApi.popups().isEmpty());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void shareIconSharesTheAppText() {
        MainActivity activity = launch();
        activity.findViewById(R.id.share_img).performClick();
        Intent shared = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, shared.getAction());
        assertEquals("text/plain", shared.getType());
        // The shared text is the app's share_app_text resource, sent as plain text.
        assertEquals(app.getText(R.string.share_app_text), shared.getCharSequenceExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void rateIconOpensTheAppPage() {
        MainActivity activity = launch();
        activity.findViewById(R.id.rate_img).performClick();
        Intent rate = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        // The rate icon opens the URL held in the app_url resource.
        assertEquals(app.getString(R.string.app_url), rate.getDataString());
    }

    @Test
    public void aboutControlOpensInfoActivity() {
        MainActivity activity = launch();
        control(activity, R.string.about).performClick();
        // The about control opens InfoActivity.
        assertEquals(InfoActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void contactControlOffersAnEmailToSupport() {
        MainActivity activity = launch();
        control(activity, R.string.contact).performClick();
        // The contact control wraps an email intent in a chooser. The inner SEND intent carries
        // the support address and the subject that the test expects.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, email.getAction());
        assertEquals("support@mail.example", email.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals("Perfect Videos Downloader App", email.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void downloadsControlOpensTheDownloadsScreenOrSaysThereIsNone() {
        MainActivity activity = launch();
        control(activity, R.string.downloads).performClick();
        // Robolectric reports any intent as resolvable by default, so the first tap starts the
        // VIEW_DOWNLOADS activity.
        assertEquals("android.intent.action.VIEW_DOWNLOADS", shadowOf(activity).getNextStartedActivity().getAction());

        // With activity checking on, an intent that no activity handles fails, so the second tap
        // must take the downloads_not_found toast path.
        shadowOf(app).checkActivities(true);
        control(activity, R.string.downloads).performClick();
        assertEquals(app.getString(R.string.downloads_not_found), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void overlayPermissionIsAskedAndItsGrantToasted() {
        ShadowSettings.setCanDrawOverlays(false);
        // ExtraType "permissionWindow" makes the activity ask for the overlay permission through
        // startActivityForResult while overlays are not allowed.
        MainActivity activity = start(new Intent(app, MainActivity.class).putExtra("ExtraType", "permissionWindow"));
        Intent asked = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, asked.getAction());

        ShadowSettings.setCanDrawOverlays(true);
        // The result is RESULT_CANCELED, yet the draw_allowed toast is expected: the app must
        // decide by asking the setting again, not by the result code.
        shadowOf(activity).receiveResult(asked, Activity.RESULT_CANCELED, null);
        assertEquals(app.getString(R.string.draw_allowed), ShadowToast.getTextOfLatestToast());
    }
}
