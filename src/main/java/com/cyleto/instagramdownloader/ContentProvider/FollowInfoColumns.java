package com.cyleto.instagramdownloader.ContentProvider;

import android.net.Uri;

/**
 * Columns of the table followUserInfo: the followed users put in a group. joinUri reads them
 * joined with followOfGroup and followGroup.
 */
public class FollowInfoColumns {
    public static final Uri uri = Uri.parse("content://" + DataProvider.AUTHORITY + "/followUserInfo");
    public static final Uri joinUri = Uri.parse("content://" + DataProvider.AUTHORITY + "/followUserInfo/join");

    public static final String id = "_id";
    public static final String userKey = "user_id";
    public static final String username = "username";
    public static final String fullName = "full_name";
    public static final String biography = "biography";
    public static final String privateAccount = "private_account";
    public static final String verified = "verified";
    public static final String followed = "followed";
}
