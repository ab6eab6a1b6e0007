package com.cyleto.instagramdownloader.ContentProvider;

import android.net.Uri;

/**
 * Columns of the table followGroup: the user's follow groups.
 */
public class GroupColumns {
    public static final Uri uri = Uri.parse("content://" + DataProvider.AUTHORITY + "/followGroup");

    public static final String id = "_id";
    public static final String name = "name";
    public static final String order = "sort_order";
}
