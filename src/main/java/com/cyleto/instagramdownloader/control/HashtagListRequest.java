/*
 * Turns a tag search response into a list of DownloadFile entries. A network error, a code other
 * than "200" and JSON that does not parse are each reported as failures with their own code.
 */
package com.cyleto.instagramdownloader.control;

import android.content.Context;

import com.android.volley.VolleyError;
import com.cyleto.instagramdownloader.models.DownloadFile;
import com.cyleto.instagramdownloader.request.BaseResponseHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Parses a tag search (act=searchTag): each of data.nodes becomes a DownloadFile with the tag
 * name in url and its post count in size. Only code "200" delivers a result.
 */
public class HashtagListRequest extends BaseResponseHandler<List<DownloadFile>> {

    public HashtagListRequest(Context context) {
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
            List<DownloadFile> tags = new ArrayList<DownloadFile>();
            for (int i = 0; i < nodes.length(); i++) {
                JSONObject node = nodes.getJSONObject(i);
                DownloadFile tag = new DownloadFile();
                tag.setUrl(node.optString("name"));
                // An absent name or media_count gives "" or 0 rather than a failure.
                tag.setSize(node.optInt("media_count"));
                tags.add(tag);
            }
            // An empty nodes array delivers an empty list.
            deliverResult(tags, root.optString("message"));
        } catch (JSONException e) {
            notifyFailure("0", "解析数据出错");
        }
    }
}
