/*
 * Keeps a local list of images waiting to be printed and a table of print groups, both reached
 * through a content provider, and runs the dialogs that add images to that list, upload them to a
 * remote order or delete them. Pending images are image rows whose GROUP_ID is null or negative;
 * insertPrintableItems stores -1 for them. The loaders pack rows into MediaMetadata or MediaInfo
 * lists for the screens. The action methods read a caller-owned selection map, write the database
 * or post to the mall URL, and then call Callback.onConfirm so the screen can reload. Several
 * paths clear that shared selection map.
 */
package com.cyleto.instagramdownloader.control;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.net.Uri;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Toast;

import com.cyleto.instagramdownloader.ContentProvider.PrintGroupColumns;
import com.cyleto.instagramdownloader.ContentProvider.PrintImageColumns;
import com.cyleto.instagramdownloader.R;
import com.cyleto.instagramdownloader.base.BaseActivity;
import com.cyleto.instagramdownloader.api.AppConfig.ApiUrls;
import com.cyleto.instagramdownloader.models.CountedLabel;
import com.cyleto.instagramdownloader.models.MediaInfo;
import com.cyleto.instagramdownloader.models.MediaInfoItem;
import com.cyleto.instagramdownloader.models.MediaMetadata;
import com.cyleto.instagramdownloader.models.NamedSize;
import com.cyleto.instagramdownloader.request.BaseResponseHandler;
import com.cyleto.instagramdownloader.request.ResultCallback;
import com.cyleto.instagramdownloader.util.DateUtil;
import com.cyleto.instagramdownloader.util.HashUtil;
import com.cyleto.instagramdownloader.util.Logger;
import com.cyleto.instagramdownloader.util.PrefUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The class has no fields. All state lives in the two provider tables and in the lists and maps
 * that callers pass in, so every method needs a Context to reach the ContentResolver.
 */
public class PrintHelper {

    /**
     * Single hook that callers pass so their screen can refresh after an action. Every call site
     * here checks it for null first, so passing null simply skips the refresh.
     */
    public interface Callback {
        void onConfirm();
    }

    /**
     * 查询我打印的列表
     */
    public static void loadPrintGroups(final Context context, List<MediaMetadata> data) {
        // Rows are packed into MediaMetadata. For a group, url holds CODE, width holds the row ID,
        // height holds STATUS and mediaType holds IMAGE_COUNT.
        ContentResolver cr = context.getContentResolver();
        /*
           先加 待打印的图片
         */
        Cursor cursor1 = cr.query(PrintImageColumns.CONTENT_URI, new String[]{
                        PrintImageColumns.ID,
                },
                PrintImageColumns.GROUP_ID + "  IS NULL OR   " + PrintImageColumns.GROUP_ID + " < 0 ",
                null,
                "");
        // The pending entry is always appended first, whichever branch runs, so index 0 of the
        // list is reserved for it. For example, three pending rows give an entry with mediaType 3,
        // and none gives mediaType 0. printSelectedImages depends on this when it treats choice 0
        // as the pending list.
        if (cursor1 != null && cursor1.getCount() > 0) {
            MediaMetadata waitPrint = new MediaMetadata();
            waitPrint.setUrl(context.getString(R.string.my_print_list_status_wait));
            waitPrint.setWidth(-1);
            waitPrint.setMediaType(cursor1.getCount());
            waitPrint.setHeight(0);
            data.add(waitPrint);

        } else {
            MediaMetadata waitPrint = new MediaMetadata();
            waitPrint.setUrl(context.getString(R.string.my_print_list_status_wait));
            waitPrint.setWidth(-1);
            waitPrint.setMediaType(0);
            waitPrint.setHeight(0);
            data.add(waitPrint);

        }
        // Closed only after getCount has been read, since the pending entry's count comes from
        // this cursor.
        if (cursor1 != null) {
            cursor1.close();
        }

        //再加 已打印的图片组
        Cursor cursor2 = cr.query(PrintGroupColumns.CONTENT_URI,
                null,
                PrintGroupColumns.STATUS + " =? ",
                new String[]{"1"},
                PrintGroupColumns.ID);
        // Only groups whose STATUS column equals 1 are listed here. Rows come back in ID order.
        if (cursor2 != null) {
            // Group fields are stored in unrelated MediaMetadata slots: ADD_TIME goes to
            // thumbnailUrl, BUY_TIME to username, EXPRESS_NO to createdAt, SEND_TIME to
            // profilePicUrl and SHOP_ORDER to caption. updatePrintGroups reads the same slots
            // back, so the two mappings must change together.
            while (cursor2.moveToNext()) {
                MediaMetadata printGroup = new MediaMetadata();
                printGroup.setThumbnailUrl(cursor2.getString(cursor2.getColumnIndex(PrintGroupColumns.ADD_TIME)));
                printGroup.setUsername(cursor2.getString(cursor2.getColumnIndex(PrintGroupColumns.BUY_TIME)));
                printGroup.setUrl(cursor2.getString(cursor2.getColumnIndex(PrintGroupColumns.CODE)));
                printGroup.setCreatedAt(cursor2.getString(cursor2.getColumnIndex(PrintGroupColumns.EXPRESS_NO)));
                printGroup.setWidth(cursor2.getInt(cursor2.getColumnIndex(PrintGroupColumns.ID)));
                printGroup.setProfilePicUrl(cursor2.getString(cursor2.getColumnIndex(PrintGroupColumns.SEND_TIME)));
                printGroup.setHeight(cursor2.getInt(cursor2.getColumnIndex(PrintGroupColumns.STATUS)));
                printGroup.setCaption(cursor2.getString(cursor2.getColumnIndex(PrintGroupColumns.SHOP_ORDER)));
                printGroup.setMediaType(cursor2.getInt(cursor2.getColumnIndex(PrintGroupColumns.IMAGE_COUNT)));
                data.add(printGroup);
            }
            cursor2.close();
        }
    }

    /**
     * 获取所有打印组，只在有待打印图片时才加入待打印项
     */
    public static void loadGroupsOnly(final Context context, List<MediaMetadata> data) {
        // Same packing as loadPrintGroups, with two differences: the pending entry is added only
        // when at least one image is pending, and every group is listed whatever its STATUS.
        ContentResolver cr = context.getContentResolver();
        /*
           先加 待打印的图片（仅在存在待打印图片时）
         */
        Cursor cursor1 = cr.query(PrintImageColumns.CONTENT_URI, new String[]{
                        PrintImageColumns.ID,
                },
                PrintImageColumns.GROUP_ID + "  IS NULL OR   " + PrintImageColumns.GROUP_ID + " < 0 ",
                null,
                "");
        // Unlike loadPrintGroups, nothing is added when no image is pending, so index 0 of the
        // result may already be a real group.
        if (cursor1 != null && cursor1.getCount() > 0) {
            MediaMetadata waitPrint = new MediaMetadata();
            waitPrint.setUrl(context.getString(R.string.my_print_list_status_wait));
            waitPrint.setWidth(-1);
            waitPrint.setMediaType(cursor1.getCount());
            waitPrint.setHeight(0);
            data.add(waitPrint);

        }
        if (cursor1 != null) {
            cursor1.close();
        }

        //再加 已打印的图片组
        Cursor cursor2 = cr.query(PrintGroupColumns.CONTENT_URI,
                null,
                "",
                null,
                PrintGroupColumns.ID);
        // An empty selection string applies no filter, so groups of every STATUS come back,
        // ordered by ID.
        if (cursor2 != null) {
            while (cursor2.moveToNext()) {
                MediaMetadata printGroup = new MediaMetadata();
                printGroup.setThumbnailUrl(cursor2.getString(cursor2.getColumnIndex(PrintGroupColumns.ADD_TIME)));
                printGroup.setUsername(cursor2.getString(cursor2.getColumnIndex(PrintGroupColumns.BUY_TIME)));
                printGroup.setUrl(cursor2.getString(cursor2.getColumnIndex(PrintGroupColumns.CODE)));
                printGroup.setCreatedAt(cursor2.getString(cursor2.getColumnIndex(PrintGroupColumns.EXPRESS_NO)));
                printGroup.setWidth(cursor2.getInt(cursor2.getColumnIndex(PrintGroupColumns.ID)));
                printGroup.setProfilePicUrl(cursor2.getString(cursor2.getColumnIndex(PrintGroupColumns.SEND_TIME)));
                printGroup.setHeight(cursor2.getInt(cursor2.getColumnIndex(PrintGroupColumns.STATUS)));
                printGroup.setCaption(cursor2.getString(cursor2.getColumnIndex(PrintGroupColumns.SHOP_ORDER)));
                printGroup.setMediaType(cursor2.getInt(cursor2.getColumnIndex(PrintGroupColumns.IMAGE_COUNT)));
                data.add(printGroup);
            }
            cursor2.close();
        }
    }

    /**
     * 获取打印组信息
     */
    public static CountedLabel loadPrintInfo(Context context, final int groupId) {
        // Returns the group's STATUS as the count and its CODE as the label. A negative groupId,
        // such as the -1 the pending entry carries in width, skips the query and yields 0 and "".
        // A group ID with no matching row gives the same result.
        final CountedLabel tip = new CountedLabel();
        if (groupId < 0) {
            tip.setCount(0);
            tip.setLabel("");

        } else {
            ContentResolver cr = context.getContentResolver();
            Cursor cursor = cr.query(PrintGroupColumns.CONTENT_URI, new String[]{
                            PrintGroupColumns.STATUS,
                            PrintGroupColumns.CODE,

                    },
                    PrintGroupColumns.ID + " =?  ",
                    new String[]{groupId + ""},
                    "");
            // Only the first matching row is read.
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                // This count is the group's STATUS column, not a number of images.
                int count = cursor.getInt(cursor.getColumnIndex(PrintGroupColumns.STATUS));
                String code = cursor.getString(cursor.getColumnIndex(PrintGroupColumns.CODE));
                cursor.close();

                tip.setCount(count);
                tip.setLabel(code);

            } else {
                tip.setCount(0);
                tip.setLabel("");
            }


        }
        return tip;
    }

    /**
     * 用数据库的查询相关信息 获取相关媒体 信息
     */
    public static void loadMediaInfos(final Context context, List<MediaInfo> data, final int groupId, final HashMap<String, MediaInfo> selectedMediaItems) {
        ContentResolver cr = context.getContentResolver();
        // GROUP_ID is compared with "=", so passing -1 returns the pending rows written by
        // insertPrintableItems. Rows whose GROUP_ID is NULL do not match here, although the
        // loaders count them as pending.
        Cursor cursor2 = cr.query(PrintImageColumns.CONTENT_URI,
                null,
                PrintImageColumns.GROUP_ID + " =? ",
                new String[]{groupId + ""},
                "");
        if (cursor2 != null && cursor2.getCount() > 0) {

            // Each row becomes a MediaInfo holding one GraphImage item. MEDIA_URL serves as both
            // display and thumbnail URL and MEDIA_CODE as both code and shortcode. This matches
            // the item list that printSelectedImages and insertPrintableItems walk through.
            while (cursor2.moveToNext()) {
                MediaInfo info = new MediaInfo();
                info.setTypeName("GraphImage");
                info.setCode(cursor2.getString(cursor2.getColumnIndex(PrintImageColumns.MEDIA_CODE)));
                info.setWidth(cursor2.getInt(cursor2.getColumnIndex(PrintImageColumns.WIDTH)));
                info.setHeight(cursor2.getInt(cursor2.getColumnIndex(PrintImageColumns.HEIGHT)));
                info.setUrl(cursor2.getString(cursor2.getColumnIndex(PrintImageColumns.MEDIA_URL)));
                info.setThumbnailUrl(cursor2.getString(cursor2.getColumnIndex(PrintImageColumns.MEDIA_URL)));
                List<MediaInfoItem> items = new ArrayList<>();
                MediaInfoItem item = new MediaInfoItem();
                item.setTypeName("GraphImage");
                item.setDisplayUrl(cursor2.getString(cursor2.getColumnIndex(PrintImageColumns.MEDIA_URL)));
                item.setThumbnailUrl(cursor2.getString(cursor2.getColumnIndex(PrintImageColumns.MEDIA_URL)));
                item.setShortcode(cursor2.getString(cursor2.getColumnIndex(PrintImageColumns.MEDIA_CODE)));
                item.setWidth(cursor2.getInt(cursor2.getColumnIndex(PrintImageColumns.WIDTH)));
                item.setHeight(cursor2.getInt(cursor2.getColumnIndex(PrintImageColumns.HEIGHT)));
                items.add(item);
                info.setItems(items);
                data.add(info);

                // Every loaded image is also put into the caller's selection map, keyed by the
                // hash of its thumbnail URL, so a group's images start out selected. Two rows with
                // the same URL end up under one key.
                selectedMediaItems.put(HashUtil.hash(info.getThumbnailUrl()), info);
            }
            cursor2.close();
        }
    }

    /**
     * 打印选择的图片
     */
    public static void printSelectedImages(final BaseActivity shareImagesActivity, int selectedCount, final HashMap<String, MediaInfo> selectedMediaItems, final View view, final Callback onPrintListener) {
        // A count of zero or less only shows a snackbar; nothing is saved or sent.
        if (selectedCount <= 0) {
            Snackbar.make(view, R.string.share_please_select_img_print, Snackbar.LENGTH_LONG).show();
        } else {
            final List<MediaMetadata> printGroups = new ArrayList<>();
            // loadPrintGroups always puts the pending entry first, so a size above 1 means at
            // least one STATUS-1 group exists. Otherwise the images are saved locally without
            // asking.
            PrintHelper.loadPrintGroups(shareImagesActivity, printGroups);
            if (printGroups.size() > 1) {
                String[] items = new String[printGroups.size()];
                for (int i = 0; i < printGroups.size(); i++) {
                    // Each label is built from the group's code, held in url, and its image count,
                    // held in mediaType. For the pending entry the code slot holds the wait-status
                    // string.
                    items[i] = (shareImagesActivity.getString(R.string.my_print_list_code, printGroups.get(i).getUrl(), printGroups.get(i).getMediaType()));
                }
                new AlertDialog.Builder(shareImagesActivity)
                        .setTitle("保存至")
                        .setSingleChoiceItems(items, -1,
                                new DialogInterface.OnClickListener() {
                                    // which indexes printGroups directly, because the labels were
                                    // built in the same order.
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Choice 0 is the pending entry. It saves locally and
                                        // tells the screen, as the path without a dialog does.
                                        if (which == 0) {
                                            PrintHelper.insertPrintableItems(shareImagesActivity, selectedMediaItems, view);
                                            if (onPrintListener != null) {
                                                onPrintListener.onConfirm();
                                            }
                                        } else {
                                            //获取图片信息
                                            try {
                                                // One JSON object with mediaCode, mediaURL, width
                                                // and height is added for every item of every
                                                // selected MediaInfo. No getIsVideo check is made on
                                                // this path.
                                                JSONArray jsonArray = new JSONArray();
                                                for (Map.Entry<String, MediaInfo> entry : selectedMediaItems.entrySet()) {

                                                    for (int childIndex = 0; childIndex < entry.getValue().getItems().size(); childIndex++) {
                                                        MediaInfoItem item = entry.getValue().getItems().get(childIndex);

                                                        JSONObject json = new JSONObject();
                                                        json.put("mediaCode", item.getShortcode());
                                                        json.put("mediaURL", item.getDisplayUrl());
                                                        json.put("width", item.getWidth());
                                                        json.put("height", item.getHeight());
                                                        jsonArray.put(json);
                                                    }
                                                }
                                                String images = jsonArray.toString();

                                                // The progress dialog is shown before the request
                                                // starts, and both callbacks dismiss it.
                                                shareImagesActivity.setMessage("上传照片……");
                                                shareImagesActivity.getProgressDialog().show();
                                                // The callback is typed NamedSize, but onSuccess
                                                // uses only the message, not the data.
                                                BaseResponseHandler handler = new ImageCountRequest(shareImagesActivity);
                                                handler.setCallback(new ResultCallback<NamedSize>() {
                                                    @Override
                                                    public void onSuccess(NamedSize data, String msg) {
                                                        Snackbar.make(view, msg, Snackbar.LENGTH_LONG).show();
                                                        // The selection is cleared only on success; on error
                                                        // the map is left intact.
                                                        selectedMediaItems.clear();
                                                        shareImagesActivity.getProgressDialog().dismiss();
                                                        if (onPrintListener != null) {
                                                            onPrintListener.onConfirm();
                                                        }

                                                    }

                                                    @Override
                                                    public void onError(String msg, String detail) {
                                                        shareImagesActivity.getProgressDialog().dismiss();
                                                        Snackbar.make(view, detail, Snackbar.LENGTH_LONG).show();
                                                    }
                                                });
                                                Map<String, String> params = new HashMap<>();
                                                // The JSON text is URL-encoded as UTF-8 before it is
                                                // added as a parameter. code is the chosen group's
                                                // CODE, which loadPrintGroups stored in url.
                                                params.put("images", URLEncoder.encode(images, "UTF-8"));
                                                params.put("code", printGroups.get(which).getUrl());
                                                // Posts to the mall URL with act=uploadImages. The
                                                // last argument is a tag string passed through to
                                                // the handler.
                                                handler.requestPost(ApiUrls.selfMallUrl + "?act=uploadImages", params, "PrintOnLineHandler");

                                            } catch (JSONException | UnsupportedEncodingException e) {
                                                // A JSON or encoding failure is only printed, and no
                                                // callback runs.
                                                e.printStackTrace();
                                            }

                                        }

                                        // Runs for either choice right after the local save or the
                                        // request start. The upload result arrives later through
                                        // the callback.
                                        dialog.dismiss();
                                    }
                                }).create()
                        .show();
            } else {
                // This path also runs when loadPrintGroups returned only the pending entry.
                PrintHelper.insertPrintableItems(shareImagesActivity, selectedMediaItems, view);
                if (onPrintListener != null) {
                    onPrintListener.onConfirm();
                }
            }

        }
    }

    /**
     * 保存准备打印的照片
     */
    private static void insertPrintableItems(Context context, HashMap<String, MediaInfo> selectedMediaItems, View view) {
        /*
          解析选择的媒体的时候 如果存在视频就提示
         */
        boolean hasVideo = false;
        // Every item of every selected MediaInfo is examined, so a multi-item MediaInfo can add
        // several rows.
        for (Map.Entry<String, MediaInfo> entry : selectedMediaItems.entrySet()) {
            for (int childIndex = 0; childIndex < entry.getValue().getItems().size(); childIndex++) {
                MediaInfoItem item = entry.getValue().getItems().get(childIndex);
                // Videos are never stored; the flag only picks the message shown at the end.
                if (item.getIsVideo() == 1) {//如果是视频 直接跳过
                    hasVideo = true;
                    continue;
                }


                ContentResolver cr = context.getContentResolver();
                // Duplicates are checked by shortcode among pending rows only. An image already in
                // a group can therefore be added again as pending.
                Cursor cursor = cr.query(PrintImageColumns.CONTENT_URI, new String[]{PrintImageColumns.ID},
                        PrintImageColumns.MEDIA_CODE + " = ?  AND (" + PrintImageColumns.GROUP_ID + "  IS NULL OR   " + PrintImageColumns.GROUP_ID + " <0 ) ",
                        new String[]{item.getShortcode()}, "");
                if (cursor != null && cursor.getCount() >= 1) {
                    Logger.log( "原来已经存在不保存");

                } else {
                    ContentValues values = new ContentValues();
                    values.put(PrintImageColumns.MEDIA_CODE, item.getShortcode());
                    // -1 marks the row as pending. This matches the "< 0" filter in the loaders,
                    // loadMediaInfos(-1), and the "=-1" delete in savePrintGroup.
                    values.put(PrintImageColumns.GROUP_ID, -1);
                    values.put(PrintImageColumns.MEDIA_URL, item.getDisplayUrl());
                    values.put(PrintImageColumns.WIDTH, item.getWidth());
                    values.put(PrintImageColumns.HEIGHT, item.getHeight());
                    cr.insert(PrintImageColumns.CONTENT_URI, values);
                    if (cursor != null) {
                        cursor.close();
                    }
                }

            }


        }
        Logger.log("hasVideo>>>>" + hasVideo);
        // One snackbar appears after the whole loop. If any video was skipped the video message
        // wins, even when the other images were saved.
        if (hasVideo) {
            Snackbar.make(view, R.string.share_can_not_print_video, Snackbar.LENGTH_LONG).show();
        } else {
            Snackbar.make(view, R.string.share_can_not_print_success, Snackbar.LENGTH_LONG).show();
        }
    }

    /**
     * 删除打印组及组中的图片
     */
    public static void confirmDeletePrintGroup(final Context shareImagesActivity, final String code, final int groupId, int items, final Callback onPrintGroupDeleteListener) {
        // The message uses the code and image count passed in by the caller; the database is not
        // re-read. Both deletions run only when the positive button is pressed.
        new AlertDialog.Builder(shareImagesActivity)
                .setTitle(shareImagesActivity.getResources().getString(R.string.tip))
                .setMessage("是否删除图片列表(" + code + ")" + items + "张图片？")
                .setNegativeButton(shareImagesActivity.getResources().getString(R.string.no), null)
                .setPositiveButton(shareImagesActivity.getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ContentResolver cr = shareImagesActivity.getContentResolver();
                        // Images are deleted by group ID and the group row by CODE, so the caller
                        // must pass an ID and a code that belong to the same group.
                        cr.delete(PrintImageColumns.CONTENT_URI,
                                PrintImageColumns.GROUP_ID + " = ?  ",
                                new String[]{groupId + ""});

                        cr.delete(PrintGroupColumns.CONTENT_URI,
                                PrintGroupColumns.CODE + " = ?   ",
                                new String[]{code + ""});
                        if (onPrintGroupDeleteListener != null) {
                            onPrintGroupDeleteListener.onConfirm();
                        }
                    }
                })
                .show();


    }

    /**
     * 删除打印中的照片：在打印组中删除部分图片请使用
     */
    public static void confirmDeleteImages(final Context context, final String code, final int parentStatus, final HashMap<String, MediaInfo> selectedMediaItems, final Callback onPrintListener) {
        new AlertDialog.Builder(context)
                .setTitle(context.getResources().getString(R.string.tip))
                .setMessage(R.string.dlg_tip_delete_image)
                .setNegativeButton(context.getResources().getString(R.string.no), null)
                .setPositiveButton(context.getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Logger.log( "AlertDialog.Builder parentStatus>>>>>>>>>" + parentStatus);
                        // parentStatus 0 removes the selected pending images locally, using group
                        // -1. parentStatus 1 asks the server to delete them. Any other value, or
                        // status 1 with an empty selection, does nothing and calls no callback.
                        if (parentStatus == 0) {
                            removeMediaFromGroup(context, -1, selectedMediaItems);
                            if (onPrintListener != null) {
                                onPrintListener.onConfirm();
                            }
                        } else if (parentStatus == 1 && selectedMediaItems.size() > 0) {
                            //获取图片信息
                            String paths = "";
                            Iterator<Map.Entry<String, MediaInfo>> it = selectedMediaItems.entrySet().iterator();
                            while (it.hasNext()) {
                                Map.Entry<String, MediaInfo> entry = it.next();
                                // Codes are joined with a trailing "##". For example, codes A and
                                // B give "A##B##", in HashMap iteration order.
                                paths += entry.getValue().getCode() + "##";
                            }
                            // The remote path neither changes the local database nor clears the
                            // selection. onConfirm runs only on success.
                            ResultResponseHandler handler = new ResultResponseHandler(context);
                            handler.setCallback(new ResultCallback<String>() {
                                @Override
                                public void onSuccess(String data, String msg) {
                                    Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
                                    if (onPrintListener != null) {
                                        onPrintListener.onConfirm();
                                    }

                                }

                                @Override
                                public void onError(String msg, String detail) {
                                    Toast.makeText(context, detail, Toast.LENGTH_LONG).show();
                                }
                            });
                            Map<String, String> params = new HashMap<>();
                            params.put("mediaCode", paths);
                            params.put("code", code);
                            handler.requestPost(ApiUrls.selfMallUrl + "?act=deleteImage", params, "PrintOnLineHandler");

                        }
                    }
                })
                .show();

    }

    /**
     * 如果删除选中的图片，更新数据库
     */
    private static void removeMediaFromGroup(Context context, int groupId, HashMap<String, MediaInfo> selectedMediaItems) {
        // Rows are matched by group ID and by MediaInfo.getCode, which loadMediaInfos fills from
        // MEDIA_CODE. The selection map is emptied afterward, so callers cannot read it again
        // after this call.
        ContentResolver cr = context.getContentResolver();
        //获取图片信息
        for (Map.Entry<String, MediaInfo> entry : selectedMediaItems.entrySet()) {

            cr.delete(PrintImageColumns.CONTENT_URI,
                    PrintImageColumns.GROUP_ID + " = ?  AND " + PrintImageColumns.MEDIA_CODE + " =? ",
                    new String[]{groupId + "", entry.getValue().getCode()});

        }
        //清空选择集
        selectedMediaItems.clear();
    }

    /**
     * 更新打印组
     */
    public static void updatePrintGroups(Context context, List<MediaMetadata> data) {
        ContentResolver cr = context.getContentResolver();
        // Each entry's fields go back to the columns loadPrintGroups read them from, and the row
        // is matched by CODE held in url. An entry with no matching code updates nothing, and no
        // row is inserted. The row ID in width is not written.
        for (int i = 0; i < data.size(); i++) {

            ContentValues values2 = new ContentValues();
            values2.put(PrintGroupColumns.ADD_TIME, data.get(i).getThumbnailUrl());
            values2.put(PrintGroupColumns.STATUS, data.get(i).getHeight());
            values2.put(PrintGroupColumns.SHOP_ORDER, data.get(i).getCaption());
            values2.put(PrintGroupColumns.BUY_TIME, data.get(i).getUsername());
            values2.put(PrintGroupColumns.SEND_TIME, data.get(i).getProfilePicUrl());
            values2.put(PrintGroupColumns.EXPRESS_NO, data.get(i).getCreatedAt());
            values2.put(PrintGroupColumns.IMAGE_COUNT, data.get(i).getMediaType());
            cr.update(PrintGroupColumns.CONTENT_URI, values2,
                    PrintGroupColumns.CODE + " = ?  ",
                    new String[]{data.get(i).getUrl()});

        }
    }

    /**
     * 保存打印组，并删除已加入该组的待打印图片
     */
    public static void savePrintGroup(Context context, String code, int status, HashMap<String, MediaInfo> selectedMediaItems) {
        // A new group row is inserted with the code, the status and the current time. Then the
        // pending rows whose MEDIA_CODE matches a selected item are deleted, not moved into the
        // new group.
        ContentResolver cr = context.getContentResolver();
        ContentValues values1 = new ContentValues();
        values1.put(PrintGroupColumns.CODE, code);
        values1.put(PrintGroupColumns.STATUS, status);
        values1.put(PrintGroupColumns.ADD_TIME, DateUtil.getCurrentDateTime());
        Uri uri = cr.insert(PrintGroupColumns.CONTENT_URI, values1);
        // parseId takes the ID from the last path segment of the returned URI. The pending rows
        // are deleted only when that ID is positive.
        long groupId = ContentUris.parseId(uri);

        if (groupId > 0) {
            //获取图片信息
            for (Map.Entry<String, MediaInfo> entry : selectedMediaItems.entrySet()) {
                MediaInfo item = entry.getValue();
                cr.delete(PrintImageColumns.CONTENT_URI,
                        PrintImageColumns.MEDIA_CODE + " = ?  AND " + PrintImageColumns.GROUP_ID + " =-1 ",
                        new String[]{item.getCode()});

            }

        }
    }

    /**
     * 获取图片组标识符
     */
    public static String getGroupCodes(Context context) {
        // Returns every group code in ID order, each followed by "##", for example "c1##c2##". It
        // returns an empty string when there are no rows or the cursor is null.
        String codes = "";
        ContentResolver cr = context.getContentResolver();
        Cursor cursor = cr.query(PrintGroupColumns.CONTENT_URI, new String[]{PrintGroupColumns.CODE},
                "", null, PrintGroupColumns.ID);
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    codes += cursor.getString(cursor.getColumnIndex(PrintGroupColumns.CODE)) + "##";
                }
                cursor.close();
            }
        }
        return codes;
    }

    /**
     * Reads the "showPrint" preference, which is false when the preference was never set.
     */
    public static boolean isPrintEnabled(Context context) {
        return PrefUtil.getBoolean2(context, "showPrint", false);
    }


}
