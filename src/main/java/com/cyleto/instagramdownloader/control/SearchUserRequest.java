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
 * UserItem with the user name in mediaId, the full name in url, the follower count in height,
 * the avatar URL in thumbnail, whether private in selected and whether verified in video. Only
 * code "200" delivers a result.
 */
public class SearchUserRequest extends BaseResponseHandler<List<UserItem>> {

    public SearchUserRequest(Context context) {
        super(context);
    }

    @Override
    protected void onError(VolleyError error) {
        notifyFailure("", "数据加载失败，请检查网络是否稳定");
    }

    @Override
    protected void processResult(String response) {
        try {
            JSONObject root = new JSONObject(response);
            String code = root.optString("code");
            if (!"200".equals(code)) {
                notifyFailure(code, root.optString("message"));
                return;
            }
            JSONArray nodes = root.getJSONObject("data").getJSONArray("nodes");
            List<UserItem> users = new ArrayList<UserItem>();
            for (int i = 0; i < nodes.length(); i++) {
                JSONObject node = nodes.getJSONObject(i);
                UserItem user = new UserItem();
                user.setMediaId(node.optString("username"));
                user.setUrl(node.optString("full_name"));
                user.setHeight(node.optInt("followed_by"));
                user.setThumbnail(node.optString("profile_pic_url"));
                user.setSelected(node.optBoolean("is_private"));
                user.setVideo(node.optBoolean("is_verified"));
                users.add(user);
            }
            deliverResult(users, root.optString("message"));
        } catch (JSONException e) {
            notifyFailure("0", "解析数据出错");
        }
    }
}
