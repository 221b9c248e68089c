/*
 * Watches the system clipboard. When the text of the first clip item contains any entry of the
 * comma-separated "allowed_websites" preference, it posts a notification. Tapping the notification
 * opens MainActivity with the copied text under "link" and the flag "NotiLink". MainActivity's
 * onCreate turns those extras into a fetch through NotificationLinkRunnable. DetectingService
 * registers the watcher and supplies the context, and OptionsResponseListener keeps the preference
 * up to date.
 */
package com.melmemex.video.saver;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

class ClipboardWatcher implements ClipboardManager.OnPrimaryClipChangedListener {
    /**
     * Used here only to get the application context for preferences, the notification and the
     * intent.
     */
    final DetectingService service;
    final ClipboardManager clipboard;

    ClipboardWatcher (final DetectingService detectingService, ClipboardManager clipboardManager) {
        service = detectingService;
        clipboard = clipboardManager;
    }

    @Override
    public void onPrimaryClipChanged() {
        ClipData clipData;
        // Both checks guard the call to getItemAt(0): there must be a clip, and it must hold at
        // least one item.
        if (clipboard.hasPrimaryClip()) {
            clipData = clipboard.getPrimaryClip();
            if (clipData.getItemCount() > 0) {

                ClipData.Item item = clipData.getItemAt(0);
                // coerceToText also turns URI and intent items into text; a null result ends
                // handling with no notification.
                CharSequence str = item.coerceToText(service.getApplicationContext());
                if(str == null) {
                    return;
                }
                String link =  str.toString();
                Boolean containsWebsite = false;

                SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(service.getApplicationContext());

                // The built-in default applies until OptionsResponseListener has stored a list.
                // Entries are split on commas with no trimming, so " twitter.com" matches only
                // text that contains the leading space.
                String[] allowedWebsites = sharedPref.getString("allowed_websites","facebook.com,twitter.com,instagram.com").split(",");
                List<String> websites = new ArrayList<>(Arrays.asList(allowedWebsites));
                for(int i =0; i<websites.size(); i++) {
                    if(link.contains(websites.get(i))) {
                        containsWebsite = true;
                    }
                }

                // Any exception while building or posting the notification is swallowed, so this
                // callback never throws back into the clipboard manager.
                try {

                    if (containsWebsite) {
                        NotificationCompat.Builder builder = null;
                        NotificationManager notificationManager =
                                (NotificationManager) service.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
                        // On API 26 and later a notification must belong to a channel. Calling
                        // createNotificationChannel again with the same id "0" only updates the
                        // channel's name and description, so repeating it on every detection does
                        // not create more channels.
                        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                            String NOTIFICATION_CHANNEL_ID = "0";
                            CharSequence name = "IVD Service";
                            String description = "IVD detect social link";
                            int importance = NotificationManager.IMPORTANCE_HIGH;
                            NotificationChannel mChannel = new NotificationChannel(
                                    NOTIFICATION_CHANNEL_ID, name, importance);
                            mChannel.setDescription(description);
                            mChannel.setImportance(importance);
                            mChannel.setName(name);
                            mChannel.enableLights(true);
                            mChannel.setLightColor(Color.BLUE);
                            notificationManager.createNotificationChannel(mChannel);
                            builder = new NotificationCompat.Builder(service.getApplicationContext(), NOTIFICATION_CHANNEL_ID);
                        }
                        else{   builder = new android.support.v7.app.NotificationCompat.Builder(service.getApplicationContext());

                        }
                        builder.setSmallIcon(R.drawable.download_black)
                                .setContentTitle( service.getApplicationContext().getText(R.string.link_detected_title))
                                .setContentText(service.getApplicationContext().getText(R.string.link_detected_content));
                        // Auto-cancel removes the notification once the user taps it.
                        builder.setAutoCancel(true);

                        Intent notificationIntent = new Intent(service.getApplicationContext(),MainActivity.class);
                        Bundle bundle = new Bundle();

                        // MainActivity.onCreate checks for the "NotiLink" key and then reads
                        // "link" from these extras.
                        bundle.putString("link",link);
                        bundle.putBoolean("NotiLink",true);
                        notificationIntent.putExtras(bundle);
                        // addParentStack rebuilds the back stack from MainActivity's declared
                        // parents, so pressing back after a tap follows that hierarchy.
                        TaskStackBuilder stackBuilder = TaskStackBuilder.create(service.getApplicationContext());
                        stackBuilder.addParentStack(MainActivity.class);

                        stackBuilder.addNextIntent(notificationIntent);
                        // The request code is always 0 and FLAG_UPDATE_CURRENT is set, so one
                        // PendingIntent is reused and its extras are replaced with the newest
                        // link.
                        PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(
                                0, PendingIntent.FLAG_UPDATE_CURRENT);

                        builder.setContentIntent(resultPendingIntent);
                        // The fixed id makes each new detection replace the previous notification
                        // instead of adding another.
                        notificationManager.notify(4143, builder.build());
                    }
                }
                catch(Exception e) {

                }





            }
        }

    }
}
