/*
 * Parses one page of tag search results into a TagPage. For a "200" reply, each node becomes a
 * MediaInfo with owner, counts, caption, URLs and a formatted date, and album nodes also get one
 * MediaInfoItem per child. The page-level paging values are then stored and the page is delivered.
 * Other codes go with the server message to notifyFailure. A missing data object or nodes array
 * ends in the JSONException branch with code "0", and network errors arrive through onError.
 */
package com.cyleto.instagramdownloader.control;

import android.content.Context;

import com.android.volley.VolleyError;
import com.cyleto.instagramdownloader.R;
import com.cyleto.instagramdownloader.models.MediaInfo;
import com.cyleto.instagramdownloader.models.MediaInfoItem;
import com.cyleto.instagramdownloader.models.TagPage;
import com.cyleto.instagramdownloader.request.BaseResponseHandler;
import com.cyleto.instagramdownloader.util.DateUtil;
import com.cyleto.instagramdownloader.util.Logger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses a tag media page into a TagPage and passes it to deliverResult, or reports the
 * problem through notifyFailure.
 */
public class TagMediaResponseHandler extends BaseResponseHandler<TagPage> {
    public TagMediaResponseHandler(Context context) {
        super(context);
    }

    /**
     * The VolleyError is not inspected, so every network failure shows the same message.
     */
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
            // The TagPage is filled only on a 200 reply and is dropped on any failure path.
            TagPage tagPage = new TagPage();

            List<MediaInfo> images = new ArrayList<>();

            if (jb != null) {
                String code = jb.optString("code");
                String message = jb.optString("message");
                if ("200".equals(code)) {
                    JSONObject data_json = jb.getJSONObject("data");
                    JSONArray nodes = data_json.getJSONArray("nodes");
                    for (int i = 0; i < nodes.length(); i++) {
                        // If any entry of nodes is not a JSON object, getJSONObject throws. The
                        // whole page is then reported as a parse error instead of being delivered.
                        JSONObject node_json = nodes.getJSONObject(i);
                        MediaInfo imageData = new MediaInfo();
                        imageData.setTypeName(node_json.optString("__typename"));
                        imageData.setCode(node_json.optString("code"));
                        imageData.setWidth(node_json.optInt("dimensionsWidth"));
                        imageData.setHeight(node_json.optInt("dimensionsHeighth"));
                        // ownerID is read with optString, so a numeric id arrives as its text
                        // form.
                        imageData.setOwnerId(node_json.optString("ownerID"));
                        // A missing or empty ownerInsUserName sets both the owner name and the
                        // user name to the view_author string resource. Otherwise both take the
                        // server's user name.
                        if (node_json.optString("ownerInsUserName").equals("")) {
                            imageData.setOwnerName(getContext().getString(R.string.view_author));
                            imageData.setUserName(getContext().getString(R.string.view_author));
                        } else {
                            imageData.setOwnerName(node_json.optString("ownerInsUserName"));
                            imageData.setUserName(node_json.optString("ownerInsUserName"));
                        }
                        imageData.setCommentsCount(node_json.optInt("commentsCount"));
                        imageData.setCaption(node_json.optString("caption"));// 状态说明
                        imageData.setLikesCount(node_json.optInt("likesCount"));
                        imageData.setThumbnailUrl(node_json.optString("thumbnail_src"));
                        imageData.setIsVideo(node_json.optInt("is_video"));
                        imageData.setVideoUrl(node_json.optString("video_url"));
                        imageData.setId(node_json.optString("id"));//--media id
                        imageData.setUrl(node_json.optString("display_src"));
                        imageData.setItemType(node_json.optInt("isTG"));
                        // A positive timestamp is formatted both ways by DateUtil. A date of 0 or
                        // below, including a missing date that optLong reads as 0, gives empty
                        // date and relative-time strings.
                        long timestamp = node_json.optLong("date");
                        if (timestamp > 0) {
                            imageData.setDate(DateUtil.formatTimestamp(timestamp));
                            imageData.setRelativeTime(DateUtil.formatRelativeTime(timestamp));
                        } else {
                            imageData.setDate("");
                            imageData.setRelativeTime("");
                        }

                        // Nodes without edge_sidecar_to_children never get setItems called.
                        // Otherwise one item per child is added in array order, and hasVideo
                        // becomes true if any child has is_video exactly 1, staying true for the
                        // rest.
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
                                // Only the value 1 counts as video, and other nonzero values leave
                                // hasVideo unchanged.
                                if (child.optInt("is_video") == 1) {
                                    imageData.setHasVideo(true);
                                }
                                items.add(mediaInfoItem);
                            }
                            imageData.setItems(items);
                        }
                        images.add(imageData);
                    }
                    tagPage.setItems(images);
                    // Page fields are kept in TagPage slots by position: tagName in url,
                    // csrftoken in title, referer in thumbnail, end_cursor in savePath. Readers
                    // must use the matching getters.
                    tagPage.setUrl(data_json.optString("tagName"));
                    tagPage.setTitle(data_json.optString("csrftoken"));
                    tagPage.setThumbnail(data_json.optString("referer"));
                    tagPage.setSavePath(data_json.optString("end_cursor"));
                    // page is the server's page number, and it is 0 when absent.
                    tagPage.setPage(data_json.optInt("page"));
                    // The finished flag takes has_next_page unchanged, so true here means another
                    // page is available. A missing key reads as false.
                    tagPage.setFinished(data_json.optBoolean("has_next_page"));//是否有下一页
                    deliverResult(tagPage, message);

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

}
