/*
 * Keeps the login in preferences through PrefUtil: clearing writes empty strings to four keys, and
 * the login check needs userName, password and userID all non-empty.
 */
package com.cyleto.instagramdownloader.control;

import android.content.Context;

import com.cyleto.instagramdownloader.util.PrefUtil;

public class AccountHelper {
    public static void clearAccount(Context context) {
        PrefUtil.setString(context, "userName", "");
        PrefUtil.setString(context, "password", "");
        PrefUtil.setString(context, "profile_pic_url", "");
        PrefUtil.setString(context, "userID", "");
    }

    /**
     * profile_pic_url is not checked, so an account with no picture still counts as logged in.
     */
    public static boolean isLoggedIn(Context context) {
        return !(PrefUtil.getString(context, "userName", "").equals("")
                || PrefUtil.getString(context, "password", "").equals("")
                || PrefUtil.getString(context, "userID", "").equals(""));
    }
}
