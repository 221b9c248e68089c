/*
 * Plays the app's API server inside a test. It starts a local HTTP server on a free port and
 * points the JVM's http.proxyHost and http.proxyPort at it, so every plain-http request the app
 * makes arrives here with its full URL. The handler logs each URL in requests and answers with the
 * body of the first matching key in replies, or "{}", using the status in status. The test thread
 * fills replies and sets status while the server thread reads them, which is why these fields are
 * concurrent or volatile. close() must run, or later tests would keep sending requests to a server
 * that has stopped.
 */
package com.melmemex.video.saver;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/**
 * A test's own answer to the app's API requests, reached through the JVM's proxy setting, and the
 * helpers that wait for the app and read its screen.
 */
class FakeApi implements AutoCloseable {
    /**
     * Written by the server thread and read by the test thread; a copy-on-write list lets
     * requested() and link() walk it while requests keep arriving.
     */
    final List<String> requests = new CopyOnWriteArrayList<>();
    /** Replies by a part of the request URL, such as "link=" or "check_updates". */
    final Map<String, String> replies = new ConcurrentHashMap<>();
    /**
     * volatile so that a change made by the test thread, such as setting 500, is seen by the
     * server thread's next reply.
     */
    volatile int status = 200;
    private final HttpServer server;

    FakeApi() throws IOException {
        // Port 0 makes the system pick a free port, which is read back below; a backlog of 0 means
        // the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String url = exchange.getRequestURI().toString();
            requests.add(url);
            String body = "{}";
            // Iteration order over a ConcurrentHashMap is not fixed. If a URL contains several
            // keys, the body of whichever match comes last in that order wins. With no match, the
            // body stays "{}".
            for (Map.Entry<String, String> reply : replies.entrySet()) {
                if (url.contains(reply.getKey())) body = reply.getValue();
            }
            byte[] bytes = body.getBytes(UTF_8);
            // The body length is sent as the content length, so the client reads exactly these
            // bytes; the status is sent even on 500, along with the body.
            exchange.sendResponseHeaders(status, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        // Only the http.* proxy properties are set, so only plain-http URLs are routed here; https
        // requests would not be.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "" + server.getAddress().getPort());
    }

    /**
     * Matches any part of the logged URL, so "link=" finds a fetch whatever the rest of its query
     * holds.
     */
    boolean requested(String part) {
        for (String url : requests) {
            if (url.contains(part)) return true;
        }
        return false;
    }

    /** The link of the latest fetch request, as a server reads it from the query. */
    String link() {
        // Null when no fetch was logged. Each later match replaces the earlier one, so the newest
        // fetch wins. getQueryParameter decodes the value: a link sent percent-encoded comes back
        // exactly as it was typed.
        String link = null;
        for (String url : requests) {
            if (url.contains("link=")) link = Uri.parse(url).getQueryParameter("link");
        }
        return link;
    }

    @Override
    public void close() {
        // The proxy properties are cleared before the server stops, so a request sent later goes
        // nowhere near a closed port.
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        server.stop(0);
    }

    /** What a device has: the Downloads provider, and the storage permission that the user grants. */
    static void device(Application app) {
        // Granting the storage permission and installing a package named after the Downloads
        // provider lets DownloadHelper reach the enqueue branch. A test that wants another branch
        // disables that package or revokes the grant.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        PackageInfo downloads = new PackageInfo();
        downloads.packageName = "com.android.providers.downloads";
        shadowOf(app.getPackageManager()).installPackage(downloads);
    }

    /** Lets the main looper run until the condition holds, ten seconds at most. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // 400 rounds of 25 ms give the ten-second ceiling. The condition is checked before each
        // idle, so a condition that already holds costs no sleep. After a timeout the method
        // simply returns, and the caller's own assertion reports the failure.
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        // One more idle after the loop runs anything that was posted just as the condition became
        // true, such as the UI update that follows a reply.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The root views of the popups on screen. */
    static List<View> popups() {
        List<View> popups = new ArrayList<>();
        WindowManagerGlobal windows = WindowManagerGlobal.getInstance();
        for (String name : windows.getViewRootNames()) {
            View root = windows.getRootView(name);
            // Any window root whose class name contains "Popup" counts, which picks out the roots
            // of popup windows among the activity windows.
            if (root.getClass().getName().contains("Popup")) popups.add(root);
        }
        return popups;
    }

    /** The texts that a view and the views in it show. */
    static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        // Only TextViews that are shown are collected, in depth-first order, so hidden labels in a
        // layout do not show up in what a test checks.
        if (view instanceof TextView && view.isShown()) texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    /** The view that shows the given text. */
    static View withText(View view, CharSequence text) {
        // Returns the first match in depth-first order, comparing plain strings so that styled
        // text still matches; null when nothing matches.
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text.toString())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
