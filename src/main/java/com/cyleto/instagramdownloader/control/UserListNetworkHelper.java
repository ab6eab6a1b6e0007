/*
 * Parses one page of accounts into a FeedInfo. Each node in data.nodes becomes an AccountInfo that
 * is saved through GroupDao.saveFollowUser and added to the page's items, and then paging fields
 * are copied from "data". Success delivers the FeedInfo with the server message. Other codes fail
 * with the server's code, JSON errors with code "0", and network errors with an empty code.
 */
package com.cyleto.instagramdownloader.control;

import android.content.Context;

import com.android.volley.VolleyError;
import com.cyleto.instagramdownloader.models.AccountInfo;
import com.cyleto.instagramdownloader.models.FeedInfo;
import com.cyleto.instagramdownloader.request.BaseResponseHandler;
import com.cyleto.instagramdownloader.util.Logger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserListNetworkHelper extends BaseResponseHandler<FeedInfo> {

    public UserListNetworkHelper(Context context) {
        super(context);
    }

    @Override
    protected void onError(VolleyError error) {
        notifyFailure("", "数据加载失败，请检查网络是否稳定");
    }

    @Override
    protected void processResult(String response) {
        FeedInfo mFeedInfo = null;
        try {
            Logger.log("disposeResponse-->" + response);
            JSONObject mJSONObject = new JSONObject(response);
            mFeedInfo = new FeedInfo();
            List<AccountInfo> feedMediaInfos = new ArrayList<AccountInfo>();
            if (mJSONObject != null) {
                String code = mJSONObject.optString("code");
                String message = mJSONObject.optString("message");
                if ("200".equals(code)) {
                    JSONObject data = mJSONObject.getJSONObject("data");
                    // Unlike the optional fields, "data" and "nodes" are required: getJSONObject
                    // and getJSONArray throw JSONException when either is missing, and the reply
                    // then fails with code "0".
                    JSONArray nodes = data.getJSONArray("nodes");
                    for (int i = 0; i < nodes.length(); i++) {
                        JSONObject node = nodes.getJSONObject(i);
                        AccountInfo accountInfo = new AccountInfo();
                        accountInfo.setUsername(node.optString("username"));
                        accountInfo.setFollowRequested(node.optBoolean("requested_by_viewer"));
                        accountInfo.setFollowed(node.optBoolean("followed_by_viewer"));
                        accountInfo.setAvatarUrl(node.optString("profile_pic_url"));
                        accountInfo.setFullName(node.optString("full_name"));
                        accountInfo.setVerified(node.optBoolean("is_verified"));
                        accountInfo.setUserId(node.optString("id"));
                        // Saving happens per node inside the loop. If a later node is not an
                        // object and throws, the earlier accounts are already saved even though
                        // the caller receives a failure.
                        GroupDao.saveFollowUser(getContext(),accountInfo);
                        feedMediaInfos.add(accountInfo);
                    }
                    mFeedInfo.setItems(feedMediaInfos);
                    // A count of -1 marks a reply without a "count" key, keeping it apart from a
                    // real count of 0.
                    if (data.has("count")) {
                        mFeedInfo.setCount(data.optInt("count"));
                    } else {
                        mFeedInfo.setCount(-1);
                    }
                    mFeedInfo.setLastId(data.optString("referer"));
                    // end_cursor is kept as the tracking token and has_next_page as hasNext. A
                    // missing has_next_page reads as false, which ends paging.
                    mFeedInfo.setTrackingToken(data.optString("end_cursor"));
                    mFeedInfo.setHasNext(data.optBoolean("has_next_page"));

                    deliverResult(mFeedInfo, message);
                } else {
                    notifyFailure(code, message);
                }
            } else {
                notifyFailure("", "空值错误");
            }
        } catch (JSONException e) {
            e.printStackTrace();
            notifyFailure("0", "解析数据出错,请重新再试");
        }
    }
}
