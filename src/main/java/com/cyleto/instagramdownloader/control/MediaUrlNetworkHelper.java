/*
 * Turns a reply into a TokenHolder. On code "200", the "url" field of "data" is stored as the
 * token and delivered with the server message. Other codes fail with the server's own code and
 * message, JSON errors with code "0", and network errors with an empty code.
 */
package com.cyleto.instagramdownloader.control;

import android.content.Context;

import com.android.volley.VolleyError;
import com.cyleto.instagramdownloader.models.TokenHolder;
import com.cyleto.instagramdownloader.request.BaseResponseHandler;
import com.cyleto.instagramdownloader.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class MediaUrlNetworkHelper extends BaseResponseHandler<TokenHolder> {

    public MediaUrlNetworkHelper(Context context) {
        super(context);
    }

    @Override
    protected void onError(VolleyError error) {
        notifyFailure("", "数据加载失败，请检查网络是否稳定");
    }

    @Override
    protected void processResult(String response) {
        TokenHolder mToken = null;
        Logger.log("GetMeidaNewURLNetworkHelper response--->" + response);
        try {
            JSONObject mJSONObject = new JSONObject(response);

            if (mJSONObject != null) {
                String code = mJSONObject.optString("code");
                String message = mJSONObject.optString("message");
                if ("200".equals(code)) {
                    JSONObject data = mJSONObject.getJSONObject("data");
                    mToken = new TokenHolder();
                    // optString gives "" when "url" is missing, so a success reply without it
                    // still delivers a holder with an empty token; success alone does not mean a
                    // usable address.
                    mToken.setToken(data.optString("url"));

                    deliverResult(mToken, message);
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
