/*
 * Parses a page of stored media into a MediaPage. When the reply carries inserInfo, it also writes
 * each listed user's profile figures back through the content provider before delivering. Owner
 * names, nicknames and avatars are not read from the nodes. They come from the three maps that
 * callers supply with the setters, keyed by wpUserID, so the setters must run before the reply is
 * parsed for those names to appear. A code of "200" parses, and other codes go with the server
 * message to notifyFailure. A missing data object or nodes array ends in the JSONException branch
 * with code "0", and network errors go through onError.
 */
package com.cyleto.instagramdownloader.control;

import android.content.ContentValues;
import android.content.Context;

import com.android.volley.VolleyError;
import com.cyleto.instagramdownloader.ContentProvider.InserContract;
import com.cyleto.instagramdownloader.models.MediaInfo;
import com.cyleto.instagramdownloader.models.MediaInfoItem;
import com.cyleto.instagramdownloader.models.MediaPage;
import com.cyleto.instagramdownloader.request.BaseResponseHandler;
import com.cyleto.instagramdownloader.util.DateUtil;
import com.cyleto.instagramdownloader.util.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MediaStoreResponseHandler extends BaseResponseHandler<MediaPage> {
    /**
     * Each map starts empty, so lookups give null until a caller replaces it. The key is the
     * wpUserID number from each node.
     */
    private HashMap<Integer, String> userNames = new HashMap<>();//存储的用户名
    private HashMap<Integer, String> userNickNames = new HashMap<>();//存储的用户昵称
    private HashMap<Integer, String> userAvatars = new HashMap<>();//存储的用户头像

    public MediaStoreResponseHandler(Context context) {
        super(context);
    }

    /**
     * Updates every row whose COLUMN_USER_ID equals wpUserID, with the id bound as a string argument. If
     * no row matches, nothing is inserted.
     */
    private void updateUserInfo(Context context, int wpUserID, String insUserName, String insNickName, String avatarUrl, int follows, int followed_by, int mediaCount, String lastPostTime, String author) {
        // 更新DB中的数据
        ContentValues values = new ContentValues();
        // The user id column is used only in the where clause and is never written, so matching
        // rows keep their key.
        values.put(InserContract.COLUMN_USER_NAME, insUserName);
        values.put(InserContract.COLUMN_FULL_NAME, insNickName);
        values.put(InserContract.COLUMN_AVATAR_URL, avatarUrl);
        values.put(InserContract.COLUMN_FOLLOWS, follows);
        values.put(InserContract.COLUMN_FOLLOWED_BY, followed_by);
        values.put(InserContract.COLUMN_MEDIA_COUNT, mediaCount);
        values.put(InserContract.COLUMN_LAST_POST_TIME, lastPostTime);
        values.put(InserContract.COLUMN_AUTHOR, author);
        context.getContentResolver().update(InserContract.CONTENT_URI, values, InserContract.COLUMN_USER_ID + " = ?  ",new String[]{wpUserID+""});

    }

    @Override
    protected void onError(VolleyError error) {
        // 加载失败
        notifyFailure("", "数据加载失败，请检查网络是否稳定");
    }

    @Override
    protected void processResult(String response) {
        try {
            Logger.log("disposeResponse-->" + response);
            JSONObject jb = new JSONObject(response);
            MediaPage mediaPage = new MediaPage();

            List<MediaInfo> images = new ArrayList<>();

            if (jb != null) {
                String code = jb.optString("code");
                String message = jb.optString("message");
                if ("200".equals(code)) {
                    JSONObject data_json = jb.getJSONObject("data");
                    JSONArray nodes = data_json.getJSONArray("nodes");
                    for (int i = 0; i < nodes.length(); i++) {
                        JSONObject node_json = nodes.getJSONObject(i);
                        MediaInfo imageData = new MediaInfo();
                        // Width and height come from dimensionsWidth and dimensionsHeighth, and a
                        // node missing either key gets 0.
                        imageData.setTypeName(node_json.optString("__typename"));
                        imageData.setCode(node_json.optString("code"));
                        imageData.setWidth(node_json.optInt("dimensionsWidth"));
                        imageData.setHeight(node_json.optInt("dimensionsHeighth"));
                        imageData.setCaption(node_json.optString("caption"));// 状态说明
                        imageData.setThumbnailUrl(node_json.optString("thumbnail_src"));
                        imageData.setIsVideo(node_json.optInt("is_video"));
                        imageData.setVideoUrl(node_json.optString("video_url"));
                        // The media id comes from the mediaID key, while the code comes from the
                        // code key.
                        imageData.setId(node_json.optString("mediaID"));//--媒體id
                        imageData.setUrl(node_json.optString("display_src"));
                        imageData.setItemType(node_json.optInt("isTG"));
                        imageData.setTranslatedCaption(node_json.optString("captionCN"));
                        // wpUserID is read as an int and stored as its decimal text, so a missing
                        // id becomes "0".
                        imageData.setOwnerId(""+node_json.optInt("wpUserID"));
                        // Nodes with isTG above 0 carry their own ownerName. All other nodes take
                        // the user name from userNames by wpUserID, which is null when the map has
                        // no such key. Nickname and avatar always come from the maps, even for
                        // isTG nodes.
                        if (node_json.optInt("isTG")>0) {
                            imageData.setUserName(node_json.optString("ownerName"));
                        }else {
                            imageData.setUserName(userNames.get(node_json.optInt("wpUserID")));
                        }
                        imageData.setOwnerName(userNickNames.get(node_json.optInt("wpUserID")));
                        imageData.setOwnerProfilePicUrl(userAvatars.get(node_json.optInt("wpUserID")));

                        // A missing, zero or negative date gives empty date and relative-time
                        // strings instead of formatting. For example, a node without date yields
                        // optLong 0, and both fields become empty.
                        long timestamp = node_json.optLong("date");
                        if (timestamp > 0) {
                            imageData.setDate(DateUtil.formatTimestamp(timestamp));
                            imageData.setRelativeTime(DateUtil.formatRelativeTime(timestamp));
                        } else {
                            imageData.setDate("");
                            imageData.setRelativeTime("");
                        }

                        // Only nodes with an edge_sidecar_to_children array get an item list, and
                        // for other nodes setItems is never called. hasVideo turns true as soon as
                        // any child has is_video equal to 1, and later children do not reset it.
                        List<MediaInfoItem> items = new ArrayList<>();
                        JSONArray children = node_json.optJSONArray("edge_sidecar_to_children");
                        if (children != null) {

                            for (int j = 0; j < children.length(); j++) {
                                JSONObject child = children.optJSONObject(j);
                                MediaInfoItem mediaInfoItem = new MediaInfoItem();
                                mediaInfoItem.setTypeName(child.optString("__typename"));
                                mediaInfoItem.setId(child.optString("id"));
                                mediaInfoItem.setDisplayUrl(child.optString("display_url"));
                                mediaInfoItem.setThumbnailUrl(child.optString("thumbnail_src"));
                                mediaInfoItem.setVideoUrl(child.optString("video_url"));
                                mediaInfoItem.setShortcode(child.optString("shortcode"));
                                mediaInfoItem.setWidth(child.optInt("dimensionsWidth"));
                                mediaInfoItem.setHeight(child.optInt("dimensionsHeighth"));
                                mediaInfoItem.setIsVideo(child.optInt("is_video"));
                                if (child.optInt("is_video")==1){
                                    imageData.setHasVideo(true);
                                }
                                items.add(mediaInfoItem);
                            }
                            imageData.setItems(items);
                        }
                        images.add(imageData);
                    }
                    mediaPage.setItems(images);

                    // The end_cursor value is kept in the MediaPage tag slot.
                    mediaPage.setTag(data_json.optString("end_cursor"));
                    mediaPage.setPage(data_json.optInt("page"));
                    //inserInfo
                    if (data_json.has("inserInfo")) {
                        JSONArray inserInfo =data_json.optJSONArray("inserInfo");
                        // An absent or empty inserInfo array skips the writes. Missing fields in
                        // an entry are written with the optInt and optString defaults.
                        if (inserInfo!=null&&inserInfo.length()>0){
                            JSONObject object;
                            for (int j = 0; j <inserInfo.length() ; j++) {
                                 object = inserInfo.optJSONObject(j);
                                // lastPostTime fills both the last_post_time and the author column.
                                // The key "avaterURL" is read exactly as spelled.
                                updateUserInfo(getContext(),object.optInt("wpUserID"),object.optString("insUserName"),object.optString("insNickName"),object.optString("avaterURL")
                                ,object.optInt("follows"),object.optInt("followed_by"),object.optInt("mediaCount"),object.optString("lastPostTime"),object.optString("lastPostTime"));
                            }
                        }
                    }


                    deliverResult(mediaPage, message);

                } else {
                    notifyFailure(code, message);
                }

            } else {
                notifyFailure("", "空值错误");
            }

        } catch (JSONException e) {
            e.printStackTrace();
            notifyFailure("0", "解析数据出错  ");
        }
    }

    /**
     * The setters replace the maps by reference and must be called before the reply is parsed,
     * since processResult reads the maps while parsing.
     */
    public void setUserNames(HashMap<Integer, String> userNames) {
        this.userNames = userNames;
    }

    public void setUserNickNames(HashMap<Integer, String> userNickNames) {
        this.userNickNames = userNickNames;
    }

    public void setUserAvatars(HashMap<Integer, String> userAvatars) {
        this.userAvatars = userAvatars;
    }
}
