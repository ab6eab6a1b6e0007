/*
 * Turns a media reply into a MediaInfo, with optional child items, wrapped in a LoadingItem that
 * also carries the request's position and view. On code "200" the post fields are copied from the
 * data object, and dates are formatted through DateUtil. Sizes come either from the device screen
 * or from the server. Every failure path uses the position as its code, so the receiver can tell
 * which item failed.
 */
package com.cyleto.instagramdownloader.control;

import android.content.Context;

import com.android.volley.VolleyError;
import com.qintong.library.InsLoadingView;
import com.cyleto.instagramdownloader.application.MainApplication;
import com.cyleto.instagramdownloader.models.LoadingItem;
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

public class MediaInfoRequest extends BaseResponseHandler<LoadingItem> {

    /**
     * Position of the item being loaded. It is copied into the LoadingItem and used as the failure
     * code.
     */
    private int index = 0;
    /**
     * Passed unchanged into the LoadingItem, so the receiver knows which view belongs to the
     * result.
     */
    private InsLoadingView loadingView;

    public MediaInfoRequest(Context mContext, int index, InsLoadingView loadingView) {
        super(mContext);
        this.index = index;
        this.loadingView = loadingView;
    }

    /**
     * Lets the handler be pointed at another position. processResult reads index only when the
     * reply arrives, so the value set last is the one that is used.
     */
    public void setIndex(int index) {
        this.index = index;
    }

    @Override
    protected void onError(VolleyError error) {
        notifyFailure("" + index, "数据加载失败，请检查网络是否稳定");
    }

    @Override
    protected void processResult(String response) {
        try {
            Logger.log("disposeResponse-->" + response);

            // Screen metrics come from the application object, so the application class must be
            // MainApplication or this cast throws.
            int width = ((MainApplication) getContext().getApplicationContext()).getScreenWidth();
            int height = ((MainApplication) getContext().getApplicationContext()).getScreenHeight();
            int paddingTop = ((MainApplication) getContext().getApplicationContext()).getStatusBarHeight();
            int paddingBottom = ((MainApplication) getContext().getApplicationContext()).getNavigationBarHeight();

            JSONObject obj = new JSONObject(response);
            LoadingItem result = new LoadingItem();
            result.setPosition(index);
            result.setLoadingView(loadingView);
            MediaInfo mediaInfo = new MediaInfo();
            List<MediaInfo> medias = new ArrayList<MediaInfo>();
            if (obj != null) {
                String code = obj.optString("code");
                String message = obj.optString("message");
                if ("200".equals(code)) {
                    JSONObject data = obj.getJSONObject("data");

                    mediaInfo.setTypeName( data.optString("__typename"));
                    mediaInfo.setCode( data.optString("code"));


                    // When width, height and status bar height are all positive, the post is sized
                    // to the usable screen: height minus the status and navigation bars. For
                    // example, 1080x1920 with bars of 63 and 126 gives 1080x1731. Otherwise the
                    // server's dimensions are used. The navigation bar height is not checked, so a
                    // value of 0 still takes the screen branch.
                    if (width > 0 && height > 0 && paddingTop > 0) {

                        mediaInfo.setWidth( width);
                        mediaInfo.setHeight( (height - paddingTop - paddingBottom));
                    } else {
                        mediaInfo.setWidth( data.optInt("dimensionsWidth"));
                        mediaInfo.setHeight( data.optInt("dimensionsHeighth"));
                    }


                    mediaInfo.setOwnerId( data.optString("ownerID"));
                    mediaInfo.setCommentsCount( data.optInt("commentsCount"));
                    mediaInfo.setCaption( data.optString("caption"));
                    mediaInfo.setLikesCount( data.optInt("likesCount"));
                    mediaInfo.setLiked( data.optBoolean("viewer_has_liked"));
                    mediaInfo.setThumbnailUrl( data.optString("thumbnail_src"));

                    mediaInfo.setIsVideo( data.optInt("is_video"));

                    mediaInfo.setId( data.optString("id"));
                    mediaInfo.setUrl( data.optString("display_src"));
                    mediaInfo.setVideoUrl( data.optString("video_url"));

                    mediaInfo.setItemType( data.optInt("isTG"));

                    mediaInfo.setOwnerName( data.optString("ownerName"));

                    mediaInfo.setUserName( data.optString("ownerInsUserName"));

                    mediaInfo.setOwnerProfilePicUrl( data.optString("owner_profile_pic_url"));

                    // optLong yields 0 for a missing date. A missing or non-positive timestamp
                    // therefore leaves both date strings empty instead of formatting epoch 0.
                    long createtime = data.optLong("date");
                    if (createtime <= 0) {
                        mediaInfo.setDate( "");
                        mediaInfo.setRelativeTime( "");
                    } else {
                        mediaInfo.setDate( DateUtil.formatTimestamp(createtime));

                        mediaInfo.setRelativeTime( DateUtil.formatRelativeTime(createtime));
                    }


                    MediaInfoItem child;
                    List<MediaInfoItem> childList = new ArrayList<MediaInfoItem>();
                    // Children are optional. When the array is absent, setItems is never called,
                    // so the items keep whatever MediaInfo starts with.
                    JSONArray childs = data.optJSONArray("edge_sidecar_to_children");
                    if (childs != null) {

                        for (int ii = 0; ii < childs.length(); ii++) {
                            JSONObject childdata = childs.optJSONObject(ii);
                            child = new MediaInfoItem();

                            child.setTypeName( childdata.optString("__typename"));
                            child.setId( childdata.optString("id"));
                            child.setDisplayUrl( childdata.optString("display_url"));

                            child.setThumbnailUrl( childdata.optString("thumbnail_src"));
                            child.setVideoUrl( childdata.optString("video_url"));

                            child.setShortcode( childdata.optString("shortcode"));


                            // Children use the same rule as the post: screen size when the metrics
                            // are known, otherwise the child's own server dimensions.
                            if (width > 0 && height > 0 && paddingTop > 0) {

                                child.setWidth( width);
                                child.setHeight( (height - paddingTop - paddingBottom));
                            } else {
                                child.setWidth( childdata.optInt("dimensionsWidth"));
                                child.setHeight( childdata.optInt("dimensionsHeighth"));
                            }


                            child.setIsVideo( childdata.optInt("is_video"));
                            // Any one child with is_video equal to 1 marks the whole post as
                            // having video. Nothing clears the flag afterwards.
                            if (childdata.optInt("is_video") == 1) {
                                mediaInfo.setHasVideo( true);
                            }

                            long childcreatetimekey = childdata.optLong("date");
                            if (childcreatetimekey <= 0) {
                                child.setDate( "");
                                child.setRelativeTime( "");
                            } else {
                                child.setDate( DateUtil.formatTimestamp(childcreatetimekey));
                                child.setRelativeTime( DateUtil.formatRelativeTime(childcreatetimekey));
                            }


                            childList.add(child);
                        }
                        mediaInfo.setItems( childList);
                    }

                    result.setMedia(mediaInfo);
                    deliverResult(result, message);
                } else if ("204".equals(code)) {
                    JSONObject data = obj.getJSONObject("data");
                    notifyFailure("" + index, data.toString());
                } else {
                    notifyFailure("" + index, message);
                }
            } else {
                notifyFailure("" + index, "空值错误");
            }
        } catch (JSONException e1) {
            e1.printStackTrace();
            notifyFailure("" + index, "解析数据出错  ");
        }
    }

}
