/*
 * Applies a status reply to local state before reporting success. On code "200", it saves trial
 * time, purchase time, state and share flag through ShareStatus, stores the price when present,
 * and then delivers an empty string. Other codes fail with the server's code and message. Any
 * exception fails with code 0.
 */
package com.cyleto.instagramdownloader.control;

import android.content.Context;

import com.android.volley.VolleyError;
import com.cyleto.instagramdownloader.request.BaseResponseHandler;
import com.cyleto.instagramdownloader.util.Logger;
import com.cyleto.instagramdownloader.util.PrefUtil;

import org.json.JSONObject;

public class VipStatusRequest extends BaseResponseHandler<String> {

    public VipStatusRequest(Context mContext){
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
            Logger.log( "disposeResponse-->" + response);
            JSONObject obj = new JSONObject(response);
            String code = obj.optString("code");
            String message = obj.optString("message");
            if ("200".equals(code)) {
                JSONObject data = obj.getJSONObject("data");
                // tryTime and buytime arrive in seconds and are multiplied by 1000 to give
                // milliseconds; for example, 1500 becomes 1500000. Missing values become 0.
                ShareStatus.saveShareState(getContext(),data.optLong("tryTime") * 1000, data.optLong("buytime") * 1000, data.optInt("statue"),data.optInt("wxshare"));
                // The price is written only when the key exists, so an earlier stored price is
                // kept when a reply omits it.
                if (data.has("price")) {
                    PrefUtil.setFloat(getContext(), "price", (float) data.optDouble("price"));
                }
                deliverResult("", message);
            } else {
                notifyFailure(code, message);
            }
        } catch (Exception e1) {
            e1.printStackTrace();
            notifyFailure("0", "解析数据出错  ");
        }
    }
}
