/*
 * Wraps one private SharedPreferences file named by PREF_NAME, with typed getters that take
 * defaults and setters that save each value at once. Every method looks the file up again from the
 * given Context, so all callers share the same stored keys.
 */
package com.cyleto.instagramdownloader.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 共享配置
 */
public class PrefUtil {

    /**
     * AdRate reads its rate values from this same file.
     */
    public static final String PREF_NAME = "shareconfig";

    public static float getFloat(Context context, String key, float defaultValue) {
        SharedPreferences pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);

        // Reading a key that was stored under a different type throws ClassCastException instead
        // of returning the default.
        return pref.getFloat(key, defaultValue);
    }

    public static int getInt(Context context, String key, int defaultValue) {
        SharedPreferences pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);

        return pref.getInt(key, defaultValue);
    }

    public static long getLong(Context context, String key, long defaultValue) {
        SharedPreferences pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);

        return pref.getLong(key, defaultValue);
    }

    /**
     * The Boolean default is unboxed for the call, so a null default throws NullPointerException
     * even when the key exists.
     */
    public static Boolean getBoolean2(Context context, String key, Boolean defaultValue) {
        SharedPreferences pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);

        return pref.getBoolean(key, defaultValue);
    }

    public static String getString(Context context, String key) {
        SharedPreferences pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);

        // A missing key gives an empty string, unlike the overload below, which returns the
        // caller's default.
        return pref.getString(key, "");
    }

    public static String getString(Context context, String key, String defaultValue) {
        SharedPreferences pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);

        return pref.getString(key, defaultValue);
    }

    public static void setFloat(Context context, String key, float value) {
        SharedPreferences pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putFloat(key, value);
        // commit writes synchronously on the calling thread before returning. The other setters do
        // the same.
        editor.commit();
    }

    public static void setInt(Context context, String key, int value) {
        SharedPreferences pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt(key, value);
        editor.commit();
    }

    public static void setLong(Context context, String key, long value) {
        SharedPreferences pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putLong(key, value);
        editor.commit();
    }

    public static void setBoolean(Context context, String key, Boolean value) {
        SharedPreferences pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        // A null value throws NullPointerException when it is unboxed.
        editor.putBoolean(key, value);
        editor.commit();
    }

    public static void setString(Context context, String key, String value) {
        SharedPreferences pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(key, value);
        editor.commit();
    }

}
