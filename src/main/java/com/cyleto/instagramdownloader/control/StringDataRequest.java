/*
 * Checks a {code, message, data} reply and, on code "200", delivers the data field as a string.
 * optString gives a nested object or array as its JSON text, and an empty string when the field is
 * missing. Other codes fail with the server's code and message. Connection and parse errors fail
 * with fixed messages, the parse case using code 0.
 */
package com.cyleto.instagramdownloader.control;

import android.content.Context;

import com.android.volley.VolleyError;
import com.cyleto.instagramdownloader.request.BaseResponseHandler;
import com.cyleto.instagramdownloader.util.Logger;

import org.json.JSONObject;

public class StringDataRequest extends BaseResponseHandler<String> {

    public StringDataRequest(Context mContext){
        super(mContext);
    }

    @Override
    protected void onError(VolleyError error) {
        notifyFailure("", "连接失败");
    }

    @Override
    protected void processResult(String response) {
        Logger.log("response--->"+response);
        try {
            JSONObject obj = new JSONObject(response);
            String code = obj.optString("code");
            String message = obj.optString("message");
            if ("200".equals(code)) {
                String result = obj.optString("data");
                Logger.log("result>>>>>" + result);
                deliverResult(result, message);
            } else {
                notifyFailure(code, message);
            }
        } catch (Exception e1) {
            e1.printStackTrace();
            notifyFailure("0", "解析数据出错  ");
        }
    }
}
