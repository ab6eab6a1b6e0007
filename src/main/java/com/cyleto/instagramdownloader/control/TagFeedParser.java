/*
 * Parses a JSON media-list response into a RecommendPage and reports it through the
 * BaseResponseHandler callbacks. processResult checks that the outer code is "200". It then maps
 * each data.nodes entry to a MediaInfo, with sidecar children as MediaInfoItem entries, and stores
 * csrftoken, referer, end_cursor, page and has_next_page in their own named fields. It then calls
 * deliverResult with the server message. A non-200 code or a JSONException goes to notifyFailure,
 * and onError handles transport failures.
 */
package com.cyleto.instagramdownloader.control;

import android.content.Context;

import com.android.volley.VolleyError;
import com.cyleto.instagramdownloader.R;
import com.cyleto.instagramdownloader.models.RecommendPage;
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

public class TagFeedParser extends BaseResponseHandler<RecommendPage> {

    public TagFeedParser(Context context) {
        super(context);
    }

    /**
     * The VolleyError is ignored, and the user sees the same network message with an empty code.
     */
    @Override
    protected void onError(VolleyError error) {
        notifyFailure("", "数据加载失败，请检查网络是否稳定");
    }

    @Override
    protected void processResult(String response) {

        JSONObject json = null;
        try {

            Logger.log("disposeResponse-->" + response);

            // Invalid JSON throws JSONException here and is reported with code "0".
            json = new JSONObject(response);

            RecommendPage mState = new RecommendPage();
            List<MediaInfo> mList = new ArrayList<>();

            if (json != null) {
                String code = json.optString("code");
                String message = json.optString("message");
                // A missing code reads as an empty string, so it fails this check; the failure
                // then carries the server's message, which may also be empty.
                if ("200".equals(code)) {
                    // A 200 reply without data or nodes throws here and becomes a parse error, not
                    // an empty page.
                    JSONObject jsonObject = json.getJSONObject("data");
                    JSONArray jsonArray = jsonObject.getJSONArray("nodes");

                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonOneVideo = jsonArray.getJSONObject(i);
                        MediaInfo postItem = new MediaInfo();

                        String typename = jsonOneVideo.optString("__typename");
                        postItem.setTypeName(typename);

                        String code_ = jsonOneVideo.optString("code");
                        postItem.setCode(code_);

                        // Missing numbers read as 0 and missing strings as empty, because each
                        // per-node read uses an opt* getter.
                        int dimensionsWidth = jsonOneVideo.optInt("dimensionsWidth");
                        postItem.setWidth(dimensionsWidth);

                        int dimensionsHeighth = jsonOneVideo.optInt("dimensionsHeighth");
                        postItem.setHeight(dimensionsHeighth);

                        String userId = jsonOneVideo.optString("ownerID");
                        postItem.setOwnerId(userId);

                        String ownerInsUserName = jsonOneVideo.optString("ownerInsUserName");
                        // When the owner name is empty, the view_author string from resources
                        // fills both name fields.
                        if (ownerInsUserName.equals("")) {
                            postItem.setOwnerName(getContext().getString(R.string.view_author));
                            postItem.setUserName(getContext().getString(R.string.view_author));
                        } else {
                            postItem.setOwnerName(ownerInsUserName);
                            postItem.setUserName(ownerInsUserName);
                        }
                        int commentsCount = jsonOneVideo.optInt("commentsCount");
                        postItem.setCommentsCount(commentsCount);

                        String title = jsonOneVideo.optString("caption");
                        postItem.setCaption(title);

                        int likesCount = jsonOneVideo.optInt("likesCount");
                        postItem.setLikesCount(likesCount);


                        String thumbnail_src = jsonOneVideo.optString("thumbnail_src");
                        postItem.setThumbnailUrl(thumbnail_src);

                        int is_video = jsonOneVideo.optInt("is_video");
                        postItem.setIsVideo(is_video);

                        //视频地址
                        String video_url = jsonOneVideo.optString("video_url");
                        postItem.setVideoUrl(video_url);

                        //视频ID
                        String oneVideoId = jsonOneVideo.optString("id");
                        postItem.setId(oneVideoId);

                        String picture_url = jsonOneVideo.optString("display_src");
                        postItem.setUrl(picture_url);

                        int isTG = jsonOneVideo.optInt("isTG");
                        postItem.setItemType(isTG);

                        // Positive dates are formatted as an absolute and a relative time; 0, a
                        // negative value or a missing key leaves both empty.
                        long date = jsonOneVideo.optLong("date");
                        if (date <= 0) {
                            postItem.setDate("");
                            postItem.setRelativeTime("");
                        } else {
                            postItem.setDate(DateUtil.formatTimestamp(date));
                            postItem.setRelativeTime(DateUtil.formatRelativeTime(date));
                        }
                        List<MediaInfoItem> items_list = new ArrayList<>();
                        //多图帖子的子项
                        JSONArray children = jsonOneVideo.optJSONArray("edge_sidecar_to_children");
                        if (children != null) {
                            for (int j = 0; j < children.length(); j++) {
                                JSONObject edge_sidecar_to_children = children.optJSONObject(j);
                                MediaInfoItem mInfoItem = new MediaInfoItem();
                                String typename0 = edge_sidecar_to_children.optString("__typename");
                                mInfoItem.setTypeName(typename0);

                                String id = edge_sidecar_to_children.optString("id");
                                mInfoItem.setId(id);

                                String display_url = edge_sidecar_to_children.optString("display_url");
                                mInfoItem.setDisplayUrl(display_url);

                                String thumbnail_src0 = edge_sidecar_to_children.optString("thumbnail_src");
                                mInfoItem.setThumbnailUrl(thumbnail_src0);

                                String video_url0 = edge_sidecar_to_children.optString("video_url");
                                mInfoItem.setVideoUrl(video_url0);

                                String shortcode = edge_sidecar_to_children.optString("shortcode");
                                mInfoItem.setShortcode(shortcode);

                                int dimensionsWidth0 = edge_sidecar_to_children.optInt("dimensionsWidth");
                                mInfoItem.setWidth(dimensionsWidth0);

                                int dimensionsHeighth0 = edge_sidecar_to_children.optInt("dimensionsHeighth");
                                mInfoItem.setHeight(dimensionsHeighth0);

                                int is_video0 = edge_sidecar_to_children.optInt("is_video");
                                mInfoItem.setIsVideo(is_video0);

                                // One child flagged 1 is enough to set hasVideo on the parent;
                                // later children cannot clear it.
                                if (edge_sidecar_to_children.optInt("is_video") == 1) {
                                    postItem.setHasVideo(true);
                                }
                                items_list.add(mInfoItem);

                            }
                            postItem.setItems(items_list);
                        }


                        mList.add(postItem);
                    }
                    mState.setItems(mList);
                    // Unlike the explore and feed parsers, each paging value goes into its own
                    // named field here.
                    mState.setCsrfToken(jsonObject.optString("csrftoken"));

                    mState.setReferer(jsonObject.optString("referer"));

                    mState.setEndCursor(jsonObject.optString("end_cursor"));

                    mState.setPage(jsonObject.optInt("page"));

                    // A missing has_next_page reads as false, which ends paging.
                    mState.setHasNextPage(jsonObject.optBoolean("has_next_page"));

                    // The server message is passed with the page so the caller can show it.
                    deliverResult(mState, message);
                } else {
                    notifyFailure(code, message);
                }
            } else {
                notifyFailure("", "空值错误");
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // Code "0" sets parse failures apart from transport errors, which report an empty
            // code.
            notifyFailure("0", "解析数据出错  ");
        }
    }

}
