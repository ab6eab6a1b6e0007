/*
 * Handles the server's reply to a like request. Volley errors and non-200 JSON codes become
 * failures, and a "200" code delivers the request code as the result string.
 */
package com.cyleto.instagramdownloader.control;

import android.content.Context;

import com.android.volley.VolleyError;
import com.cyleto.instagramdownloader.request.BaseResponseHandler;
import com.cyleto.instagramdownloader.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 点赞数据请求层
 */

public class LikeRequest extends BaseResponseHandler<String> {
    /**
     * Set by LikeController before each send and returned as the success data.
     */
    private int requestCode = -1;

    public LikeRequest(Context context) {
        super(context);
    }

    public void setRequestCode(int requestCode) {
        this.requestCode = requestCode;
    }

    @Override
    protected void onError(VolleyError error) {
        // Every Volley error becomes a failure with an empty code and a fixed network message.
        notifyFailure("", "数据加载失败，请检查网络是否稳定");
    }

    @Override
    protected void processResult(String data) {
        Logger.log("response--->"+data);
        try {
            Logger.log("disposeResponse-->" + data);

            JSONObject jsonObject = new JSONObject(data);
            if (jsonObject != null) {
                String code = jsonObject.optString("code");
                String msg = jsonObject.optString("message");
                // optString turns a numeric 200 as well as the string "200" into "200". So
                // {"code":200,"message":"ok"} succeeds and delivers the request code with "ok".
                if ("200".equals(code)) {
                    deliverResult("" + requestCode, msg);
                } else {
                    notifyFailure(code, msg);
                }
            } else {
                notifyFailure("", "空值错误");
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // A body that is not a JSON object is reported with code "0".
            notifyFailure("0", "解析数据出错  ");
        }
    }
}
