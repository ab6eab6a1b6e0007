/*
 * Turns a JSON reply of the form {code, message, data} into a NamedSize and hands it to the base
 * handler. On code "200", the data object's code, status and imageCount fields go into the name,
 * width and height slots. Any other code is reported as a failure with the server's code and
 * message. Network errors and malformed JSON become failures with fixed messages.
 */
package com.cyleto.instagramdownloader.control;

import android.content.Context;

import com.android.volley.VolleyError;
import com.cyleto.instagramdownloader.models.NamedSize;
import com.cyleto.instagramdownloader.request.BaseResponseHandler;
import com.cyleto.instagramdownloader.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class ImageCountRequest extends BaseResponseHandler<NamedSize> {


    public ImageCountRequest(Context mContext){
        super(mContext);
    }

    @Override
    protected void onError(VolleyError error) {
        notifyFailure("", "数据加载失败，请检查网络是否稳定");
    }

    @Override
    protected void processResult(String response) {
        try {
            Logger.log( "disposeResponse-->" + response);
            JSONObject obj = new JSONObject(response);
            NamedSize result = new NamedSize();
            if (obj != null) {
                String code = obj.optString("code");
                String message = obj.optString("message");
                // Comparing against the literal keeps a missing code, which optString turns into
                // an empty string, on the failure path.
                if ("200".equals(code)) {
                    // getJSONObject throws when data is absent, and the catch reports that as a
                    // parse failure with code 0.
                    JSONObject data = obj.getJSONObject("data");
                    result.setName(data.optString("code"));
                    result.setWidth(data.optInt("status"));
                    result.setHeight(data.optInt("imageCount"));
                    deliverResult(result, message);
                } else {
                    notifyFailure(code, message);
                }
            } else {
                notifyFailure("", "空值错误");
            }
        } catch (JSONException e1) {
            e1.printStackTrace();
            notifyFailure("0", "解析数据出错  ");
        }
    }

}
