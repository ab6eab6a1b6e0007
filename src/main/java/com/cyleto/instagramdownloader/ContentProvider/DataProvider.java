/*
 * Routes content URIs to tables in one SQLite database. A static UriMatcher gives each table name
 * in TABLES its array index as a match code, and gives the join path the next code. Each operation
 * resolves its table through table() and then calls the matching SQLiteDatabase method on the
 * helper. The helper is created in onCreate, which Android runs before any query or write. Each
 * write then notifies observers on the URI it was made on.
 */
package com.cyleto.instagramdownloader.ContentProvider;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;

import com.cyleto.instagramdownloader.database.DatabaseHelper;

/**
 * The app's content provider over the database insZG. Each contract's URI names its table, and
 * FollowInfoColumns.joinUri reads followed users with their group. Every write notifies the URI it
 * was made on.
 */
public class DataProvider extends android.content.ContentProvider {
    public static final String AUTHORITY = "com.cyleto.instagramdownloader.provider";
    private static final String DATABASE_NAME = "insZG";

    /**
     * The array order fixes the match codes: myInser is 0 and self_mall_imge_list_sub is 8.
     * Inserting a name in the middle shifts the codes of every later table.
     */
    private static final String[] TABLES = {"myInser", "searchHis", "myHosts", "followGroup", "followOfGroup",
            "followUserInfo", "downloadingMediaInfo", "self_mall_imge_list_main", "self_mall_imge_list_sub"};
    /**
     * This string is passed where a table name goes, so it becomes the FROM clause. It is an inner
     * join, so a user with no followOfGroup row is left out, and a user in two groups comes back
     * as two rows.
     */
    private static final String JOIN = "followUserInfo JOIN followOfGroup ON followUserInfo." + FollowInfoColumns.userKey
            + " = followOfGroup." + FollowUserColumns.userKey + " JOIN followGroup ON followOfGroup." + FollowUserColumns.groupId
            + " = followGroup." + GroupColumns.id;
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        for (int i = 0; i < TABLES.length; i++) {
            MATCHER.addURI(AUTHORITY, TABLES[i], i);
        }
        // The join path takes code TABLES.length, which is 9 here. That code can never clash with
        // a table index.
        MATCHER.addURI(AUTHORITY, "followUserInfo/join", TABLES.length);
    }

    private DatabaseHelper helper;

    @Override
    public boolean onCreate() {
        // Version 5 is handed to DatabaseHelper, which decides what a version change does.
        helper = new DatabaseHelper(getContext(), DATABASE_NAME, null, 5);
        // Every write goes straight into the database file, which DatabaseBackupTask copies.
        helper.setWriteAheadLoggingEnabled(false);
        return true;
    }

    private static String table(Uri uri) {
        int match = MATCHER.match(uri);
        // UriMatcher.NO_MATCH is -1, so any path not registered above ends here.
        if (match < 0) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        return match < TABLES.length ? TABLES[match] : JOIN;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor cursor = helper.getReadableDatabase().query(table(uri), projection, selection, selectionArgs,
                null, null, sortOrder);
        // The cursor watches the URI it was queried with, so a notifyChange on that URI tells the
        // cursor's users to reload.
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // If the insert fails, SQLiteDatabase.insert returns -1 and the returned URI ends in -1.
        // The change is announced either way.
        long id = helper.getWritableDatabase().insert(table(uri), null, values);
        getContext().getContentResolver().notifyChange(uri, null);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // A null selection deletes every row of the table, and the count of rows deleted is
        // returned.
        int count = helper.getWritableDatabase().delete(table(uri), selection, selectionArgs);
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int count = helper.getWritableDatabase().update(table(uri), values, selection, selectionArgs);
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }
}
