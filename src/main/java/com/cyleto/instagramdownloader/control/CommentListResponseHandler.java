/*
 * Parses the JSON reply of a comment-list request into a ContainerInfo that holds ProfileData
 * entries plus paging and like data. processResult is the entry point for a raw response. It hands
 * the response to disposeResponse and turns any JSONException into a failure with code "0".
 * Network errors arrive in onError and fail with an empty code. Only a top-level "code" of "200"
 * produces a result; any other code goes to notifyFailure with the server's "message".
 */
package com.cyleto.instagramdownloader.control;

import android.content.Context;

import com.android.volley.VolleyError;
import com.cyleto.instagramdownloader.models.ContainerInfo;
import com.cyleto.instagramdownloader.models.ProfileData;
import com.cyleto.instagramdownloader.request.BaseResponseHandler;
import com.cyleto.instagramdownloader.util.Logger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommentListResponseHandler extends BaseResponseHandler<ContainerInfo> {

    public CommentListResponseHandler(Context context) {
        super(context);
    }

    @Override
    protected void onError(VolleyError error) {
        notifyFailure("", "数据加载失败，请检查网络是否稳定");
    }

    @Override
    protected void processResult(String response) {
        try {
            disposeResponse(response);
        } catch (JSONException e) {
            e.printStackTrace();
            notifyFailure("0", "解析数据出错,请重新再试");
        }
    }


    private void disposeResponse(String response) throws JSONException {
        Logger.log("disposeResponse-->" + response);
        JSONObject jsonObject = new JSONObject(response);
        ContainerInfo containerInfo = new ContainerInfo();
        List<ProfileData> datas = new ArrayList<ProfileData>();
        if (jsonObject != null) {
            String code = jsonObject.optString("code");
            String msg = jsonObject.optString("message");
            if ("200".equals(code)) {
                // getJSONObject and getJSONArray throw when "data" or "nodes" is missing, which
                // ends in the "0" parse failure from processResult. Each per-comment field below
                // uses optString, so a missing field becomes an empty string instead of an error.
                JSONObject obj = jsonObject.getJSONObject("data");
                JSONArray jsonArray = obj.getJSONArray("nodes");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject json = jsonArray.getJSONObject(i);
                    ProfileData data = new ProfileData();
                    data.setText(json.optString("text"));
                    data.setCommentId(json.optString("commentID"));
                    data.setUserName(json.optString("username"));
                    data.setAvatarUrl(json.optString("userProfile_pic_url"));
                    data.setUserId(json.optString("userID"));
                    data.setCreatedAt(json.optString("created_at"));
                    datas.add(data);
                }
                // An empty "nodes" array still delivers a result, with an empty entry list.
                containerInfo.setEntries(datas);
                // -1 marks an absent count or likeCount, so callers can tell missing from zero.
                // likeCount is stored through setLimit.
                if (obj.has("count")) {
                    containerInfo.setCount(obj.optInt("count"));
                } else {
                    containerInfo.setCount(-1);
                }
                if (obj.has("likeCount")) {
                    containerInfo.setLimit(obj.optInt("likeCount"));
                } else {
                    containerInfo.setLimit(-1);
                }
                // selected has three states: true or false from viewer_has_liked, or null when the
                // server left the key out.
                if (obj.has("viewer_has_liked")) {
                    containerInfo.setSelected(obj.optBoolean("viewer_has_liked"));
                } else {
                    containerInfo.setSelected(null);
                }
                // Paging state reuses generic ContainerInfo fields: id holds csrftoken, kind holds
                // end_cursor, name holds referer and enabled holds has_next_page, which is false
                // when absent.
                containerInfo.setId(obj.optString("csrftoken"));
                containerInfo.setKind(obj.optString("end_cursor"));
                containerInfo.setName(obj.optString("referer"));
                containerInfo.setEnabled(obj.optBoolean("has_next_page"));
                deliverResult(containerInfo, msg);
            } else {
                notifyFailure(code, msg);
            }
        } else {
            notifyFailure("", "空值错误");
        }
    }


}
