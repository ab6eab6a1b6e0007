/*
 * Drives the print-order screens through Robolectric and checks both the content provider's rows
 * and what the server reports, with the backend reset before each test. Provider rows whose
 * GROUP_ID is below zero form the pending list: addPending writes such rows directly and
 * pendingCount counts them. A test reaches the screens as a user would, through openTagPage and
 * pickAndPrint, or builds MyPrintListActivity, MyPrintDetailListActivity and
 * MyPrintSearchDetailListActivity from the intent the previous screen started. serverImages reads
 * an order's node count straight from the server's detail endpoint.
 */
package com.cyleto.instagramdownloader.activity;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.cyleto.instagramdownloader.ContentProvider.PrintImageColumns;
import com.cyleto.instagramdownloader.R;
import com.cyleto.instagramdownloader.Rows;
import com.cyleto.instagramdownloader.Wait;
import com.cyleto.instagramdownloader.adapter.MediaInfoAdapter;
import com.cyleto.instagramdownloader.api.AppConfig;
import com.cyleto.instagramdownloader.control.PrintHelper;
import com.cyleto.instagramdownloader.models.MediaInfo;
import com.cyleto.instagramdownloader.models.MediaInfoItem;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Print orders (issue 15) against the stand-in backend: picking photos, the pending list, an
 * order made from it, deleting, and a server order shown by its code.
 */
@RunWith(RobolectricTestRunner.class)
public class PrintOrdersTest {
    /**
     * The Robolectric application; every content resolver call and string resource in these tests
     * goes through it.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void resetBackend() throws Exception {
        // Resetting puts the server's orders back to their data set, so a count such as
        // serverImages("P1001") starts from the same value in every test and not from an earlier
        // test's additions.
        MainScreen.resetServer();
    }

    /**
     * GROUP_ID -1 is what makes the inserted row pending, since pendingCount and the list screen
     * select rows with GROUP_ID below zero; the size is fixed at 320 by 400.
     */
    private void addPending(String code) {
        ContentValues values = new ContentValues();
        values.put(PrintImageColumns.MEDIA_CODE, code);
        values.put(PrintImageColumns.GROUP_ID, -1);
        values.put(PrintImageColumns.MEDIA_URL, "http://127.0.0.1/" + code + ".jpg");
        values.put(PrintImageColumns.WIDTH, 320);
        values.put(PrintImageColumns.HEIGHT, 400);
        context.getContentResolver().insert(PrintImageColumns.CONTENT_URI, values);
    }

    private int pendingCount() {
        // The cursor is closed by try-with-resources even when getCount throws.
        try (Cursor c = context.getContentResolver().query(PrintImageColumns.CONTENT_URI, null,
                PrintImageColumns.GROUP_ID + " < 0", null, null)) {
            return c.getCount();
        }
    }

    /**
     * The view under that id must be a TextView, or the cast throws and the test fails.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * This acts on the most recently shown dialog, so it must follow directly the click that opens
     * the confirmation.
     */
    private static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    /** Picks rows of the #travel page in its select mode and taps print, as a user does. */
    private static void pickAndPrint(ViewMediaActivity tagPage, int... rows) {
        // The tag page must be fully loaded first: the wait wants exactly three posts in the
        // adapter, the #travel data set, before select mode is entered and rows are clicked.
        RecyclerView list = (RecyclerView) tagPage.findViewById(R.id.recyclerView);
        Wait.until(() -> list.getAdapter() != null && ((MediaInfoAdapter) list.getAdapter()).getItems().size() == 3);
        // Select mode is entered through the options menu; each index given is then clicked once,
        // so passing an index twice would toggle it back off.
        shadowOf(tagPage).clickMenuItem(R.id.action_select);
        for (int i : rows) {
            Rows.at(list, i).performClick();
        }
        // The print action is waited for rather than clicked at once, because its view only exists
        // after the selection has changed the menu.
        Wait.until(() -> tagPage.findViewById(R.id.action_print) != null);
        tagPage.findViewById(R.id.action_print).performClick();
    }

    private ViewMediaActivity openTagPage() {
        // loadSettings blocks until the settings answer is stored, so the tag page is built with
        // the print feature's settings already in place; type 2 with keyword travel opens the
        // #travel tag page.
        MainScreen.loadSettings(context);
        Intent intent = new Intent(context, ViewMediaActivity.class).putExtra("type", 2).putExtra("keyword", "travel");
        return Robolectric.buildActivity(ViewMediaActivity.class, intent).setup().get();
    }

    private static List<MediaInfoItem> children(ViewMediaActivity tagPage, int row) {
        // Children are read from the post at that adapter position, the same row index that
        // pickAndPrint clicked.
        return ((MediaInfoAdapter) ((RecyclerView) tagPage.findViewById(R.id.recyclerView)).getAdapter()).getItems().get(row).getItems();
    }

    /**
     * Counts the children that are not videos: children flagged 0, 1, 0 give 2.
     */
    private static int photos(List<MediaInfoItem> items) {
        int photos = 0;
        for (MediaInfoItem item : items) {
            photos += item.getIsVideo() == 1 ? 0 : 1;
        }
        return photos;
    }

    @Test
    public void photosPickedInAListsSelectModeJoinThePendingList() {
        ViewMediaActivity tagPage = openTagPage();
        pickAndPrint(tagPage, 0, 1);
        // The expected count adds up only the photo children of both picked posts, so a video
        // child never becomes a pending row.
        int photos = photos(children(tagPage, 0)) + photos(children(tagPage, 1));
        assertEquals(photos, pendingCount());

        MyPrintListActivity orders = Robolectric.buildActivity(MyPrintListActivity.class).setup().get();
        RecyclerView rows = (RecyclerView) orders.findViewById(R.id.recyclerView);
        // With no order saved the first row is the pending list, shown with the wait status and
        // the photo count in the code format.
        assertEquals(context.getString(R.string.my_print_list_code, context.getString(R.string.my_print_list_status_wait), photos),
                text(Rows.at(rows, 0), R.id.txtCode));
    }

    @Test
    public void withAnOpenOrderThePickAsksWhereToSaveAndEndsTheSelection() throws Exception {
        // A saved group gives an open order, which makes the next pick ask where to save instead
        // of adding straight to the pending list.
        PrintHelper.savePrintGroup(context, "P1001", 1, new HashMap<String, MediaInfo>());
        ViewMediaActivity tagPage = openTagPage();
        MediaInfoAdapter adapter = (MediaInfoAdapter) ((RecyclerView) tagPage.findViewById(R.id.recyclerView)).getAdapter();
        pickAndPrint(tagPage, 0);
        AlertDialog saveTo = (AlertDialog) ShadowDialog.getLatestDialog();
        // The dialog offers two targets; item 0 puts the pick on the pending list, as the
        // pendingCount check right after shows, and item 1 sends it to the open order.
        assertEquals(2, saveTo.getListView().getCount());
        shadowOf(saveTo.getListView()).performItemClick(0);
        assertEquals(photos(children(tagPage, 0)), pendingCount());
        // Saving locally ends select mode at once, so it is asserted and not waited for.
        assertFalse(adapter.isSelectMode());

        // Into the open order on the server: every child of the post is sent.
        pickAndPrint(tagPage, 1);
        shadowOf(((AlertDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(1);
        // The order already holds one node after the reset, plus one for each child of post 1,
        // videos included: with three children the wait is for 4 nodes.
        int expected = 1 + children(tagPage, 1).size();
        Wait.until(() -> serverImages("P1001") == expected);
        // When the pick goes to the server, select mode ends only after the request, hence a wait
        // instead of an assertion.
        Wait.until(() -> !adapter.isSelectMode());
    }

    private static int serverImages(String code) {
        try {
            // The whole body is read as a single token (the "\\A" delimiter matches only at the
            // start), and its data.nodes array length is the order's image count.
            URL url = new URL(AppConfig.ApiUrls.selfMallUrl + "?act=getMyPrintListDetail&code=" + code);
            try (Scanner in = new Scanner(url.openStream(), "UTF-8")) {
                return new JSONObject(in.useDelimiter("\\A").next()).getJSONObject("data").getJSONArray("nodes").length();
            }
        } catch (Exception e) {
            // Network or JSON failures become an AssertionError that carries the cause.
            throw new AssertionError(e);
        }
    }

    @Test
    public void pendingPhotosAreListedWithTheirTitleAndSubmittedAsAnOrder() {
        // Two pending photos and no orders, so the list has a single pending entry at row 0.
        addPending("BAaaa001");
        addPending("BBbbb001");
        ActivityController<MyPrintListActivity> orders = Robolectric.buildActivity(MyPrintListActivity.class).setup();
        RecyclerView rows = (RecyclerView) orders.get().findViewById(R.id.recyclerView);
        Rows.at(rows, 0).performClick();
        Intent opened = shadowOf(orders.get()).getNextStartedActivity();
        // The pending entry opens the detail screen with parentID -1, the same value addPending
        // writes as GROUP_ID.
        assertEquals(-1, opened.getIntExtra("parentID", 0));

        MyPrintDetailListActivity detail = Robolectric.buildActivity(MyPrintDetailListActivity.class, opened).setup().get();
        RecyclerView photos = (RecyclerView) detail.findViewById(R.id.recyclerView);
        assertEquals(2, photos.getAdapter().getItemCount());
        assertTrue(((CheckBox) Rows.at(photos, 1).findViewById(R.id.checkboxSelect)).isChecked());
        // A pending group has no code yet, so the title is the code format with an empty code and
        // the count 2.
        assertEquals(context.getString(R.string.my_print_list_code, "", 2), detail.getTitle().toString());

        // Submitting turns every pending row into an order; the detail screen finishes when that
        // is done, and only then is the pending list checked to be empty.
        shadowOf(detail).clickMenuItem(R.id.action_submit_print);
        Wait.until(detail::isFinishing);
        assertEquals(0, pendingCount());

        // Back on the list: the new order replaces the pending entry, its state from the server.
        orders.pause().resume();
        // With only one group saved, stripping every "##" separator leaves just the new order's
        // code.
        String code = PrintHelper.getGroupCodes(context).replace("##", "");
        Wait.until(() -> rows.getAdapter().getItemCount() == 1
                && text(Rows.at(rows, 0), R.id.txtStatus).contains(context.getString(R.string.my_print_list_status_submit))
                && text(Rows.at(rows, 0), R.id.txtCode).equals(context.getString(R.string.my_print_list_code, code, 2)));
    }

    @Test
    public void aPendingPhotoAndAGroupAreDeleted() {
        addPending("BAaaa001");
        addPending("BBbbb001");
        Intent intent = new Intent(context, MyPrintDetailListActivity.class).putExtra("parentID", -1);
        MyPrintDetailListActivity detail = Robolectric.buildActivity(MyPrintDetailListActivity.class, intent).setup().get();
        RecyclerView photos = (RecyclerView) detail.findViewById(R.id.recyclerView);
        Rows.at(photos, 0).findViewById(R.id.imgDelete).performClick();
        confirm();
        Wait.until(() -> photos.getAdapter().getItemCount() == 1);
        assertEquals(1, pendingCount());

        // Adding a group after one pending photo remains gives two list rows, the pending entry
        // and the order at row 1.
        PrintHelper.savePrintGroup(context, "P1001", 1, new HashMap<String, MediaInfo>());
        MyPrintListActivity orders = Robolectric.buildActivity(MyPrintListActivity.class).setup().get();
        RecyclerView rows = (RecyclerView) orders.findViewById(R.id.recyclerView);
        assertEquals(2, rows.getAdapter().getItemCount());
        Rows.at(rows, 1).findViewById(R.id.imgDelete).performClick();
        confirm();
        Wait.until(() -> rows.getAdapter().getItemCount() == 1);
        // Deleting the only group leaves no stored codes, so the codes string is empty.
        assertEquals("", PrintHelper.getGroupCodes(context));
    }

    @Test
    public void aSavedOrderOpensAsTheServersOrderOfItsCode() {
        PrintHelper.savePrintGroup(context, "P1000", 1, new HashMap<String, MediaInfo>());
        MyPrintListActivity orders = Robolectric.buildActivity(MyPrintListActivity.class).setup().get();
        RecyclerView rows = (RecyclerView) orders.findViewById(R.id.recyclerView);
        // The row's status comes from the server, so it is waited for; the count 2 matches the two
        // photos the order screen later loads for P1000.
        Wait.until(() -> text(Rows.at(rows, 0), R.id.txtStatus).contains(context.getString(R.string.my_print_list_status_send)));
        assertEquals(context.getString(R.string.my_print_list_code, "P1000", 2), text(Rows.at(rows, 0), R.id.txtCode));
        Rows.at(rows, 0).performClick();

        Intent group = shadowOf(orders).getNextStartedActivity();
        MyPrintDetailListActivity detail = Robolectric.buildActivity(MyPrintDetailListActivity.class, group).setup().get();
        // For a saved order the detail screen finishes itself straight away and starts the
        // search-detail screen with the order's code as parentCode.
        assertTrue(detail.isFinishing());
        Intent byCode = shadowOf(detail).getNextStartedActivity();
        assertEquals("P1000", byCode.getStringExtra("parentCode"));
        MyPrintSearchDetailListActivity order = Robolectric.buildActivity(MyPrintSearchDetailListActivity.class, byCode).setup().get();
        RecyclerView photos = (RecyclerView) order.findViewById(R.id.recyclerView);
        Wait.until(() -> photos.getAdapter().getItemCount() == 2);
        assertEquals(context.getString(R.string.my_print_list_code, "P1000", 2), order.getTitle().toString());
    }
}
