/*
 * Checks the local database through the same paths the screens use. These are the content resolver
 * with change notifications for saved users and search history, the static DAO helpers for groups,
 * download records, print groups and server hosts, backup and restore to external storage, and the
 * schema upgrade. Tests insert or save data through one path and read it back through another, so
 * each test checks both the write and the read mapping. Several tests assume their tables start
 * empty.
 */
package com.cyleto.instagramdownloader.control;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.view.View;

import com.cyleto.instagramdownloader.ContentProvider.InserContract;
import com.cyleto.instagramdownloader.ContentProvider.SearchHistoryContract;
import com.cyleto.instagramdownloader.R;
import com.cyleto.instagramdownloader.activity.MyPrintDetailListActivity;
import com.cyleto.instagramdownloader.database.DatabaseHelper;
import com.cyleto.instagramdownloader.models.AccountInfo;
import com.cyleto.instagramdownloader.models.CountedLabel;
import com.cyleto.instagramdownloader.models.DownloadState;
import com.cyleto.instagramdownloader.models.LabelUrl;
import com.cyleto.instagramdownloader.models.MediaInfo;
import com.cyleto.instagramdownloader.models.MediaInfoItem;
import com.cyleto.instagramdownloader.models.MediaMetadata;
import com.cyleto.instagramdownloader.models.MediaRecord;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The local database as the app reaches it: the provider registered in the manifest, over
 * DatabaseHelper's schema, through the DAO classes and the contract constants the screens use.
 */
@RunWith(RobolectricTestRunner.class)
public class LocalDatabaseTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final ContentResolver resolver = context.getContentResolver();

    /**
     * Counts matching rows and closes the cursor; a null selection counts every row.
     */
    private int count(android.net.Uri uri, String selection, String... args) {
        try (Cursor c = resolver.query(uri, null, selection, args, null)) {
            return c.getCount();
        }
    }

    @Test
    public void idolIsSavedRefreshedFromTheFeedAndRemoved() throws Exception {
        final List<Boolean> changes = new ArrayList<>();
        // Subscribed with descendants set, so notifications on sub-URIs also count; idleMainLooper
        // below runs anything posted to the main looper before the check.
        resolver.registerContentObserver(InserContract.CONTENT_URI, true, new ContentObserver(null) {
            @Override
            public void onChange(boolean selfChange) {
                changes.add(selfChange);
            }
        });
        // As SearchInserAdapter's add button stores a search result.
        ContentValues cv = new ContentValues();
        // User id 12 is the key the feed answer below matches on.
        cv.put(InserContract.COLUMN_USER_ID, 12);
        cv.put(InserContract.COLUMN_USER_NAME, "lily_travel");
        cv.put(InserContract.COLUMN_FULL_NAME, "Lily");
        cv.put(InserContract.COLUMN_AVATAR_URL, "http://a.example/lily.jpg");
        cv.put(InserContract.COLUMN_FOLLOWED_BY, 100);
        resolver.insert(InserContract.CONTENT_URI, cv);
        ShadowLooper.idleMainLooper();
        assertFalse(changes.isEmpty());

        // The my-insers feed answer refreshes the saved row, matched by wpUserID.
        MediaStoreResponseHandler handler = new MediaStoreResponseHandler(context);
        // A feed answer with no posts and one inserInfo entry for wpUserID 12, so only the saved
        // row's name, avatar, counts and last post time change.
        handler.processResult("{\"code\":\"200\",\"data\":{\"nodes\":[],\"inserInfo\":[{\"wpUserID\":12,"
                + "\"insUserName\":\"lily_travel\",\"insNickName\":\"Lily T\",\"avaterURL\":\"http://a.example/l2.jpg\","
                + "\"follows\":5,\"followed_by\":120,\"mediaCount\":9,\"lastPostTime\":\"1500000000\"}]}}");
        try (Cursor c = resolver.query(InserContract.CONTENT_URI, null, null, null, InserContract.SORT_ORDER)) {
            // Exactly one row should exist, now carrying the new name "Lily T", followers 120 and
            // media count 9.
            assertTrue(c.moveToFirst());
            assertEquals(12, c.getInt(c.getColumnIndex(InserContract.COLUMN_USER_ID)));
            assertEquals("Lily T", c.getString(c.getColumnIndex(InserContract.COLUMN_FULL_NAME)));
            assertEquals(120, c.getInt(c.getColumnIndex(InserContract.COLUMN_FOLLOWED_BY)));
            assertEquals(9, c.getInt(c.getColumnIndex(InserContract.COLUMN_MEDIA_COUNT)));
        }

        // The remove button deletes by the user id, bound as a string.
        changes.clear();
        // The id goes through the "?" placeholder as the string "12".
        resolver.delete(InserContract.CONTENT_URI, InserContract.COLUMN_USER_ID + " = ?  ", new String[]{"12"});
        ShadowLooper.idleMainLooper();
        assertFalse(changes.isEmpty());
        // The observer fired again and the table is now empty.
        assertEquals(0, count(InserContract.CONTENT_URI, null));
    }

    @Test
    public void searchHistoryIsSavedUpdatedAndCleared() {
        ContentValues values = new ContentValues();
        values.put(SearchHistoryContract.KEYWORD, "cat");
        // The type is stored as an int, and the read-back below compares it with getInt.
        values.put(SearchHistoryContract.TYPE, SearchHistoryContract.TYPE_TAG);
        values.put(SearchHistoryContract.TIME, 1000L);
        resolver.insert(SearchHistoryContract.CONTENT_URI, values);
        values.put(SearchHistoryContract.KEYWORD, "amy");
        values.put(SearchHistoryContract.TYPE, SearchHistoryContract.TYPE_USER);
        values.put(SearchHistoryContract.TIME, 2000L);
        resolver.insert(SearchHistoryContract.CONTENT_URI, values);

        int id;
        // Looks up the auto id of the "cat" tag row by keyword and type; the sort order is an
        // empty string.
        try (Cursor c = resolver.query(SearchHistoryContract.CONTENT_URI, new String[]{SearchHistoryContract.AUTO_ID},
                SearchHistoryContract.KEYWORD + " = ?  AND " + SearchHistoryContract.TYPE + " = ?  ",
                new String[]{"cat", SearchHistoryContract.TYPE_TAG + ""}, "")) {
            assertTrue(c.moveToFirst());
            id = c.getInt(c.getColumnIndex(SearchHistoryContract.AUTO_ID));
        }
        ContentValues time = new ContentValues();
        // 3000000000000 is above 2000, so "cat" moves to the top in descending time order; the
        // value is beyond int range, so it goes in as a long.
        time.put(SearchHistoryContract.TIME, 3000000000000L);
        // update returns the number of changed rows, which must be exactly 1 for a single auto id.
        assertEquals(1, resolver.update(SearchHistoryContract.CONTENT_URI, time, SearchHistoryContract.AUTO_ID + " = ? ",
                new String[]{id + ""}));
        try (Cursor c = resolver.query(SearchHistoryContract.CONTENT_URI, null, null, null, SearchHistoryContract.TIME + " DESC")) {
            assertTrue(c.moveToFirst());
            assertEquals("cat", c.getString(c.getColumnIndex(SearchHistoryContract.KEYWORD)));
            assertEquals(SearchHistoryContract.TYPE_TAG, c.getInt(c.getColumnIndex(SearchHistoryContract.TYPE)));
        }

        // A null selection clears the whole history.
        resolver.delete(SearchHistoryContract.CONTENT_URI, null, null);
        assertEquals(0, count(SearchHistoryContract.CONTENT_URI, null));
    }

    private static AccountInfo user(String id, String name) {
        AccountInfo user = new AccountInfo();
        user.setUserId(id);
        user.setUsername(name);
        // followRequested is set so the test can check that the flag survives storage.
        user.setFollowRequested(true);
        return user;
    }

    @Test
    public void userIsPutInAGroupMovedAndTakenOut() {
        DownloadState friends = GroupDao.addGroup(context, "friends");
        DownloadState work = GroupDao.addGroup(context, "work");
        // Group ids are consecutive in creation order: if friends is n, work is n + 1.
        assertEquals(friends.getId() + 1, work.getId());
        List<DownloadState> groups = new ArrayList<>();
        GroupDao.loadGroups(context, groups);
        // loadGroups fills the caller's list; work is expected second, after friends.
        assertEquals("work", groups.get(1).getName());

        HashMap<String, AccountInfo> selected = new HashMap<>();
        selected.put("101", user("101", "amy"));
        // The map is keyed by user id, and every user in it is saved into the given group.
        GroupDao.saveFollowUsersToGroup(context, selected, friends.getId());
        List<AccountInfo> members = new ArrayList<>();
        GroupDao.loadFollowUsersInGroup(context, friends.getId(), members);
        assertEquals(1, members.size());
        assertEquals("amy", members.get(0).getUsername());
        assertEquals("101", members.get(0).getUserId());
        assertTrue(members.get(0).isFollowRequested());
        assertEquals("friends", GroupDao.getGroupNameOfUser(context, "101"));

        // Saving into a second group moves the user instead of adding a second membership, so the
        // name lookup now reports work.
        GroupDao.saveFollowUsersToGroup(context, selected, work.getId());
        assertEquals("work", GroupDao.getGroupNameOfUser(context, "101"));

        // INVALID_VALUE takes the user out of every group; the name lookup then falls back to its
        // ungrouped label.
        GroupDao.saveFollowUsersToGroup(context, selected, DownloadState.INVALID_VALUE);
        assertFalse(GroupDao.hasFollowUser(context, "101"));
        assertEquals("未分组", GroupDao.getGroupNameOfUser(context, "101"));
    }

    @Test
    public void downloadRecordIsQueuedAndDeleted() {
        MediaInfo post = new MediaInfo();
        post.setOwnerId("7");
        post.setUserName("amy");
        MediaInfoItem item = new MediaInfoItem();
        item.setShortcode("BAaaa001");
        item.setDisplayUrl("http://a.example/p.jpg");
        item.setIsVideo(0);
        item.setWidth(640);
        post.setItems(Collections.singletonList(item));
        // A record is stored per child item, keyed by that item's shortcode.
        MediaDatabase.insertMedia(context, 0, post);

        List<MediaRecord> records = new ArrayList<>();
        List<String> codes = new ArrayList<>();
        // loadMedia fills two parallel lists, the records and their shortcodes.
        MediaDatabase.loadMedia(context, records, codes);
        assertEquals(Collections.singletonList("BAaaa001"), codes);
        // A freshly queued record carries this title, and the stored post keeps its owner name and
        // item width.
        assertEquals("下载失败", records.get(0).getTitle());
        assertEquals("amy", records.get(0).getMedia().getUserName());
        assertEquals(640, records.get(0).getMedia().getItems().get(0).getWidth());

        // Deleting by shortcode removes the record, so a reload finds nothing.
        MediaDatabase.deleteMedia(context, "BAaaa001");
        records.clear();
        codes.clear();
        MediaDatabase.loadMedia(context, records, codes);
        assertTrue(records.isEmpty());
    }

    /**
     * Each flag makes one child: shortcode code_i, flag 1 for video and 0 for image; for example,
     * post("A", 0, 1) gives image A_0 and video A_1.
     */
    private static MediaInfo post(String code, int... videoFlags) {
        MediaInfo post = new MediaInfo();
        post.setCode(code);
        List<MediaInfoItem> items = new ArrayList<>();
        for (int i = 0; i < videoFlags.length; i++) {
            MediaInfoItem item = new MediaInfoItem();
            item.setShortcode(code + "_" + i);
            item.setDisplayUrl("http://a.example/" + code + "_" + i + ".jpg");
            item.setIsVideo(videoFlags[i]);
            items.add(item);
        }
        post.setItems(items);
        return post;
    }

    @Test
    public void printGroupIsMadeFromThePendingImagesAndDeleted() {
        // A real activity is needed for the dialogs and the anchor view.
        MyPrintDetailListActivity activity = Robolectric.buildActivity(MyPrintDetailListActivity.class).setup().get();
        View anchor = activity.findViewById(R.id.recyclerView);
        HashMap<String, MediaInfo> selected = new HashMap<>();
        selected.put("a", post("A", 0, 1));
        selected.put("b", post("B", 0));
        final int[] confirmed = {0};
        PrintHelper.Callback callback = new PrintHelper.Callback() {
            @Override
            public void onConfirm() {
                confirmed[0]++;
            }
        };
        // No print group yet: the photos (not the video) go straight to the pending list.
        PrintHelper.printSelectedImages(activity, 2, selected, anchor, callback);
        // Printing the same selection twice confirms twice, but the pending list still holds only
        // the two photos A_0 and B_0, not four.
        PrintHelper.printSelectedImages(activity, 2, selected, anchor, callback);
        assertEquals(2, confirmed[0]);
        List<MediaInfo> pending = new ArrayList<>();
        HashMap<String, MediaInfo> pendingSelection = new HashMap<>();
        // Group id -1 loads the pending list and fills the selection map alongside it.
        PrintHelper.loadMediaInfos(activity, pending, -1, pendingSelection);
        assertEquals(2, pending.size());
        assertEquals(2, pendingSelection.size());

        PrintHelper.savePrintGroup(activity, "P001", 1, pendingSelection);
        List<MediaMetadata> groups = new ArrayList<>();
        // The pending list comes first (media type 0) and the saved group P001 second; that
        // group's width carries the id passed to loadPrintInfo.
        PrintHelper.loadPrintGroups(activity, groups);
        assertEquals(2, groups.size());
        assertEquals(0, groups.get(0).getMediaType());
        assertEquals("P001", groups.get(1).getUrl());
        CountedLabel info = PrintHelper.loadPrintInfo(activity, groups.get(1).getWidth());
        assertEquals("P001", info.getLabel());
        assertEquals(1, info.getCount());
        // Each group code is followed by "##", so one group gives "P001##".
        assertEquals("P001##", PrintHelper.getGroupCodes(activity));

        // Only shows a confirmation dialog; the deletion and the third onConfirm happen when its
        // positive button is clicked.
        PrintHelper.confirmDeletePrintGroup(activity, "P001", groups.get(1).getWidth(), 2, callback);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(3, confirmed[0]);
        // With the group deleted, no codes remain.
        assertEquals("", PrintHelper.getGroupCodes(activity));
    }

    @Test
    public void hostsAreSavedAndUrlsPointedAtTheirIp() throws Exception {
        // Stores the host-to-ip list and records 3 as the current server index.
        ServerDao.saveServers(context, new JSONArray("[{\"ip\":\"127.0.0.1:8080\",\"url\":\"img.example\"}]"), 3);
        assertEquals(3, ServerDao.getCurrentServerIndex(context));
        // A url whose host is listed gets that ip and port in its place, keeping the path and
        // query; the label is the original host.
        LabelUrl server = ServerDao.getServer(context, "http://img.example/p/a.jpg?x=1");
        assertEquals("http://127.0.0.1:8080/p/a.jpg?x=1", server.getUrl());
        assertEquals("img.example", server.getLabel());
        // A host not in the list gives null.
        assertNull(ServerDao.getServer(context, "http://other.example/a.jpg"));
    }

    @Test
    public void databaseIsBackedUpAndRestored() {
        final List<Boolean> restored = new ArrayList<>();
        // A plain activity is enough to host the task.
        DatabaseBackupTask task = new DatabaseBackupTask(Robolectric.buildActivity(Activity.class).get());
        task.setRestoreCallback(new DatabaseBackupTask.RestoreCallback() {
            @Override
            public void onRestoreSuccess() {
                restored.add(true);
            }

            @Override
            public void onRestoreFailure() {
                restored.add(false);
            }
        });
        // Nothing backed up yet: the restore fails.
        task.executeAction("restroeDatabase");
        assertEquals(Collections.singletonList(false), restored);

        ContentValues values = new ContentValues();
        values.put(SearchHistoryContract.KEYWORD, "kept");
        resolver.insert(SearchHistoryContract.CONTENT_URI, values);
        task.executeAction("backupDatabase");
        // The backup is written to this fixed path on external storage.
        assertTrue(new File(Environment.getExternalStorageDirectory(), "insDownloader/data/insZG").exists());
        // Changing the data after the backup makes the restore visible.
        resolver.delete(SearchHistoryContract.CONTENT_URI, null, null);
        values.put(SearchHistoryContract.KEYWORD, "later");
        resolver.insert(SearchHistoryContract.CONTENT_URI, values);

        // The restore replaces the current tables with the backup, so "later" is gone and only
        // "kept" remains.
        task.executeAction("restroeDatabase");
        assertEquals(Arrays.asList(false, true), restored);
        try (Cursor c = resolver.query(SearchHistoryContract.CONTENT_URI, null, null, null, null)) {
            assertEquals(1, c.getCount());
            c.moveToFirst();
            assertEquals("kept", c.getString(c.getColumnIndex(SearchHistoryContract.KEYWORD)));
        }
    }

    @Test
    public void upgradeFromAnOldVersionAddsTheLaterTablesAndKeepsData() {
        // A database an app of version 2 made: steps 1 and 2 ran, and it records version 2.
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath("old.db"), null);
        // Upgrading from 0 to 2 runs the first two steps, which gives the version-2 schema.
        new DatabaseHelper(context, "old.db", null, 2).onUpgrade(old, 0, 2);
        // Records version 2 so that opening at version 5 runs the upgrade from 2 to 5.
        old.setVersion(2);
        // This row shows that the upgrade keeps existing data.
        old.execSQL("insert into searchHis(" + SearchHistoryContract.KEYWORD + ") values ('old')");
        old.close();
        // Opening at version 5 triggers onUpgrade from 2 to 5 on the existing file.
        SQLiteDatabase db = new DatabaseHelper(context, "old.db", null, 5).getWritableDatabase();
        assertEquals(5, db.getVersion());
        try (Cursor c = db.rawQuery("select count(*) from searchHis", null)) {
            c.moveToFirst();
            assertEquals(1, c.getInt(0));
        }
        // The later steps add two tables whose names start with self_mall.
        try (Cursor c = db.rawQuery("select name from sqlite_master where type='table' and name like 'self_mall%'", null)) {
            assertEquals(2, c.getCount());
        }
    }
}
