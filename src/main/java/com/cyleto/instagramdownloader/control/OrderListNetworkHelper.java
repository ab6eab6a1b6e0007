/*
 * Builds a list of MediaMetadata from an array of order objects under "data". Each order's fields
 * go into MediaMetadata setters whose names do not describe them, so readers must follow the
 * mapping in the loop. A success with no orders still delivers, with an empty list and the no_data
 * string instead of the server message. Other codes fail with the server's code, and JSON errors
 * with "0".
 */
package com.cyleto.instagramdownloader.control;

import android.content.Context;

import com.android.volley.VolleyError;
import com.cyleto.instagramdownloader.R;
import com.cyleto.instagramdownloader.models.MediaMetadata;
import com.cyleto.instagramdownloader.request.BaseResponseHandler;
import com.cyleto.instagramdownloader.util.Logger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderListNetworkHelper extends BaseResponseHandler<List<MediaMetadata>> {

    public OrderListNetworkHelper(Context context) {
        super(context);
    }

    @Override
    protected void onError(VolleyError error) {
        notifyFailure("", "数据加载失败，请检查网络是否稳定");
    }

    @Override
    protected void processResult(String response) {
        Logger.log("response--->" + response);
        try {
            Logger.log("disposeResponse-->" + response);
            JSONObject mJSONObject = new JSONObject(response);
            List<MediaMetadata> feedMediaInfos = new ArrayList<MediaMetadata>();
            if (mJSONObject != null) {
                String code = mJSONObject.optString("code");
                String message = mJSONObject.optString("message");
                if ("200".equals(code)) {
                    JSONArray data = mJSONObject.optJSONArray("data");
                    if (data != null && data.length() > 0) {
                        for (int i = 0; i < data.length(); i++) {
                            // An element that is not an object throws JSONException, which drops
                            // the whole list and fails with code "0"; no partial list is
                            // delivered.
                            JSONObject order = data.getJSONObject(i);
                            MediaMetadata mediaMetadata = new MediaMetadata();
                            // Mapping: id to width, code to url, addtime to thumbnailUrl, status
                            // to height, count to mediaType, and the remaining string keys to
                            // caption, username, profilePicUrl and createdAt as written. Numeric
                            // keys read through optInt default to 0 when absent.
                            mediaMetadata.setWidth(order.optInt("id"));
                            mediaMetadata.setUrl(order.optString("code"));
                            mediaMetadata.setThumbnailUrl(order.optString("addtime"));
                            mediaMetadata.setHeight(order.optInt("status"));
                            mediaMetadata.setCaption(order.optString("taobaoOrderSelf"));
                            mediaMetadata.setUsername(order.optString("buyTime"));
                            mediaMetadata.setProfilePicUrl(order.optString("sendTime"));
                            mediaMetadata.setCreatedAt(order.optString("expressNO"));
                            mediaMetadata.setMediaType(order.optInt("count"));
                            feedMediaInfos.add(mediaMetadata);
                        }
                        deliverResult(feedMediaInfos, message);
                    } else {
                        deliverResult(feedMediaInfos, getContext().getString(R.string.no_data));
                    }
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
