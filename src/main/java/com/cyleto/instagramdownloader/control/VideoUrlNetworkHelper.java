/*
 * Extracts a video address from a reply. On code "200", it delivers the "video_url" string of
 * "data" with the server message. Other codes fail with the server's code and message, and network
 * errors fail with an empty code.
 */
package com.cyleto.instagramdownloader.control;

import android.content.Context;

import com.android.volley.VolleyError;
import com.cyleto.instagramdownloader.request.BaseResponseHandler;
import com.cyleto.instagramdownloader.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoUrlNetworkHelper extends BaseResponseHandler<String> {

    public VideoUrlNetworkHelper(Context context) {
        super(context);
    }

    @Override
    protected void onError(VolleyError error) {
        notifyFailure("", "数据加载失败，请检查网络是否稳定");
    }

    @Override
    protected void processResult(String response) {
        try {
            Logger.log("disposeResponse-->" + response);
            JSONObject mJSONObject = new JSONObject(response);

            if (mJSONObject != null) {
                String code = mJSONObject.optString("code");
                String message = mJSONObject.optString("message");
                if ("200".equals(code)) {
                    // A missing "data" object throws JSONException and becomes failure code "0". A
                    // missing "video_url" is delivered as an empty string rather than as a
                    // failure.
                    JSONObject data = mJSONObject.getJSONObject("data");
                    deliverResult(data.optString("video_url"), message);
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
