/*
 * Turns a JSON reply whose nodes describe single images into a SearchQuery of MediaInfo entries,
 * then hands it to deliverResult from the BaseResponseHandler base. A reply code of "200" leads to
 * parsing. Any other code goes with the server message to notifyFailure. A missing data object or
 * nodes array ends in the JSONException branch with code "0". Network failures arrive through
 * onError and never reach processResult. Every entry and its single item are typed GraphImage,
 * whatever the reply says.
 */
package com.cyleto.instagramdownloader.control;

import android.content.Context;

import com.android.volley.VolleyError;
import com.cyleto.instagramdownloader.models.MediaInfo;
import com.cyleto.instagramdownloader.models.MediaInfoItem;
import com.cyleto.instagramdownloader.models.SearchQuery;
import com.cyleto.instagramdownloader.request.BaseResponseHandler;
import com.cyleto.instagramdownloader.util.Logger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GraphImageResponseHandler extends BaseResponseHandler<SearchQuery> {

    public GraphImageResponseHandler(Context context) {
        super(context);
    }

    /**
     * Volley errors are reported with a fixed message, and the error itself is not inspected.
     */
    @Override
    protected void onError(VolleyError error) {
        // 加载失败
        notifyFailure("", "数据加载失败，请检查网络是否稳定");
    }

    @Override
    protected void processResult(String response) {
        try {
            Logger.log("disposeResponse-->" + response);
            JSONObject jb = new JSONObject(response);
            SearchQuery searchQuery = new SearchQuery();

            List<MediaInfo> images = new ArrayList<>();

            if (jb != null) {
                String code = jb.optString("code");
                String message = jb.optString("message");
                if ("200".equals(code)) {
                    JSONObject data_json = jb.getJSONObject("data");
                    JSONArray nodes = data_json.getJSONArray("nodes");
                    for (int i = 0; i < nodes.length(); i++) {
                        JSONObject node_json = nodes.getJSONObject(i);
                        // One mediaURL value feeds the thumbnail URL, the full URL and the item's
                        // display and thumbnail URLs, so all four hold the same address. A node
                        // without width or height gets 0 from optInt.
                        MediaInfo imageData = new MediaInfo();
                        imageData.setTypeName("GraphImage");
                        imageData.setCode(node_json.optString("mediaCode"));
                        imageData.setWidth(node_json.optInt("width"));
                        imageData.setHeight(node_json.optInt("height"));
                        imageData.setThumbnailUrl(node_json.optString("mediaURL"));
                        imageData.setUrl(node_json.optString("mediaURL"));

                        // Each image gets a one-element item list built from the same node, so
                        // code reading getItems finds exactly one entry per image.
                        List<MediaInfoItem> items = new ArrayList<>();
                                MediaInfoItem mediaInfoItem = new MediaInfoItem();
                                mediaInfoItem.setTypeName("GraphImage");
                                mediaInfoItem.setDisplayUrl(node_json.optString("mediaURL"));
                                mediaInfoItem.setThumbnailUrl(node_json.optString("mediaURL"));
                                mediaInfoItem.setShortcode(node_json.optString("mediaCode"));
                                mediaInfoItem.setWidth(node_json.optInt("width"));
                                mediaInfoItem.setHeight(node_json.optInt("height"));
                                items.add(mediaInfoItem);
                                imageData.setItems(items);
                        images.add(imageData);
                    }
                    searchQuery.setItems(images);
                    // The keyword slot takes data.code and the page slot takes data.status, and
                    // readers of this SearchQuery must read them that way.
                    searchQuery.setKeyword(data_json.optString("code"));
                    searchQuery.setPage(data_json.optInt("status"));
                    deliverResult(searchQuery, message);

                } else {
                    notifyFailure(code, message);
                }

            } else {
                notifyFailure("", "空值错误");
            }

        } catch (JSONException e) {
            e.printStackTrace();
            notifyFailure("0", "解析数据出错  ");
        }
    }

}
