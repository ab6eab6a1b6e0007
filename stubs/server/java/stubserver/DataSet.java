// Part of the stand-in backend (see StubServer): the data set of stubs/server/data/ (users.json,
// posts.json, insers.json, app.json) in memory, with the state that calls change (follows, likes,
// comments, translations, print orders, passed checkpoints), and the JSON shapes the app reads for
// posts, stories, users and idols. Every media URL is built from the server's own base URL.
// JSON goes through org.json, which the test class path has from android-all (no extra dependency).
package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

final class DataSet {
    final String baseUrl;
    final JSONObject app;
    final Map<String, JSONObject> users = new LinkedHashMap<>();
    /** Posts, newest first. */
    final List<JSONObject> posts = new ArrayList<>();
    final List<JSONObject> insers = new ArrayList<>();
    /** User id to the ids that user follows. */
    final Map<String, Set<String>> follows = new HashMap<>();
    /** Post code to the ids of the users who like it. */
    final Map<String, Set<String>> likers = new HashMap<>();
    final Map<String, List<JSONObject>> comments = new HashMap<>();
    final Map<String, JSONObject> prints = new LinkedHashMap<>();
    final Set<String> passedCheckpoint = new HashSet<>();
    private int nextId = 9000;

    DataSet(File dir, String baseUrl) throws IOException, JSONException {
        this.baseUrl = baseUrl;
        app = new JSONObject(read(dir, "app.json"));
        JSONArray userArray = new JSONArray(read(dir, "users.json"));
        for (int i = 0; i < userArray.length(); i++) {
            JSONObject user = userArray.getJSONObject(i);
            users.put(user.getString("id"), user);
            follows.put(user.getString("id"), new HashSet<>(strings(user.optJSONArray("follows"))));
        }
        JSONArray postArray = new JSONArray(read(dir, "posts.json"));
        for (int i = 0; i < postArray.length(); i++) {
            JSONObject post = postArray.getJSONObject(i);
            posts.add(post);
            likers.put(post.getString("code"), new HashSet<>());
            List<JSONObject> list = new ArrayList<>();
            JSONArray array = post.optJSONArray("comments");
            for (int j = 0; array != null && j < array.length(); j++) {
                list.add(array.getJSONObject(j));
            }
            comments.put(post.getString("code"), list);
        }
        posts.sort((a, b) -> Long.compare(b.optLong("date"), a.optLong("date")));
        for (JSONObject user : users.values()) {
            for (String code : strings(user.optJSONArray("liked"))) {
                likers.get(code).add(user.getString("id"));
            }
        }
        JSONArray inserArray = new JSONArray(read(dir, "insers.json"));
        for (int i = 0; i < inserArray.length(); i++) {
            insers.add(inserArray.getJSONObject(i));
        }
        JSONArray printArray = app.getJSONArray("prints");
        for (int i = 0; i < printArray.length(); i++) {
            JSONObject order = printArray.getJSONObject(i);
            prints.put(order.getString("code"), order);
        }
    }

    private static String read(File dir, String name) throws IOException {
        return new String(Files.readAllBytes(new File(dir, name).toPath()), StandardCharsets.UTF_8);
    }

    static List<String> strings(JSONArray array) {
        List<String> list = new ArrayList<>();
        for (int i = 0; array != null && i < array.length(); i++) {
            list.add(array.optString(i));
        }
        return list;
    }

    String newId() {
        return String.valueOf(nextId++);
    }

    String url(String file) {
        return file == null || file.isEmpty() ? "" : baseUrl + "files/" + file;
    }

    JSONObject userByName(String name) {
        for (JSONObject user : users.values()) {
            if (user.optString("username").equalsIgnoreCase(name)) {
                return user;
            }
        }
        return null;
    }

    /** The post whose id or code is given, or null. */
    JSONObject post(String idOrCode) {
        for (JSONObject post : posts) {
            if (post.optString("id").equals(idOrCode) || post.optString("code").equals(idOrCode)) {
                return post;
            }
        }
        return null;
    }

    JSONObject inser(int wpUserID) {
        for (JSONObject inser : insers) {
            if (inser.optInt("wpUserID") == wpUserID) {
                return inser;
            }
        }
        return null;
    }

    JSONObject inserOf(String userId) {
        for (JSONObject inser : insers) {
            if (inser.optString("user").equals(userId)) {
                return inser;
            }
        }
        return null;
    }

    boolean isFollowing(JSONObject viewer, String userId) {
        return viewer != null && follows.get(viewer.optString("id")).contains(userId);
    }

    /** A private user's posts and stories are seen only by the user and their followers. */
    boolean canSee(JSONObject viewer, JSONObject owner) {
        return !owner.optBoolean("is_private")
                || viewer != null && viewer.optString("id").equals(owner.optString("id"))
                || isFollowing(viewer, owner.optString("id"));
    }

    List<JSONObject> postsOf(String userId) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject post : posts) {
            if (post.optString("owner").equals(userId)) {
                list.add(post);
            }
        }
        return list;
    }

    int followerCount(String userId) {
        int count = users.get(userId).optInt("followers");
        for (Set<String> followed : follows.values()) {
            if (followed.contains(userId)) {
                count++;
            }
        }
        return count;
    }

    static String formatTime(long seconds) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        return format.format(new Date(seconds * 1000));
    }

    /** A post as the feed, user, tag, idol and detail parsers read it (their fields together). */
    JSONObject postNode(JSONObject post, JSONObject viewer) throws JSONException {
        JSONObject owner = users.get(post.getString("owner"));
        JSONObject inser = inserOf(owner.getString("id"));
        JSONArray media = post.getJSONArray("media");
        JSONObject first = media.getJSONObject(0);
        boolean sidecar = media.length() > 1;
        boolean video = !sidecar && first.has("video");
        String code = post.getString("code");
        JSONArray children = new JSONArray();
        for (int i = 0; i < media.length(); i++) {
            JSONObject item = media.getJSONObject(i);
            children.put(mediaNode(item, post.getString("id") + "_" + (i + 1),
                    sidecar ? code + "_" + (i + 1) : code, post.getLong("date"), false));
        }
        return new JSONObject()
                .put("__typename", sidecar ? "GraphSidecar" : video ? "GraphVideo" : "GraphImage")
                .put("id", post.getString("id"))
                .put("mediaID", post.getString("id"))
                .put("code", code)
                .put("dimensionsWidth", first.optInt("width", 320))
                .put("dimensionsHeighth", first.optInt("height", 320))
                .put("ownerID", owner.getString("id"))
                .put("ownerName", owner.getString("username"))
                .put("ownerInsUserName", owner.getString("username"))
                .put("owner_profile_pic_url", url(owner.optString("avatar")))
                .put("wpUserID", inser == null ? 0 : inser.getInt("wpUserID"))
                .put("caption", post.optString("caption"))
                .put("captionCN", post.optString("captionCN"))
                .put("commentsCount", comments.get(code).size())
                .put("likesCount", post.optInt("likes") + likers.get(code).size())
                .put("viewer_has_liked", viewer != null && likers.get(code).contains(viewer.getString("id")))
                .put("thumbnail_src", url(first.getString("image")))
                .put("display_src", url(first.getString("image")))
                .put("is_video", video ? 1 : 0)
                .put("video_url", video ? url(first.getString("video")) : "")
                .put("isTG", 0)
                .put("date", post.getLong("date"))
                .put("edge_sidecar_to_children", children);
    }

    /** One picture or video: a child of a post or an item of a story. */
    JSONObject mediaNode(JSONObject item, String id, String shortcode, long date, boolean story)
            throws JSONException {
        boolean video = item.has("video");
        return new JSONObject()
                .put("__typename", story ? (video ? "GraphStoryVideo" : "GraphStoryImage")
                        : (video ? "GraphVideo" : "GraphImage"))
                .put("id", id)
                .put("shortcode", shortcode)
                .put("display_url", url(item.getString("image")))
                .put("thumbnail_src", url(item.getString("image")))
                .put("video_url", video ? url(item.getString("video")) : "")
                .put("dimensionsWidth", item.optInt("width", 320))
                .put("dimensionsHeighth", item.optInt("height", story ? 400 : 320))
                .put("is_video", video ? 1 : 0)
                .put("date", date);
    }

    /** A user's story as one post-shaped node; its items are the children, or none if not loaded. */
    JSONObject storyNode(JSONObject user, boolean withItems) throws JSONException {
        JSONArray story = user.optJSONArray("story");
        JSONArray children = new JSONArray();
        long date = 0;
        for (int i = 0; story != null && i < story.length(); i++) {
            JSONObject item = story.getJSONObject(i);
            date = Math.max(date, item.getLong("date"));
            if (withItems) {
                children.put(mediaNode(item, item.getString("id"), item.getString("id"), item.getLong("date"), true));
            }
        }
        String avatar = url(user.optString("avatar"));
        return new JSONObject()
                .put("__typename", "GraphReel")
                .put("id", user.getString("id"))
                .put("code", "")
                .put("ownerID", user.getString("id"))
                .put("ownerName", user.getString("username"))
                .put("ownerInsUserName", user.getString("username"))
                .put("owner_profile_pic_url", avatar)
                .put("thumbnail_src", avatar)
                .put("display_src", avatar)
                .put("dimensionsWidth", 320)
                .put("dimensionsHeighth", 400)
                .put("is_video", 0)
                .put("video_url", "")
                .put("caption", "")
                .put("isTG", 0)
                .put("date", date)
                .put("edge_sidecar_to_children", children);
    }

    /** A user in search results, recommendations and follow lists. */
    JSONObject userNode(JSONObject user, JSONObject viewer) throws JSONException {
        String id = user.getString("id");
        return new JSONObject()
                .put("id", id)
                .put("username", user.getString("username"))
                .put("full_name", user.optString("full_name"))
                .put("profile_pic_url", url(user.optString("avatar")))
                .put("is_private", user.optBoolean("is_private"))
                .put("is_verified", user.optBoolean("is_verified"))
                .put("followed_by", followerCount(id))
                .put("follows", follows.get(id).size())
                .put("media_count", postsOf(id).size())
                .put("followed_by_viewer", isFollowing(viewer, id))
                .put("requested_by_viewer", false);
    }

    /** A user's profile fields, as the user and idol feeds send them beside the posts. */
    void putProfile(JSONObject data, JSONObject user) throws JSONException {
        String id = user.getString("id");
        List<JSONObject> own = postsOf(id);
        data.put("profile_pic_url_hd", url(user.optString("avatar")))
                .put("full_name", user.optString("full_name"))
                .put("biography", user.optString("biography"))
                .put("username", user.getString("username"))
                .put("is_private", user.optBoolean("is_private"))
                .put("mediaCount", own.size())
                .put("followed_by", followerCount(id))
                .put("follows", follows.get(id).size())
                .put("is_verified", user.optBoolean("is_verified") ? 1 : 0)
                .put("lastPostTime", own.isEmpty() ? "" : formatTime(own.get(0).getLong("date")));
    }

    /** An idol ("inser"): a user of the data set filed under categories (userType). */
    JSONObject inserNode(JSONObject inser) throws JSONException {
        JSONObject user = users.get(inser.getString("user"));
        String type = inser.getJSONArray("types").getString(0);
        JSONObject node = new JSONObject()
                .put("wpUserID", inser.getInt("wpUserID"))
                .put("insID", user.getString("id"))
                .put("insUserName", user.getString("username"))
                .put("insNickName", user.optString("full_name"))
                .put("avaterURL", url(user.optString("avatar")))
                .put("language", inser.optString("language"))
                .put("userType", Integer.parseInt(type))
                .put("userTypeName", app.getJSONObject("inserTypes").optString(type))
                .put("nicknamePingying", inser.optString("nicknamePingying"));
        putProfile(node, user);
        return node;
    }
}
