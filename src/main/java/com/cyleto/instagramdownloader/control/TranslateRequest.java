/*
 * Sends a caption translation request and turns the reply into a ProgressInfo. Its label is
 * data.captionCN and its position is the index most recently set, so callers can match the result
 * to a list row. A non-200 code, a network error or a parse error goes to notifyFailure instead.
 */
package com.cyleto.instagramdownloader.control;

import android.content.Context;

import com.android.volley.VolleyError;
import com.cyleto.instagramdownloader.models.ProgressInfo;
import com.cyleto.instagramdownloader.request.BaseResponseHandler;
import com.cyleto.instagramdownloader.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class TranslateRequest extends BaseResponseHandler<ProgressInfo> {
    /**
     * -1 means no row has been set yet, and the one-argument constructor keeps that value.
     */
    private int position = -1;

    public TranslateRequest(Context context) {
        this(context, -1);
    }

    public TranslateRequest(Context context, int position) {
        super(context);

        this.position = position;
    }

    public void setPosition(int position) {
        this.position = position;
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
            JSONObject jObj = new JSONObject(response);
            if (jObj == null) {
                notifyFailure("", "空值错误");
                return;
            }
            String resultCode = jObj.optString("code");
            String message = jObj.optString("message");
            // optString gives "" when code is missing, which fails the check and passes the server
            // message through.
            if (!"200".equals(resultCode)) {
                notifyFailure(resultCode, message);
                return;

            }
            // A missing data object throws JSONException and is reported as code "0".
            JSONObject jsonObj = jObj.getJSONObject("data");
            ProgressInfo obj = new ProgressInfo();
            obj.setLabel(jsonObj.optString("captionCN"));
            // The position is read when the reply is parsed, so a setPosition call made between
            // the post and the reply changes which row this result names.
            obj.setPosition(position);
            deliverResult(obj, message);
        } catch (JSONException e) {
            e.printStackTrace();
            notifyFailure("0", "解析数据出错  ");
        }
    }

}
