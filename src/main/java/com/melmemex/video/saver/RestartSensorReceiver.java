/*
 * Starts DetectingService again on every broadcast this receiver gets; the intent's action and
 * extras are never checked, so each delivery makes one start request.
 */
package com.melmemex.video.saver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the ".RestartSensor" broadcast that DetectingService sends when it is destroyed, and
 * starts the service again.
 */
public class RestartSensorReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        context.startService(new Intent(context, DetectingService.class));
    }
}
