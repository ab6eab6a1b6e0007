// Part of the stand-in backend (see StubServer): answers each call, "<File>.php" with its "act",
// in the envelope the app reads: {"code": "200" or an error code, "message", "data"}, computed
// from the data set (DataSet) and the request. Calls are told apart by their act alone, so the
// file an act is sent to does not matter. Codes the app handles: 41000 (wrong or missing login:
// the app logs out), 204 (the account must pass a checkpoint; data tells the kind); otherwise
// 400 (bad request), 403 (a private account's content), 404 (unknown user, tag, post or order).
//
// Accounts: demo_user / demo123 logs in; check_user / check123 gets 204 until it passes the
// checkpoint: getCheckpoint gives checkpoint_url (act=checkpoint), the name of the code's
// parameter (checkParamKeyName) and a token; act=checkpoint with that parameter set to the code
// in users.json passes it. Passwords arrive AES-encrypted (util/AesCrypto) with the process's key,
// which the native-library stand-in (stubs/shadow) keeps in the system property saminsjni.info.
//
// Calls whose act the first commit's code does not name answer under these (the screens that
// send them use these names):
// checkUser (CheckUser.php, SettingsResponseHandler), getCommentList (CommentListResponseHandler:
// mediaCode or mediaID, lastEndCursor), getCheckpoint and checkpoint (CheckpointNetworkHelper,
// then a result handler), getMyPrintList (OrderListNetworkHelper: code = "A##B##"), addPrintOrder
// (StatusResponseHandler: images as for uploadImages), getVipStatus (pay.php, VipStatusRequest)
// and checkVIPCode (pay.php, StringDataRequest).
//
// Nothing is paid: tryTime, buytime and statue are 0, no VIP info is sent and checkVIPCode refuses.
// Test controls, system properties read on every request (so they reach across Robolectric's
// class loaders), none set by default:
//   stubserver.showAD, stubserver.showPrint  "true" or "false" in the settings answer (default
//                                            false and true)
//   stubserver.wxshare                       the share count in the settings (default 0)
//   stubserver.vipInfo                       a VIP info text the test made (encrypted with
//                                            AesCrypto), sent as the settings' vipInfo and as the
//                                            answer to checkVIPCode
//   stubserver.newVersionCode                the version the update check offers (default app.json)
// and GET <baseURLIN>reset restores the data set, undoing follows, likes, comments and so on.
package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

final class Backend {
    /**
     * Group 1 is the tag without its "#": letters and digits of any script, plus underscores. In
     * "Nice #Sun_set!" it is "Sun_set", which hashtags then lowercases to "sun_set".
     */
    private static final Pattern HASHTAG = Pattern.compile("#([\\p{L}\\p{N}_]+)");
    /**
     * Finds "/p/<code>" anywhere in a pasted link. For "…/p/AbC-1_x/?utm=1" group 1 is "AbC-1_x".
     */
    private static final Pattern POST_LINK = Pattern.compile("/p/([A-Za-z0-9_-]+)");

    private final File dataDir;
    private final String baseUrl;
    /**
     * Null until the first request, so constructing a Backend reads nothing from dataDir; answer
     * builds it then and replaces it on each reset.
     */
    private DataSet data;

    Backend(File dataDir, String baseUrl) {
        this.dataDir = dataDir;
        this.baseUrl = baseUrl;
    }

    /** A failed call: its code, message and optional data. */
    private static final class Failure extends Exception {
        /**
         * The envelope's "code" for this failure, such as "41000", "204", "400", "403" or "404".
         */
        final String code;
        /**
         * Optional payload, such as the checkType object of a 204; envelope turns null into {}.
         */
        final Object data;

        Failure(String code, String message, Object data) {
            super(message);
            this.code = code;
            this.data = data;
        }

        Failure(String code, String message) {
            this(code, message, null);
        }
    }

    /**
     * Turns one list item into the JSON node that page puts into "nodes".
     */
    private interface NodeMaker {
        Object make(JSONObject item) throws JSONException;
    }

    /**
     * Every act answers 200 with "ok" unless the handler returns a Reply (own message) or throws
     * Failure (own code and message). IO and JSON errors become 500 with the exception's text. A
     * missing act is looked up as "" and falls to the unknown-request 404.
     */
    synchronized String answer(String file, Map<String, String> p) {
        try {
            // The data set is rebuilt before the reset check, so a reset both restores the data
            // and answers.
            if (data == null || "reset".equals(file)) {
                data = new DataSet(dataDir, baseUrl);
            }
            if ("reset".equals(file)) {
                return envelope("200", "reset", null);
            }
            return envelope("200", "ok", call(file, p.getOrDefault("act", ""), p));
        } catch (Failure f) {
            return envelope(f.code, f.getMessage(), f.data);
        } catch (IOException | JSONException e) {
            return envelope("500", String.valueOf(e), null);
        }
    }

    /**
     * Puts "data" in every answer, {} when there is none, so the app can always read it.
     */
    private static String envelope(String code, String message, Object data) {
        try {
            JSONObject json = new JSONObject().put("code", code).put("message", message);
            // A Reply's message replaces the one passed in. For example, like returns Reply("已赞",
            // …), so the answer's message is 已赞 rather than "ok".
            if (data instanceof Reply) {
                json.put("message", ((Reply) data).message);
                data = ((Reply) data).data;
            }
            return json.put("data", data == null ? new JSONObject() : data).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Data with a message of its own. */
    private static final class Reply {
        final String message;
        final Object data;

        Reply(String message, Object data) {
            this.message = message;
            this.data = data;
        }
    }

    /**
     * Dispatch uses act alone; file only shows up in the unknown-request message.
     * uploadDownloadInfo and analysis both acknowledge with an empty data object.
     */
    private Object call(String file, String act, Map<String, String> p) throws Failure, JSONException, IOException {
        switch (act) {
            case "getFeed": return feed(p);
            case "getReelsTrayFeed": return reelsTray(p);
            case "getUserStoryFeed": return story(p);
            case "followList": return followList(p);
            case "follow": return follow(p, true);
            case "unfollow": return follow(p, false);
            case "getRecommendUser": return recommendUsers(p);
            case "getRecommendMedia": return recommendMedia(p);
            case "getLikedFeed": return likedFeed(p);
            case "getCheckpoint": return checkpointInfo(p);
            case "checkpoint": return checkpoint(p);
            case "getMediaListByUserName": return userMedia(p);
            case "getMediaListByTag": return tagMedia(p);
            case "findMediaByURL": return findByUrl(p);
            case "getVideoURL": return videoUrl(p);
            case "getInsUserName": return insUserName(p);
            case "like": return like(p);
            case "comment": return comment(p);
            case "getCommentList": return commentList(p);
            case "translate": return translate(p);
            case "getTheFileNewURL": return newFileUrl(p, "url");
            case "uploadFailURL": return newFileUrl(p, "newURL");
            case "uploadDownloadInfo":
            case "analysis": return new Reply("已记录", null);
            case "searchTag": return searchTag(p);
            case "searchUser": return searchUser(p);
            case "getUserList": return inserList(p);
            case "searchInsers": return searchInsers(p);
            case "getMediaListOfMyInsers": return myInsersMedia(p);
            case "getMediaListOfUser": return inserMedia(p);
            case "getMyPrintList": return printList(p);
            case "getMyPrintListDetail": return printDetail(p);
            case "addPrintOrder": return addPrintOrder(p);
            case "uploadImages": return uploadImages(p);
            case "deleteImage": return deleteImages(p);
            case "checkUser": return settings();
            case "checkUpdate": return update();
            case "getVipStatus": return vipStatus();
            case "checkVIPCode": return checkVipCode();
            default: throw new Failure("404", "未知的请求 " + file + " act=" + act);
        }
    }

    // ---- accounts ----

    /** The user whose userName and password the call carries, or a 41000 failure. */
    private JSONObject account(Map<String, String> p) throws Failure {
        // A missing userName is looked up as "". A user without a stored password never logs in.
        // decrypt gives "" for any password it cannot read, so such a call fails here with 41000.
        JSONObject user = data.userByName(p.getOrDefault("userName", ""));
        if (user == null || !user.has("password")
                || !user.optString("password").equals(decrypt(p.get("password")))) {
            throw new Failure("41000", "用户名或密码错误，请重新登录");
        }
        return user;
    }

    /** The logged-in viewer, or null when the call has no userName and needs none. */
    private JSONObject viewer(Map<String, String> p, boolean required) throws Failure, JSONException {
        // An empty userName means an anonymous call. It is allowed (viewer null) only where
        // required is false; otherwise it fails with 41000.
        if (p.getOrDefault("userName", "").isEmpty()) {
            if (required) {
                throw new Failure("41000", "请先登录");
            }
            return null;
        }
        // account runs first, so a wrong password gives 41000 before any checkpoint 204. A user
        // with a "checkpoint" entry gets 204 on every call that needs a viewer until checkpoint
        // adds their id to passedCheckpoint.
        JSONObject user = account(p);
        if (user.has("checkpoint") && !data.passedCheckpoint.contains(user.getString("id"))) {
            throw new Failure("204", "需要验证账号", new JSONObject().put("checkType", "security_code")
                    .put("userName", user.getString("username")).put("message", "为了账号安全，请先完成验证"));
        }
        return user;
    }

    /** Reverses util/AesCrypto.encrypt with the key and IV of saminsjni.info; "" if it can't. */
    private static String decrypt(String text) {
        // The property holds "<key>#######<iv>". The key's UTF-8 bytes are the AES key, so they
        // must number 16, 24 or 32. Only the first 16 bytes of the IV part are used; fewer than 16
        // throws IllegalArgumentException and gives "".
        String info = System.getProperty("saminsjni.info");
        if (info == null || text == null || text.isEmpty()) {
            return "";
        }
        String[] keyAndIv = info.split("#######");
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE,
                    new SecretKeySpec(keyAndIv[0].getBytes(StandardCharsets.UTF_8), "AES"),
                    new IvParameterSpec(keyAndIv[1].getBytes(StandardCharsets.UTF_8), 0, 16));
            // The MIME decoder accepts Base64 that is split over lines.
            return new String(cipher.doFinal(Base64.getMimeDecoder().decode(text)), StandardCharsets.UTF_8);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            return "";
        }
    }

    private static String csrf(JSONObject viewer) {
        // The token is derived from the username's hash, so one user always gets the same token
        // and anonymous calls get "csrf0". A negative hash prints as eight hex digits in two's
        // complement.
        return "csrf" + Integer.toHexString(viewer == null ? 0 : viewer.optString("username").hashCode());
    }

    private JSONObject user(String id) throws Failure {
        JSONObject user = data.users.get(id);
        if (user == null) {
            throw new Failure("404", "用户不存在");
        }
        return user;
    }

    private JSONObject post(String idOrCode) throws Failure {
        // A null id or code is looked up as "", so a missing parameter gives the same 404 as an
        // unknown one.
        JSONObject post = data.post(idOrCode == null ? "" : idOrCode);
        if (post == null) {
            throw new Failure("404", "帖子不存在");
        }
        return post;
    }

    // ---- lists ----

    private static int number(String text, int fallback) {
        // Surrounding spaces are ignored (" 12 " gives 12). A null text (NullPointerException) or
        // non-numeric text (NumberFormatException) both give the fallback.
        try {
            return Integer.parseInt(text.trim());
        } catch (RuntimeException e) {
            return fallback;
        }
    }

    /**
     * One page of items from the cursor lastEndCursor (an offset), or without one from the page
     * number; the last page has end_cursor "" and has_next_page false, and a page past it is empty.
     */
    private JSONObject page(List<JSONObject> items, Map<String, String> p, NodeMaker maker) throws JSONException {
        // pageSize comes from app.json and defaults to 4. A lastEndCursor offset takes precedence
        // over page. Worked example with size 4 and 10 items: page=2 gives from 4 and to 8,
        // has_next_page true and end_cursor "8". lastEndCursor=8 then gives items 8 and 9 with
        // end_cursor "" and has_next_page false. page=5 gives from 16, clamped to 10, so the page
        // is empty.
        int size = data.app.optInt("pageSize", 4);
        int from = number(p.get("lastEndCursor"), (number(p.get("page"), 1) - 1) * size);
        from = Math.min(Math.max(from, 0), items.size());
        int to = Math.min(from + size, items.size());
        JSONArray nodes = new JSONArray();
        for (JSONObject item : items.subList(from, to)) {
            nodes.put(maker.make(item));
        }
        boolean more = to < items.size();
        // The reported page echoes the request's page if one was sent; otherwise it is derived
        // from the offset and rounds down, so cursor 6 with size 4 reports page 2.
        return new JSONObject().put("nodes", nodes).put("end_cursor", more ? String.valueOf(to) : "")
                .put("has_next_page", more).put("page", number(p.get("page"), from / size + 1));
    }

    private JSONObject postPage(List<JSONObject> posts, Map<String, String> p, JSONObject viewer) throws JSONException {
        // viewer may be null. postNode receives it as is, and csrf then gives "csrf0".
        return page(posts, p, post -> data.postNode(post, viewer))
                .put("csrftoken", csrf(viewer)).put("referer", baseUrl);
    }

    /**
     * Keeps the order of data.posts, and keeps only posts whose owner passes the filter and whom
     * the viewer may see.
     */
    private List<JSONObject> postsBy(JSONObject viewer, Predicate<JSONObject> owners) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject post : data.posts) {
            JSONObject owner = data.users.get(post.optString("owner"));
            if (owners.test(owner) && data.canSee(viewer, owner)) {
                list.add(post);
            }
        }
        return list;
    }

    // ---- feeds and users ----

    private Object feed(Map<String, String> p) throws Failure, JSONException {
        JSONObject viewer = viewer(p, true);
        String id = viewer.getString("id");
        // The home feed holds the viewer's own posts plus those of the accounts the viewer
        // follows.
        JSONObject page = postPage(postsBy(viewer, owner ->
                owner.optString("id").equals(id) || data.isFollowing(viewer, owner.optString("id"))), p, viewer);
        return page.put("userID", id).put("username", viewer.getString("username"))
                .put("profile_pic_url", data.url(viewer.optString("avatar")));
    }

    private Object reelsTray(Map<String, String> p) throws Failure, JSONException {
        JSONObject viewer = viewer(p, true);
        JSONArray nodes = new JSONArray();
        for (JSONObject user : data.users.values()) {
            // Only followed users with a "story" are listed, in the order of data.users.values().
            // Everything fits on one page.
            if (user.has("story") && data.isFollowing(viewer, user.getString("id"))) {
                // The first reel comes with its items, the others are fetched with getUserStoryFeed.
                nodes.put(data.storyNode(user, nodes.length() == 0));
            }
        }
        return new JSONObject().put("nodes", nodes).put("end_cursor", "").put("page", 1).put("has_next_page", false);
    }

    private Object story(Map<String, String> p) throws Failure, JSONException {
        // Anonymous callers may view stories. An unknown userID gives 404 before the 403 for a
        // private account the viewer may not see.
        JSONObject viewer = viewer(p, false);
        JSONObject user = user(p.get("userID"));
        if (!data.canSee(viewer, user)) {
            throw new Failure("403", "该用户为私密账户");
        }
        return data.storyNode(user, true);
    }

    private Object followList(Map<String, String> p) throws Failure, JSONException {
        JSONObject viewer = viewer(p, true);
        String id = p.getOrDefault("userID", "");
        // An empty userID lists the viewer's own followers or followings.
        JSONObject user = id.isEmpty() ? viewer : user(id);
        if (!data.canSee(viewer, user)) {
            throw new Failure("403", "该用户为私密账户");
        }
        // isFollowByList=true: the user's followers; otherwise the accounts the user follows
        boolean followers = "true".equals(p.get("isFollowByList"));
        List<JSONObject> followed = new ArrayList<>();
        for (JSONObject other : data.users.values()) {
            // The same follow relation is read in either direction: for followers, each other user
            // following this user; otherwise, each user this user follows.
            if (followers ? data.isFollowing(other, user.getString("id")) : data.isFollowing(user, other.getString("id"))) {
                followed.add(other);
            }
        }
        return page(followed, p, other -> data.userNode(other, viewer))
                .put("count", followed.size()).put("referer", baseUrl).put("csrftoken", csrf(viewer));
    }

    private Object follow(Map<String, String> p, boolean on) throws Failure, JSONException {
        JSONObject viewer = viewer(p, true);
        JSONObject user = user(p.get("userID"));
        // This is an identity comparison of the two looked-up objects, not a comparison of ids.
        if (user == viewer) {
            throw new Failure("400", "不能关注自己");
        }
        if (on) {
            // Assumes follows holds an entry for every viewer id. The answer is the target's node,
            // built after the change so it reflects the new follow state.
            data.follows.get(viewer.getString("id")).add(user.getString("id"));
        } else {
            data.follows.get(viewer.getString("id")).remove(user.getString("id"));
        }
        return new Reply(on ? "关注成功" : "已取消关注", data.userNode(user, viewer));
    }

    private Object recommendUsers(Map<String, String> p) throws Failure, JSONException {
        JSONObject viewer = viewer(p, true);
        JSONArray nodes = new JSONArray();
        for (JSONObject user : data.users.values()) {
            // Recommends every other user the viewer does not yet follow, in one unpaged list.
            if (user != viewer && !data.isFollowing(viewer, user.getString("id"))) {
                nodes.put(data.userNode(user, viewer));
            }
        }
        return new JSONObject().put("nodes", nodes);
    }

    private Object recommendMedia(Map<String, String> p) throws Failure, JSONException {
        JSONObject viewer = viewer(p, true);
        // Excludes the viewer's own posts, followed accounts and every private account, even
        // private accounts the viewer could see.
        return postPage(postsBy(viewer, owner -> owner != viewer && !owner.optBoolean("is_private")
                && !data.isFollowing(viewer, owner.optString("id"))), p, viewer);
    }

    private Object likedFeed(Map<String, String> p) throws Failure, JSONException {
        JSONObject viewer = viewer(p, true);
        List<JSONObject> liked = new ArrayList<>();
        for (JSONObject post : postsBy(viewer, owner -> true)) {
            // likers is keyed by post code and holds the ids of users who liked the post.
            if (data.likers.get(post.getString("code")).contains(viewer.getString("id"))) {
                liked.add(post);
            }
        }
        return postPage(liked, p, viewer);
    }

    private Object checkpointInfo(Map<String, String> p) throws Failure, JSONException {
        // Uses account, not viewer: viewer would already fail with 204 for exactly the users who
        // need this answer.
        JSONObject user = account(p);
        if (!user.has("checkpoint") || data.passedCheckpoint.contains(user.getString("id"))) {
            throw new Failure("400", "该账号无需验证");
        }
        // The URL names User.php, but any file would do, since call dispatches on act alone.
        return new JSONObject().put("checkpoint_url", baseUrl + "do/User.php?act=checkpoint")
                .put("checkParamKeyName", data.app.getString("checkParamKeyName"))
                .put("csrfmiddlewaretoken", csrf(user));
    }

    private Object checkpoint(Map<String, String> p) throws Failure, JSONException {
        JSONObject user = account(p);
        // The code is read from the parameter whose name app.json's checkParamKeyName gives, and
        // compared with the user's "checkpoint" value.
        if (!user.optString("checkpoint").equals(p.get(data.app.getString("checkParamKeyName")))) {
            throw new Failure("400", "验证码错误");
        }
        // Passing lasts until a reset rebuilds the data set.
        data.passedCheckpoint.add(user.getString("id"));
        return new Reply("验证成功", null);
    }

    private Object userMedia(Map<String, String> p) throws Failure, JSONException {
        JSONObject viewer = viewer(p, false);
        String id = p.getOrDefault("userID", "");
        // userID is used first; without it the user is looked up by authorName.
        JSONObject user = id.isEmpty() ? data.userByName(p.getOrDefault("authorName", "")) : data.users.get(id);
        if (user == null) {
            throw new Failure("404", "用户不存在");
        }
        boolean visible = data.canSee(viewer, user);
        // A private account the viewer may not see still answers 200 with its profile, but with an
        // empty post list and a private-account message.
        JSONObject page = postPage(visible ? data.postsOf(user.getString("id")) : new ArrayList<>(), p, viewer);
        data.putProfile(page, user);
        page.put("userID", user.getString("id"))
                .put("followed_by_viewer", data.isFollowing(viewer, user.getString("id")));
        return new Reply(visible ? "ok" : "该用户为私密账户", page);
    }

    // ---- posts ----

    private static List<String> hashtags(String caption) {
        List<String> tags = new ArrayList<>();
        Matcher matcher = HASHTAG.matcher(caption);
        while (matcher.find()) {
            // Tags are lowercased with the root locale, and a tag used twice in one caption
            // appears twice.
            tags.add(matcher.group(1).toLowerCase(Locale.ROOT));
        }
        return tags;
    }

    private Object tagMedia(Map<String, String> p) throws Failure, JSONException {
        JSONObject viewer = viewer(p, false);
        // "#Sun " becomes "sun", so it matches what hashtags extracts.
        String tag = p.getOrDefault("tagInfo", "").replace("#", "").trim().toLowerCase(Locale.ROOT);
        List<JSONObject> tagged = new ArrayList<>();
        for (JSONObject post : data.posts) {
            if (hashtags(post.optString("caption")).contains(tag)) {
                tagged.add(post);
            }
        }
        // 404 only when no post at all carries the tag. If every tagged post is hidden from the
        // viewer, the answer is an empty 200 page.
        if (tagged.isEmpty()) {
            throw new Failure("404", "标签不存在：#" + tag);
        }
        // Keeps tagged's order and drops the posts postsBy filters out for this viewer.
        tagged.retainAll(postsBy(viewer, owner -> true));
        return postPage(tagged, p, viewer).put("tagName", tag);
    }

    private Object findByUrl(Map<String, String> p) throws Failure, JSONException {
        JSONObject viewer = viewer(p, false);
        String link = p.getOrDefault("mediaURL", "").trim();
        Matcher matcher = POST_LINK.matcher(link);
        // Without "/p/", the query and fragment are cut, then everything up to the last slash that
        // has text after it, then any remaining slashes. "host/AbC1/?x=1" becomes "host/AbC1/",
        // then "AbC1/", then "AbC1". A bare "AbC1" stays as it is.
        String code = matcher.find() ? matcher.group(1) : link.replaceAll("[?#].*$", "").replaceAll("^.*/(?=.)", "").replace("/", "");
        JSONObject post = data.post(code);
        if (post == null) {
            throw new Failure("404", "没有找到该链接的帖子");
        }
        if (!data.canSee(viewer, data.users.get(post.getString("owner")))) {
            throw new Failure("403", "该帖子属于私密账户");
        }
        // The answer is an array holding one node.
        return new JSONArray().put(data.postNode(post, viewer));
    }

    private Object videoUrl(Map<String, String> p) throws Failure, JSONException {
        String code = p.getOrDefault("mediaCode", "");
        // mediaCode is used first, mediaID otherwise. The first media item with a video wins, and
        // no visibility check is made.
        JSONArray media = post(code.isEmpty() ? p.get("mediaID") : code).getJSONArray("media");
        for (int i = 0; i < media.length(); i++) {
            if (media.getJSONObject(i).has("video")) {
                return new JSONObject().put("video_url", data.url(media.getJSONObject(i).getString("video")));
            }
        }
        throw new Failure("400", "该帖子没有视频");
    }

    private Object insUserName(Map<String, String> p) throws Failure, JSONException {
        String id = p.getOrDefault("userID", "");
        // Without a userID, the owner of the post named by mediaCode is returned.
        JSONObject user = id.isEmpty() ? data.users.get(post(p.get("mediaCode")).getString("owner")) : user(id);
        return new JSONObject().put("insUserName", user.getString("username"));
    }

    private Object like(Map<String, String> p) throws Failure, JSONException {
        JSONObject viewer = viewer(p, true);
        JSONObject post = post(p.get("mediaID"));
        // Only "1" likes; any other value, including a missing one, removes the like.
        boolean on = "1".equals(p.get("like"));
        if (on) {
            data.likers.get(post.getString("code")).add(viewer.getString("id"));
        } else {
            data.likers.get(post.getString("code")).remove(viewer.getString("id"));
        }
        // The node is built after the change, so likesCount already counts it.
        JSONObject node = data.postNode(post, viewer);
        return new Reply(on ? "已赞" : "已取消赞", new JSONObject()
                .put("likesCount", node.get("likesCount")).put("viewer_has_liked", on));
    }

    private Object comment(Map<String, String> p) throws Failure, JSONException {
        JSONObject viewer = viewer(p, true);
        JSONObject post = post(p.get("mediaID"));
        String text = p.getOrDefault("commentText", "").trim();
        if (text.isEmpty()) {
            throw new Failure("400", "评论内容不能为空");
        }
        // Dates are Unix seconds. Comments are appended oldest first; commentList reverses them.
        long now = System.currentTimeMillis() / 1000;
        JSONObject comment = new JSONObject().put("id", data.newId()).put("user", viewer.getString("id"))
                .put("text", text).put("date", now);
        data.comments.get(post.getString("code")).add(comment);
        return new Reply("评论成功", new JSONObject().put("id", comment.getString("id"))
                .put("created_time", String.valueOf(now)).put("text", text)
                .put("username", viewer.getString("username")).put("full_name", viewer.optString("full_name"))
                .put("profile_picture", data.url(viewer.optString("avatar"))).put("userID", viewer.getString("id")));
    }

    private Object commentList(Map<String, String> p) throws Failure, JSONException {
        JSONObject viewer = viewer(p, false);
        String code = p.getOrDefault("mediaCode", "");
        JSONObject post = post(code.isEmpty() ? p.get("mediaID") : code);
        if (!data.canSee(viewer, data.users.get(post.getString("owner")))) {
            throw new Failure("403", "该帖子属于私密账户");
        }
        // Reverses a copy, so the stored order stays oldest first.
        List<JSONObject> newestFirst = new ArrayList<>(data.comments.get(post.getString("code")));
        Collections.reverse(newestFirst);
        JSONObject node = data.postNode(post, viewer);
        // Comments are paged with the same cursor rules as posts. The post's like count and
        // viewer_has_liked come along from postNode.
        return page(newestFirst, p, comment -> {
            JSONObject author = data.users.get(comment.getString("user"));
            return new JSONObject().put("commentID", comment.getString("id")).put("text", comment.getString("text"))
                    .put("created_at", String.valueOf(comment.getLong("date")))
                    .put("userID", author.getString("id")).put("username", author.getString("username"))
                    .put("userProfile_pic_url", data.url(author.optString("avatar")));
        }).put("count", newestFirst.size()).put("likeCount", node.get("likesCount"))
                .put("viewer_has_liked", node.get("viewer_has_liked"))
                .put("csrftoken", csrf(viewer)).put("referer", baseUrl);
    }

    /** The post's Chinese caption, or else the caption translated word by word with app.json's glossary. */
    private Object translate(Map<String, String> p) throws JSONException {
        JSONObject post = data.post(p.getOrDefault("mediaCode", ""));
        // A caption parameter takes precedence over the stored caption. Without a known post,
        // nothing is cached and the stored-translation lookup is skipped.
        String caption = p.getOrDefault("caption", post == null ? "" : post.optString("caption"));
        String translated = post == null ? "" : post.optString("captionCN");
        if (translated.isEmpty()) {
            JSONObject glossary = data.app.getJSONObject("glossary");
            StringBuilder text = new StringBuilder();
            for (String word : caption.split("\\s+")) {
                String key = word.toLowerCase(Locale.ROOT).replaceAll("[.,!?]+$", "");
                // Hashtags and words not in the glossary are kept, padded with spaces. Known words
                // are keyed without trailing .,!? and appended unpadded. With the glossary
                // {"sunny":"X","day":"Y"}, "Sunny day! #beach" gives "X", "Y", " #beach ", which
                // collapses to "XY #beach".
                text.append(key.startsWith("#") || !glossary.has(key) ? " " + word + " " : glossary.getString(key));
            }
            translated = text.toString().trim().replaceAll("\\s+", " ");
            if (post != null) {
                // Stores the result, so the post's next translation returns it unchanged.
                post.put("captionCN", translated);
            }
        }
        return new JSONObject().put("captionCN", translated);
    }

    /** The current URL of the picture or video whose post code or child shortcode is given. */
    private Object newFileUrl(Map<String, String> p, String key) throws Failure, JSONException {
        // code is either a post code (first item) or "<post code>_<n>" for the n-th item, counted
        // from 1. "AbC_2" gives the second media item of post AbC. A code that names a post itself
        // is never split.
        String code = p.getOrDefault("code", "");
        JSONObject post = data.post(code);
        int child = 1;
        if (post == null && code.matches(".+_\\d+")) {
            post = data.post(code.substring(0, code.lastIndexOf('_')));
            child = Integer.parseInt(code.substring(code.lastIndexOf('_') + 1));
        }
        if (post == null || child > post.getJSONArray("media").length()) {
            throw new Failure("404", "帖子不存在");
        }
        JSONObject item = post.getJSONArray("media").getJSONObject(child - 1);
        // The video is given only when isVideo is "1" and the item has one; otherwise the image.
        // key is "url" or "newURL", depending on the act.
        boolean video = "1".equals(p.get("isVideo")) && item.has("video");
        return new JSONObject().put(key, data.url(item.getString(video ? "video" : "image")));
    }

    // ---- search ----

    private static boolean matches(String keyword, String... texts) {
        // A case-insensitive substring test with a trimmed keyword. An empty keyword matches every
        // text, and texts must not be null.
        String key = keyword.trim().toLowerCase(Locale.ROOT);
        for (String text : texts) {
            if (text.toLowerCase(Locale.ROOT).contains(key)) {
                return true;
            }
        }
        return false;
    }

    private Object searchTag(Map<String, String> p) throws JSONException {
        String keyword = p.getOrDefault("keyword", "").replace("#", "");
        // TreeMaps list tags alphabetically. The thumbnail is the first image of the first post,
        // in data.posts order, that carries the tag.
        Map<String, Integer> counts = new TreeMap<>();
        Map<String, String> pictures = new TreeMap<>();
        for (JSONObject post : data.posts) {
            for (String tag : hashtags(post.optString("caption"))) {
                if (matches(keyword, tag)) {
                    // Counts per occurrence, so a tag repeated in one caption adds 2. No
                    // visibility filter is applied.
                    counts.merge(tag, 1, Integer::sum);
                    pictures.putIfAbsent(tag, data.url(post.getJSONArray("media").getJSONObject(0).getString("image")));
                }
            }
        }
        JSONArray nodes = new JSONArray();
        for (Map.Entry<String, Integer> tag : counts.entrySet()) {
            nodes.put(new JSONObject().put("name", tag.getKey()).put("media_count", tag.getValue())
                    .put("thumbnail_src", pictures.get(tag.getKey())));
        }
        return new JSONObject().put("nodes", nodes);
    }

    private Object searchUser(Map<String, String> p) throws Failure, JSONException {
        JSONObject viewer = viewer(p, false);
        String keyword = p.getOrDefault("keyword", "");
        JSONArray nodes = new JSONArray();
        // An empty keyword returns every user, unpaged.
        for (JSONObject user : data.users.values()) {
            if (matches(keyword, user.getString("username"), user.optString("full_name"))) {
                nodes.put(data.userNode(user, viewer));
            }
        }
        return new JSONObject().put("nodes", nodes);
    }

    // ---- idols ("insers") ----

    private Object inserList(Map<String, String> p) throws JSONException {
        // A missing or non-numeric userType means type 0. The type is compared as text with the
        // idol's "types" entries.
        int type = number(p.get("userType"), 0);
        JSONArray nodes = new JSONArray();
        for (JSONObject inser : data.insers) {
            if (DataSet.strings(inser.getJSONArray("types")).contains(String.valueOf(type))) {
                nodes.put(data.inserNode(inser));
            }
        }
        return new JSONObject().put("nodes", nodes);
    }

    /** Idols whose name holds userName (here the name searched for, not a login). */
    private Object searchInsers(Map<String, String> p) throws JSONException {
        JSONArray nodes = new JSONArray();
        for (JSONObject inser : data.insers) {
            JSONObject user = data.users.get(inser.getString("user"));
            // Matches the search text against the linked account's username or full name.
            if (matches(p.getOrDefault("userName", ""), user.getString("username"), user.optString("full_name"))) {
                nodes.put(data.inserNode(inser));
            }
        }
        return new Reply(nodes.length() > 0 ? "偶像库中找到 " + nodes.length() + " 位，是否查看？" : "偶像库中还没有该用户",
                new JSONObject().put("nodes", nodes));
    }

    private Object myInsersMedia(Map<String, String> p) throws JSONException {
        List<String> owners = new ArrayList<>();
        JSONArray info = new JSONArray();
        // A comma-separated list of idol numbers. Entries for which data.inser gives nothing,
        // including non-numeric ones (looked up as -1), are skipped.
        for (String id : p.getOrDefault("inserIDs", "").split(",")) {
            JSONObject inser = data.inser(number(id, -1));
            if (inser != null) {
                owners.add(inser.getString("user"));
                info.put(data.inserNode(inser));
            }
        }
        // Uses a null viewer, so only posts that canSee allows an anonymous viewer are listed,
        // whatever the caller's login.
        return postPage(postsBy(null, owner -> owners.contains(owner.optString("id"))), p, null)
                .put("inserInfo", info);
    }

    private Object inserMedia(Map<String, String> p) throws Failure, JSONException {
        // userID here is an idol number, not an account id. The answer returns the idol's wpUserID
        // as userID and the account id as insID.
        JSONObject inser = data.inser(number(p.get("userID"), -1));
        if (inser == null) {
            throw new Failure("404", "偶像不存在");
        }
        JSONObject user = data.users.get(inser.getString("user"));
        // Lists the account's posts with no visibility check.
        JSONObject page = postPage(data.postsOf(user.getString("id")), p, null);
        data.putProfile(page, user);
        return page.put("userID", String.valueOf(inser.getInt("wpUserID"))).put("insID", user.getString("id"))
                .put("nicknamePingying", inser.optString("nicknamePingying"));
    }

    // ---- print orders ----

    private JSONObject order(String code) throws Failure {
        JSONObject order = data.prints.get(code == null ? "" : code);
        if (order == null) {
            throw new Failure("404", "打印单不存在");
        }
        return order;
    }

    /** The images form field: URL-encoded JSON, form-encoded once more by the app. */
    private static JSONArray images(Map<String, String> p) throws Failure, UnsupportedEncodingException {
        String text = p.getOrDefault("images", "").trim();
        try {
            // A value starting with "[" is parsed as is; anything else is URL-decoded once first.
            // "%5B%5D" becomes "[]". Empty text, bad % escapes and invalid JSON all give 400.
            return new JSONArray(text.startsWith("[") ? text : URLDecoder.decode(text, "UTF-8"));
        } catch (JSONException | IllegalArgumentException e) {
            throw new Failure("400", "没有可打印的照片");
        }
    }

    private Object printList(Map<String, String> p) throws JSONException {
        JSONArray orders = new JSONArray();
        // "A##B##" splits into A and B, because split drops trailing empty strings. Unknown codes
        // are skipped without error.
        for (String code : p.getOrDefault("code", "").split("##")) {
            JSONObject order = data.prints.get(code);
            if (order != null) {
                // Works on a copy, so removing "images" leaves the stored order intact. The list
                // row carries only the image count.
                JSONObject row = new JSONObject(order.toString());
                row.remove("images");
                orders.put(row.put("count", order.getJSONArray("images").length()));
            }
        }
        return orders;
    }

    private Object printDetail(Map<String, String> p) throws Failure, JSONException {
        JSONObject order = order(p.get("code"));
        JSONArray images = order.getJSONArray("images");
        JSONArray nodes = new JSONArray();
        for (int i = 0; i < images.length(); i++) {
            JSONObject image = images.getJSONObject(i);
            nodes.put(new JSONObject().put("mediaCode", image.getString("mediaCode"))
                    .put("width", image.optInt("width")).put("height", image.optInt("height"))
                    .put("mediaURL", image.has("file") ? data.url(image.getString("file")) : image.optString("mediaURL")));
        }
        return new JSONObject().put("code", order.getString("code")).put("status", order.getInt("status"))
                .put("nodes", nodes);
    }

    private Object addPrintOrder(Map<String, String> p) throws Failure, JSONException, IOException {
        JSONArray images = images(p);
        if (images.length() == 0) {
            throw new Failure("400", "没有可打印的照片");
        }
        String code = "P" + data.newId();
        // The id is the order count before this put plus one. Status 1 is the only state in which
        // openOrder allows changes.
        data.prints.put(code, new JSONObject().put("id", data.prints.size() + 1).put("code", code)
                .put("addtime", DataSet.formatTime(System.currentTimeMillis() / 1000)).put("status", 1)
                .put("taobaoOrderSelf", "").put("buyTime", "").put("sendTime", "").put("expressNO", "")
                .put("images", images));
        // type is the new order's status, which the app keeps with the order as the list does.
        return new Reply("已提交打印，单号 " + code, new JSONObject().put("code", code).put("type", 1));
    }

    private JSONObject openOrder(Map<String, String> p) throws Failure {
        JSONObject order = order(p.get("code"));
        // Only orders with status 1 may be changed.
        if (order.optInt("status") != 1) {
            throw new Failure("400", "该打印单已付款，不能修改");
        }
        return order;
    }

    private Object uploadImages(Map<String, String> p) throws Failure, JSONException, IOException {
        JSONObject order = openOrder(p);
        JSONArray images = order.getJSONArray("images");
        JSONArray added = images(p);
        int count = 0;
        for (int i = 0; i < added.length(); i++) {
            // The lookup includes images already appended in this loop, so a mediaCode repeated in
            // one call is added only once.
            if (indexOf(images, added.getJSONObject(i).optString("mediaCode")) < 0) {
                images.put(added.getJSONObject(i));
                count++;
            }
        }
        // imageCount is the order's total after the upload, not just the new images.
        return new Reply("已上传 " + count + " 张照片", new JSONObject().put("code", order.getString("code"))
                .put("status", order.getInt("status")).put("imageCount", images.length()));
    }

    private Object deleteImages(Map<String, String> p) throws Failure {
        JSONArray images = openOrder(p).optJSONArray("images");
        int count = 0;
        // Codes are separated by "##". Each removes the first image with that mediaCode. Empty
        // codes are skipped, which keeps "" from matching images that have no mediaCode.
        for (String code : p.getOrDefault("mediaCode", "").split("##")) {
            int index = indexOf(images, code);
            if (!code.isEmpty() && index >= 0) {
                images.remove(index);
                count++;
            }
        }
        return new Reply("已删除 " + count + " 张照片", null);
    }

    /**
     * Returns the first match, or -1.
     */
    private static int indexOf(JSONArray images, String mediaCode) {
        for (int i = 0; i < images.length(); i++) {
            if (images.optJSONObject(i).optString("mediaCode").equals(mediaCode)) {
                return i;
            }
        }
        return -1;
    }

    // ---- settings, update check and VIP ----

    private static String control(String name, String fallback) {
        // Read on every call, so a test can change a control between requests.
        return System.getProperty("stubserver." + name, fallback);
    }

    private JSONObject vipStatus() throws JSONException {
        // A non-numeric wxshare gives 0. The price comes from app.json's settings.
        return new JSONObject().put("tryTime", 0).put("buytime", 0).put("statue", 0)
                .put("wxshare", number(control("wxshare", "0"), 0))
                .put("price", data.app.getJSONObject("settings").optDouble("price"));
    }

    private Object settings() throws JSONException, IOException {
        JSONObject settings = vipStatus();
        JSONObject fixed = data.app.getJSONObject("settings");
        // app.json's settings are copied over the VIP fields; the test controls and arrHosts are
        // put last, so app.json cannot override them.
        for (Iterator<String> keys = fixed.keys(); keys.hasNext(); ) {
            String key = keys.next();
            settings.put(key, fixed.get(key));
        }
        // The single host entry is baseUrl's "host:port", so the app keeps calling this server.
        String host = new URL(baseUrl).getAuthority();
        settings.put("showAD", Boolean.parseBoolean(control("showAD", "false")))
                .put("showPrint", Boolean.parseBoolean(control("showPrint", "true")))
                .put("arrHosts", new JSONArray().put(new JSONObject().put("ip", host).put("url", host)));
        String vipInfo = control("vipInfo", null);
        if (vipInfo != null) {
            settings.put("vipInfo", vipInfo);
        }
        return settings;
    }

    private Object checkVipCode() throws Failure {
        String vipInfo = control("vipInfo", null);
        // Without the vipInfo control, every code is refused with 40001. With it, the test's text
        // is the answer's data.
        if (vipInfo == null) {
            throw new Failure("40001", "VIP码无效");
        }
        return new Reply("VIP码已激活", vipInfo);
    }

    private Object update() throws JSONException {
        JSONObject update = data.app.getJSONObject("update");
        // Without the control, the property read gives "", which number turns into app.json's
        // version. A different version gets the name "<version>.0", so 250 gives "250.0".
        int version = number(control("newVersionCode", ""), update.getInt("new_version_code"));
        return new JSONObject().put("updateTime", update.getLong("updateTime"))
                .put("apk_url", data.url(update.getString("apk")))
                .put("new_version_code", version)
                .put("new_version_name", version == update.getInt("new_version_code")
                        ? update.getString("new_version_name") : version + ".0")
                .put("update_log", update.getString("update_log"));
    }
}
