/*
 * Parses the server's media list JSON into a MediaListState for a BaseResponseHandler request.
 * processResult checks the code field first. It turns each entry of data.nodes into a MediaInfo,
 * and any entries of edge_sidecar_to_children into MediaInfoItem children. It then delivers the
 * list with data.end_cursor and data.page through deliverResult. Every failure, whether from the
 * network, a non-200 code or parsing, goes to notifyFailure instead. Display sizes come from the
 * screen metrics kept by MainApplication when those are known, and from the JSON otherwise.
 */
package com.cyleto.instagramdownloader.control;

import android.content.Context;

import com.android.volley.VolleyError;
import com.cyleto.instagramdownloader.application.MainApplication;
import com.cyleto.instagramdownloader.models.MediaListState;
import com.cyleto.instagramdownloader.models.MediaInfo;
import com.cyleto.instagramdownloader.models.MediaInfoItem;
import com.cyleto.instagramdownloader.request.BaseResponseHandler;
import com.cyleto.instagramdownloader.util.DateUtil;
import com.cyleto.instagramdownloader.util.Logger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MediaListRequest extends BaseResponseHandler<MediaListState> {


    public MediaListRequest(Context context) {
        super(context);

    }

    @Override
    protected void onError(VolleyError error) {
        // Every Volley error maps to the same message with an empty code, and the error's details
        // are not passed on.
        notifyFailure("", "数据加载失败，请检查网络是否稳定");
    }

    @Override
    protected void processResult(String response) {
        try {
            Logger.log("disposeResponse-->" + response);
            // Screen metrics are read once per response and used for every node and child below.
            int width = ((MainApplication) getContext().getApplicationContext()).getScreenWidth();
            int height = ((MainApplication) getContext().getApplicationContext()).getScreenHeight();
            int statusBarHeight = ((MainApplication) getContext().getApplicationContext()).getStatusBarHeight();
            int navigationBarHeight = ((MainApplication) getContext().getApplicationContext()).getNavigationBarHeight();
            JSONObject jObjResult = new JSONObject(response);
            MediaListState mediaResponse = new MediaListState();
            List<MediaInfo> list = new ArrayList<>();
            if (jObjResult == null) {
                notifyFailure("", "空值错误");
                return;
            }
            // optString returns "" for a missing code, so a reply without a code fails the 200
            // check.
            String code = jObjResult.optString("code");
            String message = jObjResult.optString("message");
            if (!"200".equals(code)) {
                // For code 204 the whole data object is passed on as JSON text in place of the
                // message, so the listener receives structured data in the message argument.
                if ("204".equals(code)) {
                    JSONObject jsonObj = jObjResult.getJSONObject("data");
                    notifyFailure(code, jsonObj.toString());
                    return;
                }
                notifyFailure(code, message);
                return;
            }

            // getJSONObject and getJSONArray throw JSONException when data or nodes is missing.
            // The catch below then reports code "0".
            JSONObject jsonObj = jObjResult.getJSONObject("data");
            JSONArray nodesArray = jsonObj.getJSONArray("nodes");
            for (int i = 0; i < nodesArray.length(); i++) {
                JSONObject node = nodesArray.getJSONObject(i);
                MediaInfo item = new MediaInfo();
                item.setTypeName(node.optString("__typename"));
                item.setCode(node.optString("code"));
                // The JSON sizes are used when any of width, height or status bar height is not
                // positive. Navigation bar height is not checked and may be 0. Example: on a
                // 1080x1920 screen with a 63 px status bar and a 126 px navigation bar, every item
                // gets 1080 by 1731.
                if (width <= 0 || height <= 0 || statusBarHeight <= 0) {
                    item.setWidth(node.optInt("dimensionsWidth"));
                    item.setHeight(node.optInt("dimensionsHeighth"));
                } else {
                    item.setWidth(width);
                    item.setHeight(height - statusBarHeight - navigationBarHeight);
                }
                item.setOwnerId(node.optString("ownerID"));
                item.setCommentsCount(node.optInt("commentsCount"));
                item.setCaption(node.optString("caption"));
                item.setLikesCount(node.optInt("likesCount"));
                item.setLiked(node.optBoolean("viewer_has_liked"));
                item.setThumbnailUrl(node.optString("thumbnail_src"));
                // is_video is read as an int, and 1 marks a video, as the child check below also
                // assumes.
                item.setIsVideo(node.optInt("is_video"));
                item.setId(node.optString("id"));
                item.setUrl(node.optString("display_src"));
                item.setVideoUrl(node.optString("video_url"));
                item.setItemType(node.optInt("isTG"));
                item.setOwnerName(node.optString("ownerName"));
                item.setUserName(node.optString("ownerInsUserName"));
                item.setOwnerProfilePicUrl(node.optString("owner_profile_pic_url"));

                // A missing or non-positive date gives empty date and relative-time strings rather
                // than formatting 0.
                long timestamp = node.optLong("date");
                if (timestamp <= 0) {
                    item.setDate("");
                    item.setRelativeTime("");
                } else {
                    String dateInput = DateUtil.formatTimestamp(timestamp);
                    item.setDate(dateInput);
                    String dateInputTime = DateUtil.formatRelativeTime(timestamp);
                    item.setRelativeTime(dateInputTime);
                }
                List<MediaInfoItem> items = new ArrayList<>();
                // optJSONArray returns null when the key is absent or is not an array. In that
                // case setItems is never called and the item keeps its default children.
                JSONArray edgeSidecarToChildrenArray = node.optJSONArray("edge_sidecar_to_children");
                if (edgeSidecarToChildrenArray != null) {
                    for (int j = 0; j < edgeSidecarToChildrenArray.length(); j++) {
                        JSONObject obj = edgeSidecarToChildrenArray.optJSONObject(j);
                        MediaInfoItem infoItem = new MediaInfoItem();
                        infoItem.setTypeName(obj.optString("__typename"));
                        infoItem.setId(obj.optString("id"));
                        infoItem.setDisplayUrl(obj.optString("display_url"));
                        infoItem.setThumbnailUrl(obj.optString("thumbnail_src"));
                        infoItem.setVideoUrl(obj.optString("video_url"));
                        infoItem.setShortcode(obj.optString("shortcode"));
                        if (width <= 0 || height <= 0 || statusBarHeight <= 0) {
                            infoItem.setWidth(obj.optInt("dimensionsWidth"));
                            infoItem.setHeight(obj.optInt("dimensionsHeighth"));
                        } else {
                            infoItem.setWidth(width);
                            infoItem.setHeight(height - statusBarHeight - navigationBarHeight);
                        }
                        infoItem.setIsVideo(obj.optInt("is_video"));
                        // Any one video child sets hasVideo on the parent. Nothing here sets it
                        // back to false.
                        if (obj.optInt("is_video") == 1) {
                            item.setHasVideo(true);
                        }
                        long itemTimestamp = obj.optLong("date");
                        if (itemTimestamp <= 0) {
                            infoItem.setDate("");
                            infoItem.setRelativeTime("");
                        } else {
                            String dateInputItem = DateUtil.formatTimestamp(itemTimestamp);
                            infoItem.setDate(dateInputItem);
                            String dateInputTimeItem = DateUtil.formatRelativeTime(itemTimestamp);
                            infoItem.setRelativeTime(dateInputTimeItem);
                        }
                        items.add(infoItem);
                    }
                    item.setItems(items);
                }
                list.add(item);
            }

            mediaResponse.setItems(list);
            // end_cursor is stored in the state's url field, and page defaults to 0 when absent.
            mediaResponse.setUrl(jsonObj.optString("end_cursor"));
            mediaResponse.setPage(jsonObj.optInt("page"));
            deliverResult(mediaResponse, message);
        } catch (JSONException e) {
            e.printStackTrace();
            // Any parse failure, including a response that is not JSON, is reported with code "0".
            notifyFailure("0", "解析数据出错  ");
        }
    }


}
