/*
 * Extracts a user name from a reply. When "code" is "200", it delivers the "insUserName" string
 * from "data" with the server message. Other codes fail with the server's code and message, and
 * network errors fail with an empty code.
 */
package com.cyleto.instagramdownloader.control;

import android.content.Context;

import com.android.volley.VolleyError;
import com.cyleto.instagramdownloader.request.BaseResponseHandler;
import com.cyleto.instagramdownloader.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class InsUserNameNetworkHelper extends BaseResponseHandler<String> {

    public InsUserNameNetworkHelper(Context context) {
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
            JSONObject mJSONObject = new JSONObject(response);
            String code = mJSONObject.optString("code");
            String message = mJSONObject.optString("message");
            if ("200".equals(code)) {
                // A missing "data" object throws JSONException, caught below as failure code "0".
                // A missing name inside it is delivered as an empty string.
                JSONObject responces_bean = mJSONObject.getJSONObject("data");
                deliverResult(responces_bean.optString("insUserName"), message);
            } else {
                notifyFailure(code, message);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            notifyFailure("0", "解析数据出错  ");
        }

    }
}
