/*
 * Turns a user list response into UserItems in the order of data.nodes. A network error, a non-200
 * code and JSON that does not parse are each reported as failures, each with its own code.
 */
package com.cyleto.instagramdownloader.control;

import android.content.Context;

import com.android.volley.VolleyError;
import com.cyleto.instagramdownloader.models.UserItem;
import com.cyleto.instagramdownloader.request.BaseResponseHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Parses a user list (act=searchUser, act=getRecommendUser): each of data.nodes becomes a
 * UserItem. Only code "200" delivers a result.
 */
public class SearchUserRequest extends BaseResponseHandler<List<UserItem>> {

    public SearchUserRequest(Context context) {
        super(context);
    }

    @Override
    protected void onError(VolleyError error) {
        // A network failure carries an empty code and a fixed message asking the user to check the
        // network.
        notifyFailure("", "数据加载失败，请检查网络是否稳定");
    }

    @Override
    protected void processResult(String response) {
        try {
            JSONObject root = new JSONObject(response);
            String code = root.optString("code");
            // A missing code reads as "" and fails like any other non-200 code, with the server's
            // message.
            if (!"200".equals(code)) {
                notifyFailure(code, root.optString("message"));
                return;
            }
            // A missing data or nodes throws JSONException, which is reported as code "0".
            JSONArray nodes = root.getJSONObject("data").getJSONArray("nodes");
            List<UserItem> users = new ArrayList<UserItem>();
            for (int i = 0; i < nodes.length(); i++) {
                JSONObject node = nodes.getJSONObject(i);
                UserItem user = new UserItem();
                user.setUserName(node.optString("username"));
                user.setFullName(node.optString("full_name"));
                // optString, optInt and optBoolean fall back to "", 0 and false, so a node with
                // missing fields still yields a user.
                user.setFollowerCount(node.optInt("followed_by"));
                user.setAvatarUrl(node.optString("profile_pic_url"));
                user.setPrivateAccount(node.optBoolean("is_private"));
                user.setVerified(node.optBoolean("is_verified"));
                users.add(user);
            }
            // An empty nodes array delivers an empty list.
            deliverResult(users, root.optString("message"));
        } catch (JSONException e) {
            notifyFailure("0", "解析数据出错");
        }
    }
}
