/*
 * Reports the outcome of a request whose reply is read only for "code" and "message". On "200" it
 * delivers the request code as a string, and otherwise it fails with that same request code, so a
 * caller can tell which request finished. The code comes from setRequestCode and defaults to 0.
 */
package com.cyleto.instagramdownloader.control;

import android.content.Context;

import com.android.volley.VolleyError;
import com.cyleto.instagramdownloader.request.BaseResponseHandler;
import com.cyleto.instagramdownloader.util.Logger;

import org.json.JSONObject;

public class FollowNetworkHelper extends BaseResponseHandler<String> {
    /**
     * Shared by every reply this instance handles, so setting it again before an earlier reply
     * arrives makes both replies report the newer value.
     */
    private int requestCode = 0;

    public FollowNetworkHelper(Context context) {
        super(context);
    }

    public void setRequestCode(int requestCode) {
        this.requestCode = requestCode;
    }

    @Override
    protected void onError(VolleyError error) {
        notifyFailure(requestCode + "", "数据加载失败，请检查网络是否稳定");
    }

    @Override
    protected void processResult(String response) {
        try {
            Logger.log("FollowNetworkHelper disposeResponse-->" + response);
            JSONObject mJSONObject = new JSONObject(response);
            String code = mJSONObject.optString("code");
            String message = mJSONObject.optString("message");
            if ("200".equals(code)) {
                deliverResult(requestCode+"", message);
            } else {
                notifyFailure(requestCode+"", message);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.log("e>>" + e.toString());
            notifyFailure(requestCode + "", "解析数据出错  " + e.toString() + "\n " + response);
        }
    }
}
