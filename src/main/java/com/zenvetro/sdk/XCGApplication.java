package com.zenvetro.sdk;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

/**
 * Base Application of the SDK: holds the Google Analytics tracker.
 */
public class XCGApplication extends Application {

    private Tracker mTracker;

    /**
     * One tracker, made on the first call.
     */
    synchronized public Tracker getDefaultTracker() {
        if (mTracker == null) {
            mTracker = GoogleAnalytics.getInstance(this).newTracker("YOUR_GA_TRACKING_ID");
        }
        return mTracker;
    }
}
