package com.cyleto.instagramdownloader.ContentProvider;

import android.net.Uri;

/**
 * Columns of the table myInser: the idols ("my insers") the user saved.
 */
public class InserContract {
    public static final Uri CONTENT_URI = Uri.parse("content://" + DataProvider.AUTHORITY + "/myInser");

    public static final String COLUMN_ID = "_id";
    /** The idol's wpUserID, as the server knows it. */
    public static final String COLUMN_USER_ID = "user_id";
    public static final String COLUMN_USER_NAME = "user_name";
    public static final String COLUMN_FULL_NAME = "full_name";
    public static final String COLUMN_AVATAR_URL = "avatar_url";
    /** How many users the idol follows. */
    public static final String COLUMN_FOLLOWS = "follows";
    public static final String COLUMN_FOLLOWED_BY = "followed_by";
    public static final String COLUMN_MEDIA_COUNT = "media_count";
    /** The time of the idol's last post. */
    public static final String COLUMN_LAST_POST_TIME = "last_post_time";
    /** The pinyin of the idol's nick name (the server's nicknamePingying). */
    public static final String COLUMN_AUTHOR = "author";

    public static final String SORT_ORDER = COLUMN_ID + " DESC";
}
