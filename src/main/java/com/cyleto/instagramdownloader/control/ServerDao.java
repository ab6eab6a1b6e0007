/*
 * Keeps a provider table that maps a URL authority to a host IP, and rewrites request URLs so they
 * reach that IP directly. saveServers replaces the whole table from a JSON array, and findIpByUrl
 * looks up the IP for a URL's authority. queryServer and getServer build the rewritten URL and
 * keep the original authority as a label.
 */
package com.cyleto.instagramdownloader.control;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.cyleto.instagramdownloader.ContentProvider.ServerColumns;
import com.cyleto.instagramdownloader.models.LabelUrl;
import com.cyleto.instagramdownloader.util.Logger;

import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 服务器数据库操作类
 */
public class ServerDao {
    /**
     * Returns the index column of the first row, or -1 when the query gives null or no rows.
     * saveServers writes one order into every row, so this is the order from the last save.
     */
    public static int getCurrentServerIndex(Context context) {
        int index = -1;
        Cursor serverCursor = context.getContentResolver().query(ServerColumns.uri
                , new String[]{ServerColumns.index}, null, null, "");
        if (serverCursor != null && serverCursor.getCount() > 0) {
            serverCursor.moveToFirst();
            index = serverCursor.getInt(serverCursor.getColumnIndex(ServerColumns.index));
        }
        return index;
    }

    /**
     * When a host IP is stored for url's authority, returns url pointed at that IP, with
     * the authority as the label to send as the HOST header; otherwise null.
     */
    public static LabelUrl queryServer(Context context, String url, boolean autoChange) {
        String ip = findIpByUrl(context, url);
        if (ip == null || ip.isEmpty()) {
            return null;
        }
        Uri uri = Uri.parse(url);
        LabelUrl server = new LabelUrl();
        server.setLabel(uri.getEncodedAuthority());
        // The stored IP replaces the whole authority, so a port in the original URL is dropped
        // unless the stored value includes one. Scheme, path and query are kept.
        server.setUrl(uri.buildUpon().encodedAuthority(ip).build().toString());
        return server;
    }

    /**
     * The lookup key is java.net.URL's authority (host plus any port and user info), which must
     * match the url column exactly. A malformed URL, any other exception, or a missing row gives
     * null.
     */
    public static String findIpByUrl(Context context, String url) {
        String ip = null;
        try {
            URL orUrl = new URL(url);
            String hostName = orUrl.getAuthority();
            Logger.log("getTheNewURLTest  authority>>>" + hostName);
            Cursor cursor = context.getContentResolver().query(ServerColumns.uri,
                    new String[]{ServerColumns.ip}, ServerColumns.url + " = ?  ", new String[]{hostName}, "");
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                ip = cursor.getString(cursor.getColumnIndex(ServerColumns.ip));
                Logger.log("getTheNewURLTest  ip>>>" + ip);
            }
            if (cursor != null) {
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.log("getTheNewURLTest  Exception>>>" + e.toString());
            ip = null;
        }
        return ip;
    }

    public static void saveServers(Context context, JSONArray servers, int order) {
        try {
            if (servers != null && servers.length() > 0) {
                // Existing rows are cleared only when the new array has entries, so a null or
                // empty array keeps the old table. A JSONException from a non-object element stops
                // the loop and leaves the rows inserted before it.
                context.getContentResolver().delete(ServerColumns.uri, null, null);
                for (int i = 0; i < servers.length(); i++) {
                    JSONObject json = servers.getJSONObject(i);
                    ContentValues values = new ContentValues();
                    // optString stores missing keys as empty strings, and an empty ip makes
                    // queryServer return null.
                    values.put(ServerColumns.ip, json.optString("ip"));
                    values.put(ServerColumns.url, json.optString("url"));
                    values.put(ServerColumns.index, order);
                    context.getContentResolver().insert(ServerColumns.uri, values);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static LabelUrl getServer(Context context, String url) {
        // Same as queryServer with autoChange set to true.
        return queryServer(context, url, true);
    }
}
