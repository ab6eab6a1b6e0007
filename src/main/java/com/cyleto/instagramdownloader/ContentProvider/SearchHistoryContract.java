package com.cyleto.instagramdownloader.ContentProvider;

import android.net.Uri;

/**
 * Columns of the table searchHis: the keywords the user searched, with their type.
 */
public class SearchHistoryContract {
    public static final Uri CONTENT_URI = Uri.parse("content://" + DataProvider.AUTHORITY + "/searchHis");

    public static final String AUTO_ID = "_id";
    public static final String TYPE = "type";
    public static final String KEYWORD = "keyword";
    /** Milliseconds since the epoch of the latest search. */
    public static final String TIME = "time";

    public static final int TYPE_USER = 1;
    public static final int TYPE_TAG = 2;
}
