/*
 * Checks, under Robolectric, fetching a post's media from start to end. Each test gets a fresh
 * FakeApi and a device with storage permission and a Downloads provider. submit() types a link,
 * taps submit and waits until the wait popup closes. The tests then read the resolution popup, the
 * shadow DownloadManager's requests, the latest toast and the current_downloads option in
 * DatabaseHelper. TWO and ONE are canned replies: several results open the picker, while a single
 * result is downloaded at once.
 */
package com.melmemex.video.saver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

import java.util.Locale;

/**
 * Fetching a post's media: a typed or shared link, the reply's branches, the resolution picker,
 * the ad before every Nth download, and the download itself.
 */
@RunWith(RobolectricTestRunner.class)
public class FetchJobsTest {
    /**
     * Two entries, in this order, so that the picker's second row can be checked against "360p";
     * "resulotion" is spelled as the reply carries it.
     */
    static final String TWO = "{\"status\":true,\"type\":\"video\",\"data\":["
            + "{\"resulotion\":\"720p\",\"src\":\"http://cdn.example/v720.mp4\"},"
            + "{\"resulotion\":\"360p\",\"src\":\"http://cdn.example/v360.mp4\"}]}";
    /**
     * A single image result; the tests expect this to skip the picker and go straight to the
     * download.
     */
    static final String ONE = "{\"status\":true,\"type\":\"image\",\"data\":["
            + "{\"resulotion\":\"1080x1080\",\"src\":\"http://cdn.example/p.jpg\"}]}";

    final Application app = RuntimeEnvironment.getApplication();
    FakeApi api;
    DatabaseHelper options;

    @Before
    public void deviceWithStorageAndDownloads() throws Exception {
        api = new FakeApi();
        // Gives the tests the same option store the app uses, so they can preset and read counters
        // such as current_downloads.
        options = new DatabaseHelper(app);
        FakeApi.device(app);
    }

    @After
    public void stopApi() {
        // Clears the proxy properties and stops the server even when an assertion failed.
        api.close();
    }

    /**
     * Types the link and taps submit. An empty link returns at once, because no request and no
     * wait popup are expected, only a toast. Otherwise the wait popup must show at the moment of
     * the tap, and its closing marks the reply as handled.
     */
    MainActivity submit(String link) throws InterruptedException {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.post_link)).setText(link);
        activity.findViewById(R.id.submit_text).performClick();
        if (link.isEmpty()) return activity;
        assertTrue(activity.waitPopup.isShowing());
        FakeApi.waitFor(() -> !activity.waitPopup.isShowing());
        return activity;
    }

    ShadowDownloadManager downloads() {
        return shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE));
    }

    RecyclerView rows(MainActivity activity) {
        // Reads the rows from the popup's own content view, because the picker lives in a separate
        // window, not in the activity layout.
        return activity.resolutionPopup.getContentView().findViewById(R.id.resolutions_recycler_view);
    }

    @Test
    public void typedLinkWithSeveralResultsShowsTheResolutionPicker() throws Exception {
        api.replies.put("link=", TWO);
        MainActivity activity = submit("http://post.example/p/1");
        assertEquals("http://post.example/p/1", api.link());
        assertFalse(activity.waitPopup.isShowing());
        assertTrue(activity.resolutionPopup.isShowing());
        View picker = activity.resolutionPopup.getContentView();
        // The title is built from the reply's type, here "video".
        assertEquals("Download video Media", ((TextView) picker.findViewById(R.id.network_type)).getText().toString());
        assertEquals(2, rows(activity).getChildCount());
        assertEquals("360p", ((TextView) rows(activity).getChildAt(1).findViewById(R.id.image_resolution_text)).getText().toString());
    }

    @Test
    public void replyBranchesDownloadOrToast() throws Exception {
        submit("");
        // An empty link gives the empty_url toast without any request.
        assertEquals(app.getString(R.string.empty_url), ShadowToast.getTextOfLatestToast());

        api.replies.put("link=", ONE);
        submit("http://post.example/p/2");
        assertEquals(1, downloads().getRequestCount());
        // After one direct download from a fresh store, the test expects the counter to read "2".
        assertEquals("2", options.getOption("current_downloads"));

        api.replies.put("link=", "{\"status\":false,\"type\":\"\",\"error_message_en\":\"No media found\",\"error_message_ar\":\"لا توجد وسائط\"}");
        submit("http://post.example/p/3");
        assertEquals("No media found", ShadowToast.getTextOfLatestToast());
        // The default Locale belongs to the whole JVM and leaks into later tests, so it is set
        // back to US straight after the check. A failing assertion in between would skip that
        // reset.
        Locale.setDefault(new Locale("ar"));
        submit("http://post.example/p/3");
        assertEquals("لا توجد وسائط", ShadowToast.getTextOfLatestToast());
        Locale.setDefault(Locale.US);

        // A reply with a type but no status or data must end in the parsing-error toast. The toast
        // record is reset first, so an older toast cannot satisfy the check.
        api.replies.put("link=", "{\"type\":\"video\"}");
        ShadowToast.reset();
        submit("http://post.example/p/4");
        assertEquals(app.getString(R.string.error_parsing), ShadowToast.getTextOfLatestToast());

        api.status = 500;
        ShadowToast.reset();
        submit("http://post.example/p/5");
        assertEquals(app.getString(R.string.error_parsing), ShadowToast.getTextOfLatestToast());
        // Still one request after the error, the 500 and the toasts: none of the failed replies
        // may enqueue a download.
        assertEquals(1, downloads().getRequestCount());
    }

    @Test
    public void pickedResolutionIsDownloadedAndCounted() throws Exception {
        api.replies.put("link=", TWO);
        MainActivity activity = submit("http://post.example/p/1");
        View download = activity.resolutionPopup.getContentView().findViewById(R.id.download_button);
        download.performClick();
        // Tapping download with no row chosen gives a toast and enqueues nothing.
        assertEquals(app.getString(R.string.choose_resolution_toast), ShadowToast.getTextOfLatestToast());
        assertEquals(0, downloads().getRequestCount());

        // After tapping row 0 and then row 1, only row 1 stays checked, so the picker allows a
        // single choice.
        rows(activity).getChildAt(0).performClick();
        rows(activity).getChildAt(1).performClick();
        assertFalse(((RadioButton) rows(activity).getChildAt(0).findViewById(R.id.radioButton)).isChecked());
        assertTrue(((RadioButton) rows(activity).getChildAt(1).findViewById(R.id.radioButton)).isChecked());
        download.performClick();
        assertEquals("http://cdn.example/v360.mp4", shadowOf(downloads().getRequest(0)).getUri().toString());
        // One picked download leaves the counter at "2", the same as a direct download, and the
        // picker closes.
        assertEquals("2", options.getOption("current_downloads"));
        assertFalse(activity.resolutionPopup.isShowing());
    }

    @Test
    public void pickedRowStaysCheckedWhenScrolledBackIntoView() throws Exception {
        // Forty rows are more than the popup can show, so scrolling to the end and back makes the
        // list rebind rows through recycled views.
        StringBuilder data = new StringBuilder();
        for (int i = 1; i <= 40; i++) {
            data.append(i == 1 ? "" : ",").append("{\"resulotion\":\"" + i + "\",\"src\":\"http://cdn.example/" + i + ".mp4\"}");
        }
        api.replies.put("link=", "{\"status\":true,\"type\":\"video\",\"data\":[" + data + "]}");
        MainActivity activity = submit("http://post.example/p/1");
        rows(activity).getChildAt(0).performClick();
        rows(activity).scrollBy(0, 10000);
        rows(activity).scrollBy(0, -10000);
        // Child 0 holds row "1" again after the scroll, and it must still be checked. The chosen
        // row therefore has to be kept by position, not only in the view that first showed it.
        assertEquals("1", ((TextView) rows(activity).getChildAt(0).findViewById(R.id.image_resolution_text)).getText().toString());
        assertTrue(((RadioButton) rows(activity).getChildAt(0).findViewById(R.id.radioButton)).isChecked());
    }

    @Test
    public void anAdComesFirstOnceTheDownloadsReachTheLimit() throws Exception {
        // Presetting "3" puts the counter at the limit. With a single result, the test expects the
        // download to happen anyway and the counter to read "1" afterward, with enabled set.
        options.setOption("current_downloads", "3");
        api.replies.put("link=", ONE);
        MainActivity activity = submit("http://post.example/p/2");
        assertTrue(activity.enabled);
        assertEquals(1, downloads().getRequestCount());
        assertEquals("1", options.getOption("current_downloads"));

        options.setOption("current_downloads", "3");
        api.replies.put("link=", TWO);
        activity = submit("http://post.example/p/1");
        assertTrue(activity.resolutionPopup.isShowing());
        // With several results, the counter is expected to read "0" as soon as the picker shows,
        // before any row is picked.
        assertEquals("0", options.getOption("current_downloads"));
    }

    @Test
    public void downloadAsksForStorageOpensDisabledDownloadsOrEnqueues() {
        // Calls DownloadHelper directly, without the activity, to cover its three branches in
        // turn: enqueue, provider disabled and permission denied.
        DownloadHelper helper = new DownloadHelper(app);
        helper.startDownload("http://cdn.example/v.mp4", "video");
        ShadowDownloadManager.ShadowRequest request = shadowOf(downloads().getRequest(0));
        // The title is expected with two spaces before "Media", and the file goes to the Download
        // folder as PVD_ followed by digits and the type's extension.
        assertEquals("Downloading video  Media", request.getTitle().toString());
        assertTrue(request.getDestination().getPath().matches(".*/Download/PVD_\\d+\\.mp4"));

        // A Downloads provider disabled by the user must produce a toast and open that package's
        // settings screen, instead of enqueuing.
        app.getPackageManager().setApplicationEnabledSetting("com.android.providers.downloads",
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER, 0);
        helper.startDownload("http://cdn.example/p.jpg", "image");
        assertEquals(app.getString(R.string.active_download_manager_chnace), ShadowToast.getTextOfLatestToast());
        Intent settings = shadowOf(app).getNextStartedActivity();
        assertEquals("package:com.android.providers.downloads", settings.getDataString());

        // Without the storage permission, the helper is expected to start MainActivity with
        // ExtraType "permissionStorage" so the permission is asked for there.
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        helper.startDownload("http://cdn.example/p.jpg", "image");
        Intent again = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), again.getComponent().getClassName());
        assertEquals("permissionStorage", again.getStringExtra("ExtraType"));
        // Only the first call enqueued; neither the disabled provider nor the denied permission
        // added a request.
        assertEquals(1, downloads().getRequestCount());
    }

    @Test
    public void sharedLinkIsFilledInAndFetched() throws Exception {
        api.replies.put("link=", TWO);
        // The link carries its own query with "&". It reaches api.link() whole only if the app
        // encoded it inside the request's link parameter. Sent raw, the server would read it as
        // ending at "img_index=2".
        String link = "http://post.example/p/9?img_index=2&lang=en";
        Intent shared = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, link);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, shared).setup().get();
        // The picker is created only once the reply arrives, so the test waits for the field to be
        // set before it uses it.
        FakeApi.waitFor(() -> activity.resolutionPopup != null);
        assertEquals(link, ((EditText) activity.findViewById(R.id.post_link)).getText().toString());
        assertEquals(link, api.link());
        assertTrue(activity.resolutionPopup.isShowing());
    }
}
