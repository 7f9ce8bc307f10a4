/** Stand-in for Facebook's app events logger (not reachable here): only logs the events it is sent. */
package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public class AppEventsLogger {

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    public void logEvent(String name, Bundle params) {
        Log.i("AppEventsLogger", name + " " + params);
    }
}
