/*
 * Holds the column names of the queued-downloads table and its content URI, as plain string
 * constants. The URI's last path segment must equal "downloadingMediaInfo" in DataProvider.TABLES,
 * or DataProvider.table() throws for it.
 */
package com.cyleto.instagramdownloader.ContentProvider;

import android.net.Uri;

/**
 * Columns of the table downloadingMediaInfo: the downloads still queued, one row per media item.
 */
public class MediaColumns {
    /**
     * Queries and writes on this URI go to the downloadingMediaInfo table.
     */
    public static final Uri CONTENT_URI = Uri.parse("content://" + DataProvider.AUTHORITY + "/downloadingMediaInfo");

    public static final String ID = "_id";
    public static final String CODE = "code";
    public static final String OWNER_ID = "owner_id";
    public static final String CAPTION = "caption";
    public static final String TITLE = "title";
    public static final String DATE = "date";
    public static final String RELATIVE_TIME = "relative_time";
    public static final String THUMBNAIL_SRC = "thumbnail_src";
    public static final String DISPLAY_URL = "display_url";
    public static final String OWNER_NAME = "owner_name";
    public static final String OWNER_INS_USER_NAME = "owner_ins_user_name";
    public static final String VIDEO_URL = "video_url";
    public static final String WIDTH = "width";
    public static final String HEIGHT = "height";
    public static final String COMMENTS_COUNT = "comments_count";
    public static final String LIKES_COUNT = "likes_count";
    public static final String IS_VIDEO = "is_video";
    public static final String IS_TG = "is_tg";
}
