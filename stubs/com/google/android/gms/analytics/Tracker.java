/** Stand-in for a Google Analytics tracker (not reachable here): logs each hit it is sent. */
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

public class Tracker {

    public void send(Map<String, String> params) {
        Log.i("GoogleAnalytics", String.valueOf(params));
    }
}
