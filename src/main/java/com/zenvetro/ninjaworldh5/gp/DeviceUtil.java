package com.zenvetro.ninjaworldh5.gp;

import android.content.Context;
import android.webkit.WebSettings;

public class DeviceUtil {

    /**
     * The device's default web user agent.
     */
    public static String getUserAgent(Context context) {
        return WebSettings.getDefaultUserAgent(context);
    }
}
