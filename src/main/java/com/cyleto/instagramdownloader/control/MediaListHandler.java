/*
 * Parses a backend JSON response into a list of MediaInfo and passes it on through
 * BaseResponseHandler's deliverResult or notifyFailure. processResult accepts code "200" with a
 * data array: each element becomes one MediaInfo, and its sidecar children become MediaInfoItems.
 * Code "204" reports the data object's JSON text as the message, and any other code reports the
 * message field. Network errors and JSON errors become failures with fixed messages.
 */
package com.cyleto.instagramdownloader.control;

import android.content.Context;

import com.android.volley.VolleyError;
import com.cyleto.instagramdownloader.models.MediaInfo;
import com.cyleto.instagramdownloader.models.MediaInfoItem;
import com.cyleto.instagramdownloader.request.BaseResponseHandler;
import com.cyleto.instagramdownloader.util.DateUtil;
import com.cyleto.instagramdownloader.util.Logger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MediaListHandler extends BaseResponseHandler<List<MediaInfo>> {

	public MediaListHandler(Context context) {
		super(context);
	}

	@Override
	protected void onError(VolleyError error) {
		// Any Volley error gives the same fixed message; the error itself is not inspected.
		notifyFailure("", "数据加载失败，请检查网络是否稳定");
	}

	@Override
	protected void processResult(String result) {
		MediaInfo media = null;
		MediaInfoItem item = null;
		int index = 0;
		try {
			Logger.log("disposeResponse-->" + result);
			JSONObject root = new JSONObject(result);

			List<MediaInfo> list = new ArrayList<MediaInfo>();

			if (root != null) {
				String code = root.optString("code");
				String msg = root.optString("message");

				// optString also turns a numeric 200 into "200", so either JSON type matches.
				if ("200".equals(code)) {

					// A missing or non-array data throws JSONException, which ends in the
					// parse-failure path below.
					JSONArray data = root.getJSONArray("data");

					for (int i = 0; i < data.length(); i++) {
						media = new MediaInfo();
						JSONObject jNode = data.getJSONObject(i);
						media.setTypeName(jNode.optString("__typename"));
						media.setCode(jNode.optString("code"));
						media.setWidth(jNode.optInt("dimensionsWidth"));
						// Keys are read exactly as the server sends them, spelling included. A
						// missing key yields 0, false or an empty string instead of failing.
						media.setHeight(jNode.optInt("dimensionsHeighth"));
						media.setOwnerId(jNode.optString("ownerID"));
						media.setCommentsCount(jNode.optInt("commentsCount"));
						media.setCaption(jNode.optString("caption"));
						media.setLikesCount(jNode.optInt("likesCount"));
						media.setLiked(jNode.optBoolean("viewer_has_liked"));
						media.setThumbnailUrl(jNode.optString("thumbnail_src"));
						media.setIsVideo(jNode.optInt("is_video"));
						media.setId(jNode.optString("id"));
						media.setUrl(jNode.optString("display_src"));
						media.setVideoUrl(jNode.optString("video_url"));
						media.setItemType(jNode.optInt("isTG"));
						media.setOwnerName(jNode.optString("ownerName"));
						media.setUserName(jNode.optString("ownerInsUserName"));
						media.setOwnerProfilePicUrl(jNode.optString("owner_profile_pic_url"));
						// timestamp
						long dateLong = jNode.optLong("date");
						// A missing date reads as 0 via optLong, so missing and non-positive
						// timestamps both give empty date and relative-time strings.
						if (dateLong <= 0) {
							media.setDate("");
							media.setRelativeTime("");
						} else {
							media.setDate(DateUtil.formatTimestamp(dateLong));
							media.setRelativeTime(DateUtil.formatRelativeTime(dateLong));
						}

						List<MediaInfoItem> items = new ArrayList<MediaInfoItem>();

						// Without this array, setItems is not called and the MediaInfo keeps
						// whatever items it was constructed with.
						JSONArray edge_sidecar_to_children = jNode.optJSONArray("edge_sidecar_to_children");

						if (edge_sidecar_to_children != null) {
							for (index = 0; index < edge_sidecar_to_children.length(); index++) {
								JSONObject entity_sidecar_to_children = edge_sidecar_to_children.optJSONObject(index);

								item = new MediaInfoItem();
								item.setTypeName(entity_sidecar_to_children.optString("__typename"));
								item.setId(entity_sidecar_to_children.optString("id"));
								item.setDisplayUrl(entity_sidecar_to_children.optString("display_url"));
								item.setThumbnailUrl(entity_sidecar_to_children.optString("thumbnail_src"));
								item.setVideoUrl(entity_sidecar_to_children.optString("video_url"));
								item.setShortcode(entity_sidecar_to_children.optString("shortcode"));
								item.setWidth(entity_sidecar_to_children.optInt("dimensionsWidth"));
								item.setHeight(entity_sidecar_to_children.optInt("dimensionsHeighth"));
								item.setIsVideo(entity_sidecar_to_children.optInt("is_video"));

								// hasVideo becomes true if any child is a video; nothing here sets
								// it back to false.
								if (entity_sidecar_to_children.optInt("is_video") == 1) {
									media.setHasVideo(true);
								}
								items.add(item);

							}

							media.setItems(items);
						}
						list.add(media);

					}
					deliverResult(list, msg);

				} else if ("204".equals(code)) {
					// A 204 data value that is not a JSON object throws and goes to the
					// parse-failure path.
					JSONObject jData = root.getJSONObject("data");
					notifyFailure(code, jData.toString());
				} else {
					notifyFailure(code, msg);
				}
			} else {
				notifyFailure("", "空值错误");
			}
		} catch (JSONException je) {
			je.printStackTrace();
			// Parse failures are reported with code "0", apart from server codes.
			notifyFailure("0", "解析数据出错  ");
		}

	}
}
