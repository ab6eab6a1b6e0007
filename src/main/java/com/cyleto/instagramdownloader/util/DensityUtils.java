/*
 * Reads the subscriber and device ids from the TelephonyManager and turns a null answer or a
 * SecurityException into the empty string. Gives the model and OS release from Build. Turns dp
 * into pixels using the screen density.
 */
package com.cyleto.instagramdownloader.util;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

/**
 * Device facts sent with every request, and dp to pixels. The phone ids are empty where the system
 * withholds them.
 */
public class DensityUtils {

    public static String getImsi(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String imsi = tm.getSubscriberId();
            return imsi == null ? "" : imsi;
        } catch (SecurityException e) {
            return "";
        }
    }

    public static String getImei(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String imei = tm.getDeviceId();
            return imei == null ? "" : imei;
        } catch (SecurityException e) {
            return "";
        }
    }

    public static String getPhoneDevice() {
        return Build.MODEL;
    }

    public static String getSysVersion() {
        return Build.VERSION.RELEASE;
    }

    public static int dp2px(Context context, float dp) {
        // Adding 0.5 before the int cast rounds to the nearest pixel. For example, 1 dp at density
        // 1.5 gives 1.5 + 0.5 = 2.0, so 2 pixels rather than the truncated 1; 3 dp at 2.75 gives
        // 8.75, so 8.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
