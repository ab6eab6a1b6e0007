/*
 * Handles replies where only success or failure matters. A top-level "code" of "200" delivers an
 * empty string with the server message, and any other code fails with that code and message.
 * Network errors fail with an empty code and malformed JSON with code "0".
 */
package com.cyleto.instagramdownloader.control;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.VolleyError;
import com.cyleto.instagramdownloader.request.BaseResponseHandler;
import com.cyleto.instagramdownloader.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class ResultResponseHandler extends BaseResponseHandler<String> {

    public ResultResponseHandler(Context context) {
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
            disposeResponse(response);
        } catch (JSONException e) {
            e.printStackTrace();
            notifyFailure("0", "解析数据出错  ");
        }
    }

    private void disposeResponse(String response) throws JSONException {
        // A null or empty response produces neither a result nor a failure, so nothing is reported
        // to the caller in that case.
        if (!TextUtils.isEmpty(response)) {
            JSONObject jsonObject = new JSONObject(response);
            String code = jsonObject.optString("code");
            String msg = jsonObject.optString("message");
            if ("200".equals(code)) {
                deliverResult("", msg);
            } else {
                notifyFailure(code, msg);
            }
        }


    }

}
