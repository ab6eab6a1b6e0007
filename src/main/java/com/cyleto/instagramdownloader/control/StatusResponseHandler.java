/*
 * Maps a status reply to a CountedLabel and passes it to deliverResult when the code is "200".
 * Other codes pass the server code and message to notifyFailure.
 */
package com.cyleto.instagramdownloader.control;

import android.content.Context;

import com.android.volley.VolleyError;
import com.cyleto.instagramdownloader.models.CountedLabel;
import com.cyleto.instagramdownloader.request.BaseResponseHandler;
import com.cyleto.instagramdownloader.util.Logger;

import org.json.JSONObject;

/**
 * Reads a status reply into a CountedLabel, with data.code as the label and data.type as the count.
 */
public class StatusResponseHandler extends BaseResponseHandler<CountedLabel> {

    public StatusResponseHandler(Context context) {
        super(context);
    }

    /**
     * Connection failures get a short fixed message and an empty code.
     */
    @Override
    protected void onError(VolleyError error) {
        notifyFailure("", "连接失败");
    }

    @Override
    protected void processResult(String response) {
        Logger.log("response--->" + response);
        try {
            JSONObject jb = new JSONObject(response);
            String code = jb.optString("code");
            String message = jb.optString("message");
            if ("200".equals(code)) {

                // A 200 reply without a data object throws here and ends in the catch with code
                // "0".
                JSONObject json_data = jb.getJSONObject("data");
                CountedLabel status_down = new CountedLabel();
                status_down.setLabel(json_data.optString("code"));
                status_down.setCount(json_data.optInt("type"));
                deliverResult(status_down, message);

            } else {

                notifyFailure(code, message);

            }

        } catch (Exception e) {
            // The catch takes any Exception, not only JSON errors, so every parse failure is
            // reported the same way.
            e.printStackTrace();
            notifyFailure("0", "解析数据出错  ");
        }
    }
}
