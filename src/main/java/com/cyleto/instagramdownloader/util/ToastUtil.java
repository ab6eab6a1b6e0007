/*
 * Shows a short toast whose text is the string resource with the given id, looked up through the
 * activity.
 */
package com.cyleto.instagramdownloader.util;

import android.app.Activity;
import android.widget.Toast;

/**
 * Toast工具
 */
public class ToastUtil {


    public static void showToast(Activity activity, int message) {
        Toast.makeText(activity, activity.getResources().getString(message), Toast.LENGTH_SHORT).show();
    }

}
