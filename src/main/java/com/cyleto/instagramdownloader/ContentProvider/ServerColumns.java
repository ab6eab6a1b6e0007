package com.cyleto.instagramdownloader.ContentProvider;

import android.net.Uri;

/**
 * Columns of the table myHosts: the IP address of each host, from the server's settings.
 */
public class ServerColumns {
    public static final Uri uri = Uri.parse("content://" + DataProvider.AUTHORITY + "/myHosts");

    public static final String ID = "_id";
    public static final String ip = "ip";
    public static final String url = "url";
    /** The version of the host list the row came with. */
    public static final String index = "server_index";
}
