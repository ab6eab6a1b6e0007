/*
 * Looks up one key in the meta-data of this app's manifest entry and returns its value as text.
 */
package com.cyleto.instagramdownloader.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * Reads the distribution channel from the manifest's application meta-data.
 */
public class ChannelUtil {

    public static String getChannel(Context context, String metaKey) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // String.valueOf turns a missing key into the text "null", not the empty string. The
            // empty string comes back only when there is no meta-data at all or the lookup throws.
            if (info.metaData != null) {
                return String.valueOf(info.metaData.get(metaKey));
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "";
    }
}
