/*
 * Handles the checkpoint reply. When "code" is "200", it fills a MediaStats from "data" and
 * delivers it with the server message. Other codes fail with the server's own code and message,
 * and network errors fail with an empty code.
 */
package com.cyleto.instagramdownloader.control;

import android.content.Context;

import com.android.volley.VolleyError;
import com.cyleto.instagramdownloader.models.MediaStats;
import com.cyleto.instagramdownloader.request.BaseResponseHandler;
import com.cyleto.instagramdownloader.util.Logger;

import org.json.JSONObject;

/**
 * Reads checkpoint details from "data" into a MediaStats. "checkpoint_url" goes to url,
 * "checkParamKeyName" to description and "csrfmiddlewaretoken" to title.
 */
public class CheckpointNetworkHelper extends BaseResponseHandler<MediaStats> {

    public CheckpointNetworkHelper(Context context) {
        super(context);
    }

    @Override
    protected void onError(VolleyError error) {
        notifyFailure("", "数据加载失败，请检查网络是否稳定");
    }

    @Override
    protected void processResult(String response) {
        try {
            Logger.log("FollowNetworkHelper disposeResponse-->" + response);
            JSONObject mJSONObject = new JSONObject(response);
            String code = mJSONObject.optString("code");
            String message = mJSONObject.optString("message");
            // optString turns a numeric 200 into "200", so either form matches. A missing code
            // becomes "" and goes to the failure branch.
            if ("200".equals(code)) {
                // A missing or non-object "data" throws here. Every Exception is caught below,
                // giving code "0" with the exception text and the raw response appended to the
                // message.
                JSONObject data = mJSONObject.getJSONObject("data");
                MediaStats mediaStats = new MediaStats();
                mediaStats.setDescription(data.optString("checkParamKeyName"));
                mediaStats.setUrl(data.optString("checkpoint_url"));
                mediaStats.setTitle(data.optString("csrfmiddlewaretoken"));
                deliverResult(mediaStats, message);
            } else {
                // Non-200 responses report the server's code and message.
                notifyFailure(code, message);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.log("e>>" + e.toString());
            notifyFailure("0", "解析数据出错  " + e.toString() + "\n " + response);
        }
    }
}
