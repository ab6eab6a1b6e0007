/*
 * Stores and reads follow-groups and the followed users assigned to them through the app's content
 * provider, using three provider URIs: groups (name and order), follow info (per-user profile
 * fields keyed by user key) and follow membership (user key to group id). A group's order column
 * drives list sorting: addGroup appends after the highest order, swapGroupOrders writes list
 * positions back, and loadGroups reads in ascending order. showGroupDialog builds the add/edit
 * dialog, calls addGroup or updateGroup, and reports through GroupCallback. Deleting a group, or
 * saving users under DownloadState.INVALID_VALUE, removes those users from both the info and
 * membership tables.
 */
package com.cyleto.instagramdownloader.control;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatEditText;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.cyleto.instagramdownloader.ContentProvider.FollowInfoColumns;
import com.cyleto.instagramdownloader.ContentProvider.FollowUserColumns;
import com.cyleto.instagramdownloader.ContentProvider.GroupColumns;
import com.cyleto.instagramdownloader.R;
import com.cyleto.instagramdownloader.models.AccountInfo;
import com.cyleto.instagramdownloader.models.DownloadState;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 分组数据库操作类
 */

public class GroupDao {
    /**
     * 添加分组
     *
     * @param groupName 分组名称
     */
    public static DownloadState addGroup(Context context, String groupName) {
        // Returns null when the trimmed name is empty or the insert yields no positive row id.
        // groupName must not be null, since trim() on null throws NullPointerException.
        DownloadState group = null;
        if (!groupName.trim().equals("")) {
            ContentResolver contentResolver = context.getContentResolver();
            int order = 0;
            // Asks for the single row with the highest order by appending LIMIT 1 to the sort
            // clause. If the groups have orders 0, 1 and 4, the cursor holds the row with 4.
            Cursor cursor = contentResolver.query(GroupColumns.uri, null, "", null, GroupColumns.order + " DESC  LIMIT 1");
            if (cursor != null) {
                cursor.moveToFirst();
                // With no groups the count is zero and order stays 0, so the first group gets
                // order 0.
                if (cursor.getCount() > 0) {
                    int index = cursor.getColumnIndex(GroupColumns.order);
                    // Continuing the example, the new group gets order 5, which places it after
                    // every existing group in loadGroups' ascending sort.
                    order = cursor.getInt(index) + 1;
                }
                cursor.close();
            }
            ContentValues values = new ContentValues();
            values.put(GroupColumns.name, groupName);
            values.put(GroupColumns.order, order);
            // parseId reads the trailing id segment of the URI the provider returns for the new
            // row.
            long index = ContentUris.parseId(contentResolver.insert(GroupColumns.uri, values));

            if (index > 0) {
                group = new DownloadState();
                group.setId(index);
                group.setName(groupName);
                group.setOrder(order);
            }
        }
        return group;
    }

    /**
     * 更新分组名称
     *
     * @param groupName 分组名称
     * @param id        分组ID
     */
    public static DownloadState updateGroup(Context context, String groupName, long id) {
        // Only the name column is changed, so the group keeps its order. A blank name gives null
        // and leaves the row untouched.
        DownloadState group = null;
        if (!groupName.trim().equals("")) {
            ContentResolver contentResolver = context.getContentResolver();
            ContentValues values = new ContentValues();
            values.put(GroupColumns.name, groupName);
            contentResolver.update(GroupColumns.uri, values, GroupColumns.id + " = ?  ", new String[]{id + ""});
            // The returned object carries just the id and the new name; its order is not read
            // back.
            group = new DownloadState();
            group.setId(id);
            group.setName(groupName);
        }
        return group;
    }


    /**
     * A position of 0 or more selects edit mode, which renames groupId; a negative position
     * selects add mode. groupName prefills the field and must be non-null, because its length
     * places the cursor after show().
     */
    public static void showGroupDialog(final Activity activity, final int position, final String groupName, final long groupId, final GroupCallback callback) {
        String title = (position >= 0) ? "编辑分组" : "添加分组";
        LinearLayout layout = (LinearLayout) activity.getLayoutInflater().inflate(R.layout.dlg_add_group, null);
        final AppCompatEditText nameEdit = layout.findViewById(R.id.edtGroupName);
        nameEdit.setText(groupName);
        // Both buttons get null listeners here; the positive button's real handler is attached
        // once the dialog is shown.
        final AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(title)
                .setView(layout)
                .setNegativeButton(activity.getResources().getString(R.string.no), null)
                .setPositiveButton(activity.getResources().getString(R.string.yes), null)
                .create();
        // Setting the click listener in onShow replaces the dialog's default handler. A tap on the
        // positive button then no longer closes the dialog by itself; it closes only after a save
        // succeeds.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                Button btnYes = dialog.getButton(AlertDialog.BUTTON_POSITIVE);

                btnYes.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        DownloadState group = null;
                        if (position >= 0) {

                            // The trimmed text is saved, so "  a " is stored as "a".
                            group = updateGroup(activity, nameEdit.getText().toString().trim(), groupId);
                        } else {
                            group = addGroup(activity, nameEdit.getText().toString().trim());
                        }
                        // A blank name makes add/update return null. This check skips the callback
                        // in that case, so the dialog stays open with no failure report.
                        if (!nameEdit.getText().toString().trim().equals("")) {
                            if (group != null) {
                                if (callback != null) {
                                    // In add mode position is -1, which lets the callback tell a
                                    // new group from an edited one at a list position.
                                    callback.onSuccess(position,group);
                                }
                                dialog.dismiss();
                            } else {
                                if (callback != null)
                                    callback.onFailure();
                            }
                        }

                    }
                });
            }
        });
        dialog.show();
        // Moves the cursor to the end of the prefilled name; this runs after show().
        nameEdit.setSelection(groupName.length());
    }

    public static void showAddGroupDialog(final Activity activity, final GroupCallback callback) {
        // Position -1 selects add mode with an empty field; the id -1 is not used on that path.
        showGroupDialog(activity, -1, "", -1, callback);
    }

    /**
     * 删除分组
     *
     * @param groupId 分组ID
     */
    public static void deleteGroup(Context context, long groupId) {
        ContentResolver contentResolver = context.getContentResolver();
        // The group row is deleted first; the membership rows still carry groupId and are found by
        // the query below.
        contentResolver.delete(GroupColumns.uri, GroupColumns.id + " = ?  ", new String[]{groupId + ""});
        Cursor cursor = contentResolver.query(FollowUserColumns.uri, null, FollowUserColumns.groupId + " = ?  ", new String[]{groupId + ""}, null);
        if (cursor != null) {
            // For each member, its profile row and then its membership row are removed by user
            // key, so the deleted group's users are removed from both tables as well.
            while (cursor.moveToNext()) {
                contentResolver.delete(FollowInfoColumns.uri, FollowInfoColumns.userKey + " = ?  ", new String[]{cursor.getString(cursor.getColumnIndex(FollowUserColumns.userKey))});
                contentResolver.delete(FollowUserColumns.uri, FollowUserColumns.userKey + " =? ", new String[]{cursor.getString(cursor.getColumnIndex(FollowUserColumns.userKey))});
            }
            cursor.close();
        }
    }


    /**
     * 分组排序交换
     *
     * @param firstId        第一个分组ID
     * @param firstPosition  第一个分组位置
     * @param secondId       第二个分组ID
     * @param secondPosition 第二个分组位置
     */
    public static void swapGroupOrders(Context context, long firstId, int firstPosition, long secondId, int secondPosition) {
        ContentResolver contentResolver = context.getContentResolver();
        // A negative position on either side leaves both orders unchanged.
        if (firstPosition >= 0 && secondPosition >= 0) {
            ContentValues values = new ContentValues();
            // Each group takes the other's list position as its order. With first at position 2
            // and second at 3, first gets order 3 and second gets 2.
            values.put(GroupColumns.order, secondPosition);
            contentResolver.update(GroupColumns.uri, values, GroupColumns.id + " = ?  ", new String[]{firstId + ""});
            values = new ContentValues();
            values.put(GroupColumns.order, firstPosition);
            contentResolver.update(GroupColumns.uri, values, GroupColumns.id + " = ?  ", new String[]{secondId + ""});
        }
    }



    /**
     * 指定分组获取关注的用户数据
     *
     * @param groupId  查询的分组ID
     * @param users    查询到的用户数据
     */
    public static void loadFollowUsersInGroup(Context context, long groupId, List<AccountInfo> users) {
        ContentResolver contentResolver = context.getContentResolver();
        // Reads through the join URI, filtered on the group table's id. The group id column is
        // aliased, while the profile fields keep their own names for the getColumnIndex lookups
        // below.
        Cursor cursor = contentResolver.query(FollowInfoColumns.joinUri, new String[]
                        {FollowInfoColumns.username, FollowInfoColumns.fullName, FollowInfoColumns.biography, "followUserInfo." + FollowInfoColumns.userKey,
                                FollowInfoColumns.verified, FollowInfoColumns.privateAccount, FollowInfoColumns.followed, GroupColumns.name,
                                "followGroup." + GroupColumns.id + " as groupIDSDSDFSDFSDF "}
                , "followGroup." + GroupColumns.id + " = ?  ", new String[]{groupId + ""}, "");
        while (cursor.moveToNext()) {
            AccountInfo userInfo = new AccountInfo();
            userInfo.setUsername(cursor.getString(cursor.getColumnIndex(FollowInfoColumns.username)));
            // Columns map crosswise to fields: verified to followRequested, privateAccount to
            // followed, fullName to avatarUrl, biography to fullName, and followed to verified.
            // saveFollowUser and saveFollowUsersToGroup write with the same mapping, so a saved
            // user reads back with the same field values.
            userInfo.setFollowRequested(cursor.getInt(cursor.getColumnIndex(FollowInfoColumns.verified)) > 0 ? true : false);
            userInfo.setFollowed(cursor.getInt(cursor.getColumnIndex(FollowInfoColumns.privateAccount)) > 0 ? true : false);
            userInfo.setAvatarUrl(cursor.getString(cursor.getColumnIndex(FollowInfoColumns.fullName)));
            userInfo.setFullName(cursor.getString(cursor.getColumnIndex(FollowInfoColumns.biography)));
            userInfo.setVerified(cursor.getInt(cursor.getColumnIndex(FollowInfoColumns.followed)) > 0 ? true : false);
            userInfo.setUserId(cursor.getString(cursor.getColumnIndex(FollowInfoColumns.userKey)));
            // Rows are appended; the caller's list is not cleared first.
            users.add(userInfo);
        }
        cursor.close();
    }

    /**
     *  保存用户信息
     */
    public static void saveFollowUser(Context context, AccountInfo user) {
        // Only updates an existing profile row matched by user id; if no row has that key, nothing
        // is written. Group membership is not touched.
        ContentResolver contentResolver = context.getContentResolver();
        ContentValues values = new ContentValues();
        values.put(FollowInfoColumns.username, user.getUsername());
        values.put(FollowInfoColumns.fullName, user.getAvatarUrl());
        values.put(FollowInfoColumns.biography, user.getFullName());
        // Booleans are stored through ContentValues, and the reader treats any stored value above
        // 0 as true.
        values.put(FollowInfoColumns.verified, user.isFollowRequested());
        values.put(FollowInfoColumns.privateAccount, user.isFollowed());
        values.put(FollowInfoColumns.followed, user.isVerified());
        contentResolver.update(FollowInfoColumns.uri, values, FollowInfoColumns.userKey + " = ?  ", new String[]{user.getUserId()});
    }

    /**
     *  保存用户信息到指定的分组
     */
    public static void saveFollowUsersToGroup(Context context, HashMap<String, AccountInfo> map, long groupId) {
        ContentResolver contentResolver = context.getContentResolver();
        Cursor cursor,groupCursor=null;
        // Map keys are not read. Each entry's AccountInfo drives the work, and its user id is the
        // key in both tables.
        for (Map.Entry<String, AccountInfo> entery : map.entrySet()) {
            AccountInfo user = entery.getValue();
            // A groupId equal to DownloadState.INVALID_VALUE means removal: the user's profile and
            // membership rows are deleted instead of saved.
            if (groupId == DownloadState.INVALID_VALUE) {
                contentResolver.delete(FollowInfoColumns.uri, FollowInfoColumns.userKey + " = ?  ", new String[]{user.getUserId()});
                contentResolver.delete(FollowUserColumns.uri, FollowUserColumns.userKey + " =? ", new String[]{user.getUserId()});
            } else {
                // An existing profile row is left as it is. Only users with no row yet get one,
                // written with the same crosswise column mapping that loadFollowUsersInGroup reads
                // back.
                cursor = contentResolver.query(FollowInfoColumns.uri, new String[]{FollowInfoColumns.id}, FollowInfoColumns.userKey + " = ?  ", new String[]{user.getUserId()}, "");
                if (cursor == null || cursor.getCount() < 1) {
                    ContentValues values = new ContentValues();
                    values.put(FollowInfoColumns.username, user.getUsername());
                    values.put(FollowInfoColumns.fullName, user.getAvatarUrl());
                    values.put(FollowInfoColumns.biography, user.getFullName());
                    values.put(FollowInfoColumns.userKey, user.getUserId());
                    values.put(FollowInfoColumns.verified, user.isFollowRequested());
                    values.put(FollowInfoColumns.privateAccount, user.isFollowed());
                    values.put(FollowInfoColumns.followed, user.isVerified());
                    contentResolver.insert(FollowInfoColumns.uri, values);
                }
                if (cursor != null) {
                    cursor.close();
                }
                // Membership is kept at one row per user key. With no row, one is inserted; a row
                // for another group is deleted and reinserted with groupId, which moves the user;
                // a row already in groupId is kept.
                groupCursor = contentResolver.query(FollowUserColumns.uri, new String[]{FollowUserColumns.id, FollowUserColumns.groupId}, FollowUserColumns.userKey + " =? ", new String[]{user.getUserId()}, "");
                if (groupCursor == null || groupCursor.getCount() < 1) {
                    ContentValues values = new ContentValues();
                    values.put(FollowUserColumns.groupId, groupId);
                    values.put(FollowUserColumns.userKey, user.getUserId());
                    contentResolver.insert(FollowUserColumns.uri, values);
                } else {
                    groupCursor.moveToFirst();
                    // Only the first membership row is compared, but the delete below removes
                    // every row with this user key before one is reinserted.
                    if (groupCursor.getInt(groupCursor.getColumnIndex(FollowUserColumns.groupId)) != groupId) {
                        contentResolver.delete(FollowUserColumns.uri, FollowUserColumns.userKey + " =? ", new String[]{user.getUserId()});
                        ContentValues values = new ContentValues();
                        values.put(FollowUserColumns.groupId, groupId);
                        values.put(FollowUserColumns.userKey, user.getUserId());
                        contentResolver.insert(FollowUserColumns.uri, values);
                    }
                }
                if (groupCursor != null) {
                    groupCursor.close();
                }
            }
        }
    }

    /**
     * 加载分组信息
     */
    public static void loadGroups(Context context, List<DownloadState> groups) {
        ContentResolver contentResolver = context.getContentResolver();
        // Sorted by order ascending, so the list follows the positions that swapGroupOrders
        // writes. A null cursor leaves groups unchanged, and rows are appended without clearing.
        Cursor cursor = contentResolver.query(GroupColumns.uri, null, null, null, GroupColumns.order);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                DownloadState group = new DownloadState();
                group.setName(cursor.getString(cursor.getColumnIndex(GroupColumns.name)));
                group.setOrder(cursor.getInt(cursor.getColumnIndex(GroupColumns.order)));
                group.setId(cursor.getInt(cursor.getColumnIndex(GroupColumns.id)));
                groups.add(group);
            }
            cursor.close();
        }
    }

    /**
     * 查看是否存在某个关注用户
     *
     * @param userKey     用户名
     * @return true 存在
     */
    public static boolean hasFollowUser(Context context, String userKey) {
        // Checks the membership table, so a user counts as present only while assigned to a group.
        // A null cursor counts as absent.
        Cursor cursor = context.getContentResolver().query(FollowUserColumns.uri, new String[]
                {FollowUserColumns.id}, FollowUserColumns.userKey + " = ?  ", new String[]{userKey}, "");
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.close();
                return true;
            } else {
                cursor.close();
            }
        }
        return false;
    }

    /**
     * 获取关注用户所属分组名称
     */
    public static String getGroupNameOfUser(Context context, String userKey) {
        ContentResolver contentResolver = context.getContentResolver();
        // Resolves in two steps: the user's membership row gives the group id, and then the group
        // table gives that group's name.
        Cursor groupCursor = contentResolver.query(FollowUserColumns.uri, new String[]{FollowUserColumns.groupId}, FollowUserColumns.userKey + " =? ", new String[]{userKey}, "");
        String groupName;
        if (groupCursor != null && groupCursor.getCount() >= 1) {
            groupCursor.moveToFirst();
            int groupId = groupCursor.getInt(groupCursor.getColumnIndex(FollowUserColumns.groupId));
            Cursor groupCursorNew = contentResolver.query(GroupColumns.uri, new String[]{GroupColumns.name}, GroupColumns.id + " =? ", new String[]{"" + groupId}, "");
            if (groupCursorNew != null) {
                groupCursorNew.moveToFirst();
                groupName = groupCursorNew.getString(groupCursorNew.getColumnIndex(GroupColumns.name));
                groupCursorNew.close();
            } else {
                groupName = context.getString(R.string.group_none);
            }
        } else {
            if (groupCursor != null) {
                groupCursor.close();
            }
            // A user with no membership row gets the group_none string resource instead of a group
            // name.
            groupName = context.getString(R.string.group_none);
        }
        return groupName;
    }

    /**
     * Reports the outcome of showGroupDialog. onSuccess gets the position passed in (-1 when
     * adding) and the saved group; onFailure is called when the save returns null for a non-blank
     * name.
     */
    public interface GroupCallback {
        void onFailure();

        void onSuccess(int position, DownloadState downloadState);
    }
}
