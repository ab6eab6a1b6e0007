/*
 * Logs messages at info level under one tag, only while the static enabled flag is set; it starts
 * false.
 */
package com.cyleto.instagramdownloader.util;

import android.util.Log;

public class Logger {
    public static boolean enabled;

    static {
        enabled = false;
    }

    public static void log(Object message) {
        if (Logger.enabled) {
            Log.i("insDownloader", message.toString());
        }
    }
}
