package com.cyleto.instagramdownloader.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.cyleto.instagramdownloader.ContentProvider.DownloadingColumns;
import com.cyleto.instagramdownloader.ContentProvider.FollowUserColumns;
import com.cyleto.instagramdownloader.ContentProvider.FollowInfoColumns;
import com.cyleto.instagramdownloader.ContentProvider.ServerColumns;
import com.cyleto.instagramdownloader.ContentProvider.InserContract;
import com.cyleto.instagramdownloader.ContentProvider.SearchHistoryContract;
import com.cyleto.instagramdownloader.ContentProvider.PrintGroupColumns;
import com.cyleto.instagramdownloader.ContentProvider.PrintImageColumns;
import com.cyleto.instagramdownloader.ContentProvider.GroupColumns;

/**
 * The schema is built by numbered steps. A database at version N has run steps 1 to N, each
 * exactly once.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    public DatabaseHelper(Context context, String name,
                          SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    /**
     * The 5 here must equal the highest case in upgradeToVersion. After onCreate the helper
     * records the constructor's version, whatever steps actually ran.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // A fresh database runs every schema step from version 1 to 5
        onUpgrade(db, 0, 5);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldV, int newV) {
        // Steps run in ascending order, so going from 2 to 5 runs steps 3, 4 and 5. The helper
        // only calls this with oldV below newV.
        for (int v = oldV + 1; v <= newV; v++) {
            upgradeToVersion(db, v);
        }
    }

    private void upgradeToVersion(SQLiteDatabase db, int version) {
        // A released case must not change, since installed databases already ran it. New schema
        // goes in a new case. Versions above 5 throw here.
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
            // Version 4 adds four tables together. The helper runs the upgrade inside a
            // transaction, so a failure leaves none of them.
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
            default:
                throw new IllegalStateException("Don't know how to upgrade to " + version);
        }
    }

    /**
     * Plain "create table" fails if the table already exists, which is why each step must run only
     * once. SQLite does not enforce the lengths in int(11) or varchar(255).
     */
    private void createMyInsertTable(SQLiteDatabase db) {
        db.execSQL("create table myInser(" + InserContract.ID + " integer primary key autoincrement, "
                + InserContract.OWNER_ID + "  int(11) DEFAULT NULL ," + InserContract.CREATE_TIME + " varchar(100) DEFAULT NULL,"
                + InserContract.MEDIA_URL + " varchar(255) DEFAULT NULL," + InserContract.MEDIA_PATH + " varchar(255) DEFAULT NULL,"
                + InserContract.MEDIA_TYPE + " int(11) DEFAULT NULL," + InserContract.WIDTH + " int(11) DEFAULT NULL," + InserContract.HEIGHT
                + " int(11) DEFAULT NULL," + InserContract.USER_NAME + " varchar(100) DEFAULT NULL," + InserContract.REMARK
                + "  varchar(100) DEFAULT NULL);");
    }

    private void createSearchHisTable(SQLiteDatabase db) {
        db.execSQL("create table searchHis(" + SearchHistoryContract.ID
                + " integer primary key autoincrement, " + SearchHistoryContract.SEARCH_TYPE + "  int(11) DEFAULT NULL ,"
                + SearchHistoryContract.KEYWORD + " varchar(100) DEFAULT NULL,"
                + SearchHistoryContract.SEARCH_TIME + "  int(11) DEFAULT NULL);");
    }


    private void createMyHostsTable(SQLiteDatabase db) {

        db.execSQL("create table myHosts(" + ServerColumns.ID
                + " integer primary key autoincrement, " + ServerColumns.NAME + "  varchar(50) DEFAULT NULL,"
                + ServerColumns.ADDRESS + " varchar(100) DEFAULT NULL,"
                + ServerColumns.STATUS + "  int(11) DEFAULT NULL);");
    }

    private void createFollowGroupTable(SQLiteDatabase db) {

        db.execSQL("create table followGroup(" + GroupColumns.ID
                + " integer primary key autoincrement, " + GroupColumns.NAME + "  varchar(50) DEFAULT NULL,"
                + GroupColumns.SORT_ORDER + " int(11) DEFAULT NULL);");
    }
    private void createFollowOfGroupTable(SQLiteDatabase db) {

        db.execSQL("create table followOfGroup(" + FollowUserColumns.ID
                + " integer primary key autoincrement, " + FollowUserColumns.USER_ID + "  varchar(50) DEFAULT NULL,"
                + FollowUserColumns.GROUP_ID + " int(11) DEFAULT NULL);");
    }
    private void createFollowUserInfoTable(SQLiteDatabase db) {

        db.execSQL("create table followUserInfo(" + FollowInfoColumns.ID
                + " integer primary key autoincrement, " + FollowInfoColumns.USER_ID + "  varchar(50) DEFAULT NULL,"
                + FollowInfoColumns.PROFILE_PIC_URL + "  varchar(150) DEFAULT NULL," + FollowInfoColumns.USER_NAME + "  varchar(50) DEFAULT NULL,"
                + FollowInfoColumns.FULL_NAME + "  varchar(50) DEFAULT NULL," + FollowInfoColumns.IS_PRIVATE + "  int(11) DEFAULT NULL,"
                + FollowInfoColumns.IS_VERIFIED + "   int(11) DEFAULT NULL," + FollowInfoColumns.FOLLOW_TIME + "   int(11) DEFAULT NULL);");
    }

    private void createDownloadingTable(SQLiteDatabase db) {

        // Start, end and download times are text columns here, so ordering by them compares
        // strings, unlike the integer FOLLOW_TIME.
        db.execSQL("create table downloadingMediaInfo(" + DownloadingColumns.ID
                + " integer primary key autoincrement, " + DownloadingColumns.MEDIA_NAME + "  varchar(50) DEFAULT NULL,"
                + DownloadingColumns.DOWN_URL + "  varchar(150) DEFAULT NULL," + DownloadingColumns.SAVE_PATH + "  varchar(50) DEFAULT NULL,"
                + DownloadingColumns.PROFILE_NAME + "  varchar(50) DEFAULT NULL," + DownloadingColumns.SHORT_CODE + "  varchar(50) DEFAULT NULL,"
                + DownloadingColumns.FILE_TYPE + "  varchar(50) DEFAULT NULL," + DownloadingColumns.MEDIA_ID + "  varchar(50) DEFAULT NULL,"
                + DownloadingColumns.START_TIME + "  varchar(50) DEFAULT NULL," + DownloadingColumns.END_TIME + "  varchar(50) DEFAULT NULL,"
                + DownloadingColumns.DOWNLOAD_TIME + "  varchar(50) DEFAULT NULL," + DownloadingColumns.ORDER_NO + "  varchar(50) DEFAULT NULL,"
                + DownloadingColumns.THUMB_URL + "  varchar(50) DEFAULT NULL," + DownloadingColumns.IS_FAVORITE + "  int(11) DEFAULT NULL,"
                + DownloadingColumns.IS_AUTO_TAG + "  int(11) DEFAULT NULL," + DownloadingColumns.IS_FRIEND + "  int(11) DEFAULT NULL,"
                + DownloadingColumns.EXTEND_FROM + "  int(11) DEFAULT NULL," + DownloadingColumns.STATE_UPDATE + "  int(11) DEFAULT NULL,"
                + DownloadingColumns.STATE_DOWN + "   int(11) DEFAULT NULL);");
    }

    private void createSelfMallMainTable(SQLiteDatabase db) {

        db.execSQL("create table self_mall_imge_list_main(" + PrintGroupColumns.ID
                + " integer primary key autoincrement, " + PrintGroupColumns.GROUP_NAME + "  varchar(50) DEFAULT NULL,"
                + PrintGroupColumns.CREATE_TIME + "  varchar(50) DEFAULT NULL," + PrintGroupColumns.IMAGE_COUNT + "  int(11) DEFAULT NULL,"
                + PrintGroupColumns.PRINT_STATE + "  int(11) DEFAULT NULL,"
                + PrintGroupColumns.COVER_PATH + "  varchar(150) DEFAULT NULL," + PrintGroupColumns.PRINT_SIZE + "  varchar(50) DEFAULT NULL,"
                + PrintGroupColumns.PAPER_TYPE + "  varchar(50) DEFAULT NULL," + PrintGroupColumns.ORDER_NO + "  varchar(50) DEFAULT NULL);");
    }

    private void createSelfMallSubTable(SQLiteDatabase db) {

        // No foreign key is declared, so nothing in the schema ties GROUP_ID to another table's
        // rows or deletes them together.
        db.execSQL("create table self_mall_imge_list_sub(" + PrintImageColumns.ID
                + " integer primary key autoincrement, " + PrintImageColumns.GROUP_ID + "  int(11) DEFAULT NULL,"
                + PrintImageColumns.IMAGE_NAME + "  varchar(50) DEFAULT NULL," + PrintImageColumns.IMAGE_PATH + "  varchar(255) DEFAULT NULL,"
                + PrintImageColumns.PRINT_COUNT + "  int(11) DEFAULT NULL," + PrintImageColumns.SORT_ORDER + "  int(11) DEFAULT NULL);");
    }
}
