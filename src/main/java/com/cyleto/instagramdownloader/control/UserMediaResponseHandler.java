/*
 * Parses a user's media page into a MediaBundle. The bundle holds the media list, the paging
 * values and, when the reply names a user, that user's profile in a MediaDetail. A "200" reply
 * builds one MediaInfo per node, with a MediaInfoItem for each album child, then fills the page
 * fields and calls deliverResult. Other codes pass the server code and message to notifyFailure. A
 * missing data object or nodes array ends in the JSONException branch with code "0", and network
 * errors go through onError.
 */
package com.cyleto.instagramdownloader.control;

import android.content.Context;

import com.android.volley.VolleyError;
import com.cyleto.instagramdownloader.models.MediaBundle;
import com.cyleto.instagramdownloader.models.MediaDetail;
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

public class UserMediaResponseHandler extends BaseResponseHandler<MediaBundle> {
    public UserMediaResponseHandler(Context context) {
        super(context);
    }

    /**
     * Network errors always produce the same fixed message, whatever the VolleyError holds.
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
            MediaBundle mediaBundle = new MediaBundle();

            List<MediaInfo> images = new ArrayList<>();

            if (jb != null) {
                String code = jb.optString("code");
                String message = jb.optString("message");
                if ("200".equals(code)) {
                    JSONObject data_json = jb.getJSONObject("data");
                    JSONArray nodes = data_json.getJSONArray("nodes");
                    // getJSONObject throws for any nodes entry that is not an object, which
                    // abandons the whole page and reports a parse error.
                    for (int i = 0; i < nodes.length(); i++) {
                        JSONObject node_json = nodes.getJSONObject(i);
                        MediaInfo imageData = new MediaInfo();
                        imageData.setTypeName(node_json.optString("__typename"));
                        imageData.setCode(node_json.optString("code"));
                        imageData.setWidth(node_json.optInt("dimensionsWidth"));
                        imageData.setHeight(node_json.optInt("dimensionsHeighth"));
                        // Owner id, comment count and like count come straight from the node, and
                        // missing counts read as 0.
                        imageData.setOwnerId(node_json.optString("ownerID"));
                        imageData.setCommentsCount(node_json.optInt("commentsCount"));
                        imageData.setCaption(node_json.optString("caption"));// 状态说明
                        imageData.setLikesCount(node_json.optInt("likesCount"));
                        imageData.setThumbnailUrl(node_json.optString("thumbnail_src"));
                        imageData.setIsVideo(node_json.optInt("is_video"));
                        imageData.setVideoUrl(node_json.optString("video_url"));
                        imageData.setId(node_json.optString("id"));//--media id
                        imageData.setUrl(node_json.optString("display_src"));
                        imageData.setItemType(node_json.optInt("isTG"));
                        // A positive date is formatted as both an absolute and a relative time. A
                        // date of 0, a negative date or a missing date (read as 0) leaves both as
                        // empty strings.
                        long timestamp = node_json.optLong("date");
                        if (timestamp > 0) {
                            imageData.setDate(DateUtil.formatTimestamp(timestamp));
                            imageData.setRelativeTime(DateUtil.formatRelativeTime(timestamp));
                        } else {
                            imageData.setDate("");
                            imageData.setRelativeTime("");
                        }

                        List<MediaInfoItem> items = new ArrayList<>();
                        // setItems is called only when the album array is present. Each child adds
                        // one item in order, and any child with is_video equal to 1 sets hasVideo
                        // on the parent, which later children never clear.
                        JSONArray children = node_json.optJSONArray("edge_sidecar_to_children");//图集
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
                                if (child.optInt("is_video") == 1) {
                                    imageData.setHasVideo(true);
                                }
                                items.add(mediaInfoItem);
                            }
                            imageData.setItems(items);
                        }
                        images.add(imageData);
                    }
                    mediaBundle.setItems(images);
                    // Page-level values sit in MediaBundle slots by position: csrftoken in url,
                    // referer in title, and end_cursor in thumbnail below.
                    mediaBundle.setUrl(data_json.optString("csrftoken"));
                    mediaBundle.setTitle(data_json.optString("referer"));
                    // Profile data is filled only when userID is present and non-empty. Otherwise
                    // info is set to null, so readers of getInfo must handle null.
                    if (!data_json.optString("userID").equals("")) {
                        MediaDetail detailInfo = mediaBundle.getInfo();
                        // Profile fields sit in MediaDetail slots by position: userID in
                        // userId, profile_pic_url_hd in avatarUrl, full_name in fullName, biography in
                        // biography, username in userName.
                        detailInfo.setUserId(data_json.optString("userID"));// userid
                        detailInfo.setAvatarUrl(data_json.optString("profile_pic_url_hd"));
                        detailInfo.setFullName(data_json.optString("full_name"));
                        detailInfo.setBiography(data_json.optString("biography"));
                        detailInfo.setUserName(data_json.optString("username"));
                        // These counts default to -1 when absent, so a missing figure can be told
                        // apart from a real 0. For example, a reply without follows gives a
                        // following count of -1.
                        detailInfo.setMediaCount(data_json.optInt("mediaCount",-1));// 媒体统计
                        detailInfo.setFollowerCount(data_json.optInt("followed_by",-1));// 粉丝统计
                        detailInfo.setFollowingCount(data_json.optInt("follows",-1));// 关注统计
                        detailInfo.setIsVerified(data_json.optInt("is_verified",-1));// 是否验证
                        // followed_by_viewer defaults to false when the key is missing.
                        detailInfo.setFollowed(data_json.optBoolean("followed_by_viewer",false));// 当前是否关注该用户
                        // The detail object is taken from the bundle, filled in place, and set
                        // back.
                        mediaBundle.setInfo(detailInfo);
                    } else {
                        mediaBundle.setInfo(null);
                    }
                    mediaBundle.setThumbnail(data_json.optString("end_cursor"));
                    // page is the server's page number, and it is 0 when absent.
                    mediaBundle.setPage(data_json.optInt("page"));
                    // The finished flag receives has_next_page as is, so true means another page
                    // exists. An absent key reads as false.
                    mediaBundle.setFinished(data_json.optBoolean("has_next_page"));//是否有下一页
                    deliverResult(mediaBundle, message);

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
