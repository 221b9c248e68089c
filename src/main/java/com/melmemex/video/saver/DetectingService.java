/*
 * Keeps one ClipboardWatcher registered with the system clipboard while the service runs.
 * MainActivity starts the service only when isServiceRunning reports it is not already running.
 * When destroyed, the service unregisters the watcher and sends a ".RestartSensor" broadcast.
 */
package com.melmemex.video.saver;

import android.app.Service;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

/**
 * service that works in the background and detects any new copied items
 */
public class DetectingService extends Service {
    public int counter = 0;
    /**
     * Holds the watcher currently registered; it is null until the first onStartCommand.
     */
    ClipboardWatcher clipboardWatcher;

    /**
     * The context argument is ignored; MainActivity uses this instance only to get the class for
     * its service intent.
     */
    public DetectingService(Context applicationContext) {
        super();
    }


    /**
     * The framework instantiates services through this no-argument constructor.
     */
    public DetectingService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);


        final ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        // Removing the old watcher before adding a new one stops repeated starts from stacking
        // listeners that would each post a notification.
        clipboard.removePrimaryClipChangedListener(clipboardWatcher);
        clipboardWatcher = new ClipboardWatcher(this, clipboard);
        clipboard.addPrimaryClipChangedListener(clipboardWatcher);

        return START_STICKY;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        ((ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE)).removePrimaryClipChangedListener(clipboardWatcher);
        Intent broadcastIntent = new Intent(".RestartSensor");
        sendBroadcast(broadcastIntent);
    }

}
