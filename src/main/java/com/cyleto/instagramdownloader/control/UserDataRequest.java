/*
 * Builds a MediaGroup from a user list response. A network error, a non-200 code or JSON that does
 * not parse ends in a failure with its own code. Otherwise group.items gets one MediaItem per
 * node, in order, and the group is delivered.
 */
package com.cyleto.instagramdownloader.control;

import android.content.Context;

import com.android.volley.VolleyError;
import com.cyleto.instagramdownloader.models.MediaGroup;
import com.cyleto.instagramdownloader.models.MediaItem;
import com.cyleto.instagramdownloader.request.BaseResponseHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * Parses a list of idol users (act=getUserList, act=searchInsers) from data.nodes into a
 * MediaGroup whose tabIndex is the tab index the request was made for. Users whose id is among the
 * saved ids come marked saved. Only code "200" delivers a result, with the server's message.
 */
public class UserDataRequest extends BaseResponseHandler<MediaGroup> {
    /**
     * Put into the group, so the receiver knows which tab the list belongs to.
     */
    private final int tabIndex;
    /**
     * May be null, and then no user comes marked saved.
     */
    private final List<Integer> savedIds;

    public UserDataRequest(Context context, int tabIndex, List<Integer> savedIds) {
        super(context);
        this.tabIndex = tabIndex;
        this.savedIds = savedIds;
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
            MediaGroup group = new MediaGroup();
            group.tabIndex = tabIndex;
            for (int i = 0; i < nodes.length(); i++) {
                JSONObject node = nodes.getJSONObject(i);
                MediaItem user = new MediaItem();
                // A missing wpUserID reads as 0, and other absent fields fall back to "" or 0
                // instead of failing.
                user.setUserId(node.optInt("wpUserID"));
                user.setUserName(node.optString("insUserName"));
                user.setFullName(node.optString("insNickName"));
                user.setAvatarUrl(node.optString("avaterURL"));
                user.setTypeName(node.optString("userTypeName"));
                user.setFollowerCount(node.optInt("followed_by"));
                user.setFollowingCount(node.optInt("follows"));
                user.setMediaCount(node.optInt("mediaCount"));
                // is_verified is read as an int, not a boolean.
                user.setIsVerified(node.optInt("is_verified"));
                user.setLanguage(node.optString("language"));
                user.setLastPostTime(node.optString("lastPostTime"));
                user.setNicknamePinyin(node.optString("nicknamePingying"));
                // Marked saved only when this user's wpUserID is among savedIds; for example, with
                // savedIds holding 40, the node whose wpUserID is 40 is marked saved.
                user.setSaved(savedIds != null && savedIds.contains(user.getUserId()));
                group.items.add(user);
            }
            deliverResult(group, root.optString("message"));
        } catch (JSONException e) {
            notifyFailure("0", "解析数据出错");
        }
    }
}
