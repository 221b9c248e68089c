/*
 * Shows the about screen by inflating the activity_info layout when the activity is created, and
 * keeps no state of its own.
 */
package com.melmemex.video.saver;

import android.app.Activity;
import android.os.Bundle;

/**
 * The app's about screen, opened by the about control of the main screen.
 */
public class InfoActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info);
    }
}
