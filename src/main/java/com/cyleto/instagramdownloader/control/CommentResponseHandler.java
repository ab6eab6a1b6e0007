/*
 * Parses the JSON reply to a posted comment into a CaptionInfo that describes the new comment. A
 * top-level "code" of "200" builds the object from the "data" block and delivers it with the
 * server message. Any other code fails with that code and message. Malformed JSON fails with code
 * "0" and network errors with an empty code.
 */
package com.cyleto.instagramdownloader.control;

import android.content.Context;

import com.android.volley.VolleyError;
import com.cyleto.instagramdownloader.models.CaptionInfo;
import com.cyleto.instagramdownloader.request.BaseResponseHandler;
import com.cyleto.instagramdownloader.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class CommentResponseHandler extends BaseResponseHandler<CaptionInfo> {

    public CommentResponseHandler(Context context) {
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
        Logger.log("disposeResponse-->" + response);
        JSONObject jsonObject = new JSONObject(response);
        if (jsonObject != null) {
            String code = jsonObject.optString("code");
            String msg = jsonObject.optString("message");
            if ("200".equals(code)) {
                // A missing "data" object throws here and becomes the "0" parse failure. The
                // fields below use optString, so absent ones become empty strings.
                JSONObject obj = jsonObject.getJSONObject("data");
                CaptionInfo captionInfo = new CaptionInfo();
                captionInfo.setCreatedTime(obj.optString("created_time"));
                captionInfo.setText(obj.optString("text"));
                captionInfo.setUserName(obj.optString("username"));
                captionInfo.setAvatarUrl(obj.optString("profile_picture"));
                captionInfo.setUserId(obj.optString("userID"));
                captionInfo.setFullName(obj.optString("full_name"));
                // The comment id comes from the "id" key here, while the list reply uses
                // "commentID".
                captionInfo.setCommentId(obj.optString("id"));
                deliverResult(captionInfo, msg);
            } else {
                notifyFailure(code, msg);
            }
        } else {
            notifyFailure("", "空值错误");
        }
    }


}
