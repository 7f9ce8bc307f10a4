/*
 * Gathers device details: the Android ID, a per-install UUID, the first IPv4 address, screen size,
 * SIM operator name and OS release. The Android ID and UUID methods read the shared context in
 * Constant.ctx, so it must be set before they are called. Only getUUID keeps state, in the SDK
 * preferences under the key "uuid". A UUID made once is therefore returned on every later call.
 */
package com.zenvetro.sdk.utils;

import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.WindowManager;

import com.zenvetro.sdk.constant.Constant;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;
import java.util.UUID;

/**
 * Device information sent with logins and reports.
 */
public class PhoneManager {
    private static final String TAG = "SDK***PhoneManager";

    public static String getAndroidId() {
        return Settings.Secure.getString(Constant.ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * A random UUID made on the first call and kept, so a guest stays the same guest.
     */
    public static String getUUID() {
        // The default "" makes getParam read a String, and an empty stored value counts as absent.
        String uuid = (String) SPUtils.getParam(Constant.ctx, "uuid", "");
        if (TextUtils.isEmpty(uuid)) {
            uuid = UUID.randomUUID().toString();
            // Stored straight away so later calls, also after a restart, get the same value.
            // putParam commits with apply, so the disk write happens in the background.
            SPUtils.putParam(Constant.ctx, "uuid", uuid);
        }
        return uuid;
    }

    /**
     * First non-loopback IPv4 address of the network interfaces, "" when there is none.
     */
    public static String getIP(Context context) {
        try {
            // Interfaces and their addresses are scanned in the order the system lists them, and
            // the first match returns. On a device with several networks, the result depends on
            // that order.
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (SocketException e) {
            // A failure while listing interfaces is logged, then falls through to "" like the case
            // with no address.
            Log.e(TAG, "getIP: ", e);
        }
        return "";
    }

    public static Point getWindowSize(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Point point = new Point();
        // getSize writes the display width in pixels to x and the height to y.
        wm.getDefaultDisplay().getSize(point);
        return point;
    }

    public static String getSimOperator(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return tm.getSimOperatorName();
    }

    public static String getVersionRelease() {
        return Build.VERSION.RELEASE;
    }
}
