package com.cyleto.instagramdownloader.ContentProvider;

import android.net.Uri;

/**
 * Columns of the table self_mall_imge_list_sub: the images to print. GROUP_ID is the print group's
 * row id, or -1 while the image waits in the pending list.
 */
public class PrintImageColumns {
    public static final Uri CONTENT_URI = Uri.parse("content://" + DataProvider.AUTHORITY + "/self_mall_imge_list_sub");

    public static final String ID = "_id";
    public static final String GROUP_ID = "group_id";
    public static final String MEDIA_CODE = "media_code";
    public static final String MEDIA_URL = "media_url";
    public static final String WIDTH = "width";
    public static final String HEIGHT = "height";
}
