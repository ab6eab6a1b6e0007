/*
 * Copies media records between app objects and rows of the content provider at
 * MediaColumns.CONTENT_URI, going through the Context's ContentResolver on each call. insertMedia
 * flattens one MediaInfo plus one of its items into a single row, deleteMedia removes rows by
 * shortcode, and loadMedia reads every row back into a MediaRecord that wraps a MediaInfo with a
 * one-item list. A row holds only one item's fields, so a post with several stored items comes
 * back as one record per inserted item, each with position 0. The class keeps no state of its own.
 */
package com.cyleto.instagramdownloader.control;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.cyleto.instagramdownloader.ContentProvider.MediaColumns;
import com.cyleto.instagramdownloader.R;
import com.cyleto.instagramdownloader.models.MediaInfo;
import com.cyleto.instagramdownloader.models.MediaInfoItem;
import com.cyleto.instagramdownloader.models.MediaRecord;

import java.util.ArrayList;
import java.util.List;

public class MediaDatabase {
    /**
     * Stores the post-level fields of m together with the fields of the item at position. position
     * must be a valid index into m.getItems(), or get throws. A null m is ignored and nothing is
     * inserted.
     */
    public static void insertMedia(Context context, int position, MediaInfo m)
    {
        if(m != null) {
            ContentResolver resolver = context.getContentResolver();

            ContentValues values = new ContentValues();
            // Per-item columns (CODE, THUMBNAIL_SRC, DISPLAY_URL, VIDEO_URL, WIDTH, HEIGHT,
            // IS_VIDEO) come from the chosen child, so CODE holds that child's shortcode and not a
            // post-level code.
            values.put(MediaColumns.CODE, m.getItems().get(position).getShortcode());
            values.put(MediaColumns.OWNER_ID, m.getOwnerId());
            values.put(MediaColumns.CAPTION, m.getCaption());
            values.put(MediaColumns.TITLE, m.getTitle());
            values.put(MediaColumns.DATE, m.getDate());
            values.put(MediaColumns.RELATIVE_TIME, m.getRelativeTime());
            values.put(MediaColumns.THUMBNAIL_SRC, m.getItems().get(position).getThumbnailUrl());
            values.put(MediaColumns.DISPLAY_URL, m.getItems().get(position).getDisplayUrl());
            values.put(MediaColumns.OWNER_NAME, m.getOwnerName());
            values.put(MediaColumns.OWNER_INS_USER_NAME, m.getUserName());
            values.put(MediaColumns.VIDEO_URL, m.getItems().get(position).getVideoUrl());
            values.put(MediaColumns.WIDTH, m.getItems().get(position).getWidth());
            values.put(MediaColumns.HEIGHT, m.getItems().get(position).getHeight());
            values.put(MediaColumns.COMMENTS_COUNT, m.getCommentsCount());
            values.put(MediaColumns.LIKES_COUNT, m.getLikesCount());
            values.put(MediaColumns.IS_VIDEO, m.getItems().get(position).getIsVideo());
            values.put(MediaColumns.IS_TG, m.getItemType());

            // No existing row with the same CODE is looked up first, so repeated calls for one
            // item can store that shortcode more than once.
            resolver.insert(MediaColumns.CONTENT_URI, values);

        }

    }

    /**
     * code is matched against the CODE column, so every row with that shortcode is removed.
     */
    public static void deleteMedia(Context context, String code)
    {
        ContentResolver resolver = context.getContentResolver();

        resolver.delete(MediaColumns.CONTENT_URI, MediaColumns.CODE + " = ?  ", new String[]{code});

    }

    /**
     * Appends to records and codes without clearing them, so both must be non-null. For each row,
     * one MediaRecord and its shortcode are added, keeping the two lists index-aligned. No sort
     * column is named, so rows arrive in the provider's default order.
     */
    public static void loadMedia(Context context, List<MediaRecord> records, List<String> codes)
    {
        ContentResolver resolver = context.getContentResolver();

        // A null projection returns all columns, which every getColumnIndex call below relies on.
        Cursor cursor = resolver.query(MediaColumns.CONTENT_URI, null, null, null, "");

        try {
            if(cursor != null)
            {
                while(cursor.moveToNext()) {
                    MediaRecord item = new MediaRecord();
                    MediaInfo m = new MediaInfo();
                    item.setMedia(m);
                    // getColumnIndex returns -1 for an absent column, and reading index -1 fails,
                    // so each MediaColumns name read here must exist in the provider's table.
                    m.setCode(cursor.getString(cursor.getColumnIndex(MediaColumns.CODE)));
                    m.setOwnerId(cursor.getString(cursor.getColumnIndex(MediaColumns.OWNER_ID)));
                    m.setCaption(cursor.getString(cursor.getColumnIndex(MediaColumns.CAPTION)));
                    m.setTitle(cursor.getString(cursor.getColumnIndex(MediaColumns.TITLE)));
                    m.setDate(cursor.getString(cursor.getColumnIndex(MediaColumns.DATE)));
                    m.setRelativeTime(cursor.getString(cursor.getColumnIndex(MediaColumns.RELATIVE_TIME)));
                    m.setThumbnailUrl(cursor.getString(cursor.getColumnIndex(MediaColumns.THUMBNAIL_SRC)));
                    // The row's ID column becomes the media id. The record id set further down
                    // uses CODE instead.
                    m.setId(cursor.getString(cursor.getColumnIndex(MediaColumns.ID)));
                    m.setUrl(cursor.getString(cursor.getColumnIndex(MediaColumns.DISPLAY_URL)));
                    m.setOwnerName(cursor.getString(cursor.getColumnIndex(MediaColumns.OWNER_NAME)));
                    m.setUserName(cursor.getString(cursor.getColumnIndex(MediaColumns.OWNER_INS_USER_NAME)));
                    m.setVideoUrl(cursor.getString(cursor.getColumnIndex(MediaColumns.VIDEO_URL)));
                    m.setWidth(cursor.getInt(cursor.getColumnIndex(MediaColumns.WIDTH)));
                    m.setHeight(cursor.getInt(cursor.getColumnIndex(MediaColumns.HEIGHT)));
                    m.setCommentsCount(cursor.getInt(cursor.getColumnIndex(MediaColumns.COMMENTS_COUNT)));
                    m.setLikesCount(cursor.getInt(cursor.getColumnIndex(MediaColumns.LIKES_COUNT)));
                    m.setIsVideo(cursor.getInt(cursor.getColumnIndex(MediaColumns.IS_VIDEO)));
                    m.setItemType(cursor.getInt(cursor.getColumnIndex(MediaColumns.IS_TG)));

                    // Each loaded record starts with the grid_item_mediadownload_fail string as
                    // its title.
                    item.setTitle(context.getResources().getString(R.string.grid_item_mediadownload_fail));

                    // Rebuilds a one-item list from the same row, so code that reads
                    // getItems().get(position) also works on loaded records. The position 0 set
                    // below points at this single item.
                    List<MediaInfoItem> itemList = new ArrayList<MediaInfoItem>();
                    MediaInfoItem mediaItem = new MediaInfoItem();
                    mediaItem.setShortcode(cursor.getString(cursor.getColumnIndex(MediaColumns.CODE)));
                    mediaItem.setThumbnailUrl(cursor.getString(cursor.getColumnIndex(MediaColumns.THUMBNAIL_SRC)));
                    mediaItem.setDisplayUrl(cursor.getString(cursor.getColumnIndex(MediaColumns.DISPLAY_URL)));
                    mediaItem.setVideoUrl(cursor.getString(cursor.getColumnIndex(MediaColumns.VIDEO_URL)));
                    mediaItem.setWidth(cursor.getInt(cursor.getColumnIndex(MediaColumns.WIDTH)));
                    mediaItem.setHeight(cursor.getInt(cursor.getColumnIndex(MediaColumns.HEIGHT)));
                    mediaItem.setIsVideo(cursor.getInt(cursor.getColumnIndex(MediaColumns.IS_VIDEO)));
                    itemList.add(mediaItem);
                    m.setItems(itemList);

                    item.setPosition(0);

                    item.setId(cursor.getString(cursor.getColumnIndex(MediaColumns.CODE)));
                    records.add(item);
                    codes.add(cursor.getString(cursor.getColumnIndex(MediaColumns.CODE)));
                }

                // Closes the cursor on normal completion. The finally block covers a throw inside
                // the loop, and its isClosed check skips a second close.
                cursor.close();
            }
        }
        finally {
            try {
                if(cursor != null && !cursor.isClosed())
                {
                    cursor.close();
                }
            }
            catch(Exception ex)
            {
                ex.printStackTrace();
            }
        }
    }
}
