/*
 * Builds the app's SQLite schema in numbered steps that each create tables. onCreate runs
 * onUpgrade from 0 to 5. onUpgrade applies every version step after the old version, up to and
 * including the new one, in order through upgradeToVersion. No step alters or drops a table, so an
 * upgrade only adds new tables next to the existing ones. Column names come from the
 * ContentProvider contract classes, and the table names are written inline.
 */
package com.cyleto.instagramdownloader.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.cyleto.instagramdownloader.ContentProvider.MediaColumns;
import com.cyleto.instagramdownloader.ContentProvider.FollowUserColumns;
import com.cyleto.instagramdownloader.ContentProvider.FollowInfoColumns;
import com.cyleto.instagramdownloader.ContentProvider.ServerColumns;
import com.cyleto.instagramdownloader.ContentProvider.InserContract;
import com.cyleto.instagramdownloader.ContentProvider.SearchHistoryContract;
import com.cyleto.instagramdownloader.ContentProvider.PrintGroupColumns;
import com.cyleto.instagramdownloader.ContentProvider.PrintImageColumns;
import com.cyleto.instagramdownloader.ContentProvider.GroupColumns;

public class DatabaseHelper extends SQLiteOpenHelper {

    /**
     * The version passed here decides when SQLiteOpenHelper calls onUpgrade, but onCreate always
     * builds every step through 5 whatever version is given.
     */
    public DatabaseHelper(Context context, String name,
                          SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // A fresh database runs every schema step from version 1 to 5
        onUpgrade(db, 0, 5);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldV, int newV) {
        // Old version 2 and new version 5 run steps 3, 4 and 5; when oldV is not below newV the
        // loop does nothing.
        for (int v = oldV + 1; v <= newV; v++) {
            upgradeToVersion(db, v);
        }
    }

    private void upgradeToVersion(SQLiteDatabase db, int version) {
        // Each case creates only the tables new to that version, so a database at any version
        // holds the tables of all the steps up to it.
        switch (version) {

            case 1:
                createMyInsertTable(db);
                break;
            case 2:
                createSearchHisTable(db);
                break;
            case 3:
                createMyHostsTable(db);
                break;
            case 4:
                createFollowGroupTable(db);
                createFollowOfGroupTable(db);
                createFollowUserInfoTable(db);
                createDownloadingTable(db);
                break;
            case 5:
                createSelfMallMainTable(db);
                createSelfMallSubTable(db);
                break;
            // Any step outside 1 to 5 aborts the upgrade with an exception, so a higher version
            // needs a new case here.
            default:
                throw new IllegalStateException("Don't know how to upgrade to " + version);
        }
    }

    /**
     * In SQLite, int(11) gives INTEGER affinity and varchar(n) gives TEXT affinity; the lengths
     * are not enforced.
     */
    private void createMyInsertTable(SQLiteDatabase db) {
        db.execSQL("create table myInser(" + InserContract.COLUMN_ID + " integer primary key autoincrement, "
                + InserContract.COLUMN_USER_ID + "  int(11) DEFAULT NULL ," + InserContract.COLUMN_USER_NAME + " varchar(100) DEFAULT NULL,"
                + InserContract.COLUMN_FULL_NAME + " varchar(255) DEFAULT NULL," + InserContract.COLUMN_AVATAR_URL + " varchar(255) DEFAULT NULL,"
                + InserContract.COLUMN_FOLLOWS + " int(11) DEFAULT NULL," + InserContract.COLUMN_FOLLOWED_BY + " int(11) DEFAULT NULL," + InserContract.COLUMN_MEDIA_COUNT
                + " int(11) DEFAULT NULL," + InserContract.COLUMN_LAST_POST_TIME + " varchar(100) DEFAULT NULL," + InserContract.COLUMN_AUTHOR
                + "  varchar(100) DEFAULT NULL);");
    }

    /**
     * Search keywords, each with an integer type and time, keyed by an autoincrement id.
     */
    private void createSearchHisTable(SQLiteDatabase db) {
        db.execSQL("create table searchHis(" + SearchHistoryContract.AUTO_ID
                + " integer primary key autoincrement, " + SearchHistoryContract.TYPE + "  int(11) DEFAULT NULL ,"
                + SearchHistoryContract.KEYWORD + " varchar(100) DEFAULT NULL,"
                + SearchHistoryContract.TIME + "  int(11) DEFAULT NULL);");
    }


    /**
     * Stores url and ip pairs with an integer index column.
     */
    private void createMyHostsTable(SQLiteDatabase db) {

        db.execSQL("create table myHosts(" + ServerColumns.ID
                + " integer primary key autoincrement, " + ServerColumns.url + "  varchar(50) DEFAULT NULL,"
                + ServerColumns.ip + " varchar(100) DEFAULT NULL,"
                + ServerColumns.index + "  int(11) DEFAULT NULL);");
    }

    /**
     * Groups with a name and an integer order column, created in step 4 with the three tables that
     * follow.
     */
    private void createFollowGroupTable(SQLiteDatabase db) {

        db.execSQL("create table followGroup(" + GroupColumns.id
                + " integer primary key autoincrement, " + GroupColumns.name + "  varchar(50) DEFAULT NULL,"
                + GroupColumns.order + " int(11) DEFAULT NULL);");
    }
    /**
     * Links a user key to a group id through a plain integer column; no foreign key constraint is
     * declared.
     */
    private void createFollowOfGroupTable(SQLiteDatabase db) {

        db.execSQL("create table followOfGroup(" + FollowUserColumns.id
                + " integer primary key autoincrement, " + FollowUserColumns.userKey + "  varchar(50) DEFAULT NULL,"
                + FollowUserColumns.groupId + " int(11) DEFAULT NULL);");
    }
    /**
     * Per-user details keyed by userKey; the private, verified and followed flags are stored as
     * integers.
     */
    private void createFollowUserInfoTable(SQLiteDatabase db) {

        db.execSQL("create table followUserInfo(" + FollowInfoColumns.id
                + " integer primary key autoincrement, " + FollowInfoColumns.userKey + "  varchar(50) DEFAULT NULL,"
                + FollowInfoColumns.fullName + "  varchar(150) DEFAULT NULL," + FollowInfoColumns.username + "  varchar(50) DEFAULT NULL,"
                + FollowInfoColumns.biography + "  varchar(50) DEFAULT NULL," + FollowInfoColumns.privateAccount + "  int(11) DEFAULT NULL,"
                + FollowInfoColumns.verified + "   int(11) DEFAULT NULL," + FollowInfoColumns.followed + "   int(11) DEFAULT NULL);");
    }

    /**
     * Media records for downloads, with the width, height, counts and video flags as integer
     * columns.
     */
    private void createDownloadingTable(SQLiteDatabase db) {

        // DATE and RELATIVE_TIME are text columns here, so ordering by them compares strings.
        db.execSQL("create table downloadingMediaInfo(" + MediaColumns.ID
                + " integer primary key autoincrement, " + MediaColumns.CODE + "  varchar(50) DEFAULT NULL,"
                + MediaColumns.DISPLAY_URL + "  varchar(150) DEFAULT NULL," + MediaColumns.OWNER_ID + "  varchar(50) DEFAULT NULL,"
                + MediaColumns.OWNER_NAME + "  varchar(50) DEFAULT NULL," + MediaColumns.OWNER_INS_USER_NAME + "  varchar(50) DEFAULT NULL,"
                + MediaColumns.TITLE + "  varchar(50) DEFAULT NULL," + MediaColumns.CAPTION + "  varchar(50) DEFAULT NULL,"
                + MediaColumns.DATE + "  varchar(50) DEFAULT NULL," + MediaColumns.RELATIVE_TIME + "  varchar(50) DEFAULT NULL,"
                + MediaColumns.VIDEO_URL + "  varchar(50) DEFAULT NULL," + MediaColumns.THUMBNAIL_SRC + "  varchar(50) DEFAULT NULL,"
                + MediaColumns.WIDTH + "  int(11) DEFAULT NULL,"
                + MediaColumns.HEIGHT + "  int(11) DEFAULT NULL," + MediaColumns.COMMENTS_COUNT + "  int(11) DEFAULT NULL,"
                + MediaColumns.LIKES_COUNT + "  int(11) DEFAULT NULL," + MediaColumns.IS_VIDEO + "  int(11) DEFAULT NULL,"
                + MediaColumns.IS_TG + "   int(11) DEFAULT NULL);");
    }

    /**
     * Image groups created in step 5; the times and the order and express numbers are text, and
     * the count and status are integers.
     */
    private void createSelfMallMainTable(SQLiteDatabase db) {

        db.execSQL("create table self_mall_imge_list_main(" + PrintGroupColumns.ID
                + " integer primary key autoincrement, " + PrintGroupColumns.CODE + "  varchar(50) DEFAULT NULL,"
                + PrintGroupColumns.ADD_TIME + "  varchar(50) DEFAULT NULL," + PrintGroupColumns.IMAGE_COUNT + "  int(11) DEFAULT NULL,"
                + PrintGroupColumns.STATUS + "  int(11) DEFAULT NULL,"
                + PrintGroupColumns.SHOP_ORDER + "  varchar(150) DEFAULT NULL," + PrintGroupColumns.BUY_TIME + "  varchar(50) DEFAULT NULL,"
                + PrintGroupColumns.EXPRESS_NO + "  varchar(50) DEFAULT NULL," + PrintGroupColumns.SEND_TIME + "  varchar(50) DEFAULT NULL);");
    }

    /**
     * Images of a group; GROUP_ID is a plain integer column with no foreign key to the main
     * table's ID.
     */
    private void createSelfMallSubTable(SQLiteDatabase db) {

        db.execSQL("create table self_mall_imge_list_sub(" + PrintImageColumns.ID
                + " integer primary key autoincrement, " + PrintImageColumns.GROUP_ID + "  int(11) DEFAULT NULL,"
                + PrintImageColumns.MEDIA_CODE + "  varchar(50) DEFAULT NULL," + PrintImageColumns.MEDIA_URL + "  varchar(255) DEFAULT NULL,"
                + PrintImageColumns.WIDTH + "  int(11) DEFAULT NULL," + PrintImageColumns.HEIGHT + "  int(11) DEFAULT NULL);");
    }
}
