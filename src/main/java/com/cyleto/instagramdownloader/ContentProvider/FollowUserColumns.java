package com.cyleto.instagramdownloader.ContentProvider;

import android.net.Uri;

/**
 * Columns of the table followOfGroup: which group each followed user is in.
 */
public class FollowUserColumns {
    public static final Uri uri = Uri.parse("content://" + DataProvider.AUTHORITY + "/followOfGroup");

    public static final String id = "_id";
    /** The user's id, as in followUserInfo. */
    public static final String userKey = "user_id";
    public static final String groupId = "group_id";
}
