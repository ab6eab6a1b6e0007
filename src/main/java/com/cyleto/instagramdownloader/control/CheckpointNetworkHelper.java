package com.cyleto.instagramdownloader.control;

import android.content.Context;

import com.android.volley.VolleyError;
import com.cyleto.instagramdownloader.models.LinkInfo;
import com.cyleto.instagramdownloader.request.BaseResponseHandler;
import com.cyleto.instagramdownloader.util.Logger;

import org.json.JSONObject;

/**
 * Reads checkpoint details from "data" into a LinkInfo. "checkpoint_url" goes to url,
 * "checkParamKeyName" to description and "csrfmiddlewaretoken" to title.
 */
public class CheckpointNetworkHelper extends BaseResponseHandler<LinkInfo> {
    private int errorCode = 0;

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
            if ("200".equals(code)) {
                JSONObject data = mJSONObject.getJSONObject("data");
                LinkInfo linkInfo = new LinkInfo();
                linkInfo.setDescription(data.optString("checkParamKeyName"));
                linkInfo.setUrl(data.optString("checkpoint_url"));
                linkInfo.setTitle(data.optString("csrfmiddlewaretoken"));
                deliverResult(linkInfo, message);
            } else {
                // Non-200 responses report errorCode, which stays 0 in the code shown, together
                // with the server's message.
                notifyFailure(errorCode+"", message);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.log("e>>" + e.toString());
            notifyFailure("0", "解析数据出错  " + e.toString() + "\n " + response);
        }
    }
}
