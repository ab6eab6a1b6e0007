/*
 * Feeds JSON answers into BaseResponseHandler subclasses and checks what reaches the callback.
 * parse() installs an Outcome as the callback, turns every single quote into a double quote so the
 * fixtures need no escapes, and calls handleResponse. The POST fixture is a sidecar post with one
 * image child and one video child, and the list, page and user-feed tests all reuse it. The
 * assertions pin down which JSON key fills which model slot, and several slots carry a value whose
 * name suggests something else.
 */
package com.cyleto.instagramdownloader.control;

import com.cyleto.instagramdownloader.models.DownloadFile;
import com.cyleto.instagramdownloader.models.MediaBundle;
import com.cyleto.instagramdownloader.models.MediaDetail;
import com.cyleto.instagramdownloader.models.MediaGroup;
import com.cyleto.instagramdownloader.models.MediaInfo;
import com.cyleto.instagramdownloader.models.MediaInfoItem;
import com.cyleto.instagramdownloader.models.MediaItem;
import com.cyleto.instagramdownloader.models.UserItem;
import com.cyleto.instagramdownloader.models.MediaPage;
import com.cyleto.instagramdownloader.request.BaseResponseHandler;
import com.cyleto.instagramdownloader.request.ResultCallback;
import com.cyleto.instagramdownloader.util.DateUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The response parsers on answers of the shape the backend sends: the envelope, posts with their
 * child media, paging cursors, the profile beside a user's posts and the user and tag lists.
 */
@RunWith(RobolectricTestRunner.class)
public class ResponseParsersTest {

    /** What a handler handed its callback. */
    static class Outcome<T> implements ResultCallback<T> {
        /**
         * Stays null when the handler reports an error.
         */
        T result;
        /**
         * Holds the success message or the error message, whichever callback ran last.
         */
        String message;
        String errorCode;

        @Override
        public void onSuccess(T result, String message) {
            this.result = result;
            this.message = message;
        }

        @Override
        public void onError(String errorCode, String errorMsg) {
            this.errorCode = errorCode;
            this.message = errorMsg;
        }
    }

    static <T> Outcome<T> parse(BaseResponseHandler<T> handler, String json) {
        Outcome<T> outcome = new Outcome<T>();
        handler.setCallback(outcome);
        // Every single quote is replaced, so fixture text can never contain a literal apostrophe.
        handler.handleResponse(json.replace('\'', '"'));
        return outcome;
    }

    /**
     * The date 1500000000 is in seconds and is formatted by DateUtil; the user-feed test swaps it
     * for 0.
     */
    private static final String POST = "{'__typename':'GraphSidecar','code':'Bc1','id':'11','ownerID':'7',"
            + "'dimensionsWidth':1080,'dimensionsHeighth':1350,'caption':'海边 #sea','likesCount':5,"
            + "'commentsCount':2,'viewer_has_liked':true,'is_video':0,'isTG':0,'ownerName':'小林',"
            + "'ownerInsUserName':'lin','owner_profile_pic_url':'http://x/a.jpg','date':1500000000,"
            + "'thumbnail_src':'http://x/t.jpg','display_src':'http://x/d.jpg','edge_sidecar_to_children':["
            + "{'__typename':'GraphImage','id':'21','shortcode':'Bc1a','display_url':'http://x/1.jpg',"
            + "'dimensionsWidth':640,'dimensionsHeighth':480,'is_video':0},"
            + "{'__typename':'GraphVideo','id':'22','shortcode':'Bc1b','display_url':'http://x/2.jpg',"
            + "'video_url':'http://x/2.mp4','dimensionsWidth':720,'dimensionsHeighth':1280,'is_video':1}]}";

    @Test
    public void envelopeDeliversOnlyCode200AndReportsOtherCodesWithTheirMessage() {
        // Code 200 calls onSuccess with the server's message and the parsed list.
        Outcome<List<MediaInfo>> ok = parse(new MediaListHandler(RuntimeEnvironment.getApplication()),
                "{'code':'200','message':'ok','data':[" + POST + "]}");
        assertEquals("ok", ok.message);
        assertEquals("Bc1", ok.result.get(0).getCode());

        // Any other code calls onError with that code and the server's message, and the result
        // stays null.
        Outcome<List<MediaInfo>> refused = parse(new MediaListHandler(RuntimeEnvironment.getApplication()),
                "{'code':'403','message':'请先登录','data':{}}");
        assertNull(refused.result);
        assertEquals("403", refused.errorCode);
        assertEquals("请先登录", refused.message);

        // For code 204, the data object itself, re-serialized as JSON, arrives as the error
        // message.
        Outcome<List<MediaInfo>> checkpoint = parse(new MediaListHandler(RuntimeEnvironment.getApplication()),
                "{'code':'204','message':'','data':{'checkpoint_url':'u'}}");
        assertEquals("204", checkpoint.errorCode);
        assertEquals("{\"checkpoint_url\":\"u\"}", checkpoint.message);

        // A body that is not JSON is reported with error code "0".
        Outcome<List<MediaInfo>> unreadable = parse(new MediaListHandler(RuntimeEnvironment.getApplication()),
                "<html>502 Bad Gateway</html>");
        assertNull(unreadable.result);
        assertEquals("0", unreadable.errorCode);
    }

    @Test
    public void feedPageKeepsEachChildsOwnMediaAndTheCursorsForTheNextPage() {
        Outcome<MediaPage> page = parse(new MediaPageHandler(RuntimeEnvironment.getApplication()),
                "{'code':'200','message':'','data':{'nodes':[" + POST + "],'csrftoken':'tok','userID':'7',"
                        + "'username':'lin','end_cursor':'c2','page':1,'has_next_page':true}}");
        MediaInfo post = page.result.getItems().get(0);
        // display_src fills the url, ownerInsUserName fills the user name and viewer_has_liked
        // fills the liked flag.
        assertEquals("http://x/d.jpg", post.getUrl());
        assertEquals("lin", post.getUserName());
        assertEquals("小林", post.getOwnerName());
        assertTrue(post.isLiked());
        assertEquals(DateUtil.formatTimestamp(1500000000), post.getDate());

        // Each child keeps its own shortcode, video flag, size and, for the video, its video_url.
        List<MediaInfoItem> children = post.getItems();
        assertEquals(2, children.size());
        assertEquals("Bc1a", children.get(0).getShortcode());
        assertEquals(0, children.get(0).getIsVideo());
        assertEquals(640, children.get(0).getWidth());
        assertEquals(1, children.get(1).getIsVideo());
        assertEquals("http://x/2.mp4", children.get(1).getVideoUrl());
        assertEquals(1280, children.get(1).getHeight());

        // The paging keys land in differently named slots: csrftoken in cursor, end_cursor in tag,
        // username in query, page in page and has_next_page in hasMore.
        assertEquals("tok", page.result.getCursor());
        assertEquals("c2", page.result.getTag());
        assertEquals("lin", page.result.getQuery());
        assertEquals(1, page.result.getPage());
        assertTrue(page.result.isHasMore());
    }

    @Test
    public void userFeedFillsTheProfileOnlyWhenAUserIdComes() {
        // A date of 0 becomes an empty date string.
        String nodes = "'nodes':[" + POST.replace("'date':1500000000", "'date':0") + "],'csrftoken':'tok',"
                + "'end_cursor':'c3','page':2,'has_next_page':false";
        Outcome<MediaBundle> withUser = parse(new UserMediaResponseHandler(RuntimeEnvironment.getApplication()),
                "{'code':'200','message':'','data':{" + nodes + ",'userID':'7','username':'lin',"
                        + "'full_name':'小林','biography':'','profile_pic_url_hd':'http://x/a.jpg','mediaCount':12,"
                        + "'followed_by':30,'follows':4,'is_verified':1,'followed_by_viewer':true}}");
        // The profile fields are filled from the same data object as the nodes.
        MediaDetail profile = withUser.result.getInfo();
        assertEquals("7", profile.getUserId());
        assertEquals("lin", profile.getUserName());
        assertEquals("小林", profile.getFullName());
        assertEquals(12, profile.getMediaCount());
        assertEquals(30, profile.getFollowerCount());
        assertEquals(1, profile.getIsVerified());
        assertTrue(profile.isFollowed());
        // In a user feed, end_cursor lands in the thumbnail slot.
        assertEquals("c3", withUser.result.getThumbnail());
        assertEquals("", withUser.result.getItems().get(0).getDate());

        Outcome<MediaBundle> anonymous = parse(new UserMediaResponseHandler(RuntimeEnvironment.getApplication()),
                "{'code':'200','message':'','data':{" + nodes + "}}");
        // Without a userID the profile stays null, while the posts are still parsed.
        assertNull(anonymous.result.getInfo());
    }

    @Test
    public void followAnswerNamesTheRowItWasSentForOnEveryOutcome() {
        // Covers a success, an error code and an unreadable body; in each case request code 3
        // comes back, as the result on 200 and as the error code otherwise.
        for (String answer : Arrays.asList("{'code':'200','message':'已关注'}", "{'code':'401','message':'登录失效'}", "oops")) {
            FollowNetworkHelper helper = new FollowNetworkHelper(RuntimeEnvironment.getApplication());
            helper.setRequestCode(3);
            Outcome<String> outcome = parse(helper, answer);
            assertEquals("3", answer.contains("200") ? outcome.result : outcome.errorCode);
        }
    }

    @Test
    public void userAndTagListsPutEachFieldInTheSlotTheirRowsRead() {
        // Tab index 4 is passed through; wpUserIDs in the given list, here only 9, are marked
        // saved.
        Outcome<MediaGroup> idols = parse(new UserDataRequest(RuntimeEnvironment.getApplication(), 4, Arrays.asList(9)),
                "{'code':'200','message':'找到 2 位','data':{'nodes':[{'wpUserID':9,'insUserName':'lin',"
                        + "'insNickName':'小林','avaterURL':'http://x/a.jpg','followed_by':30,'follows':4,"
                        + "'mediaCount':12,'is_verified':1,'language':'中文'},{'wpUserID':10,'insUserName':'ma'}]}}");
        assertEquals(4, idols.result.tabIndex);
        assertEquals("找到 2 位", idols.message);
        MediaItem lin = idols.result.items.get(0);
        // wpUserID, insUserName, avaterURL, followed_by, mediaCount and is_verified fill the row's
        // matching slots.
        assertEquals(9, lin.getUserId());
        assertEquals("lin", lin.getUserName());
        assertEquals("http://x/a.jpg", lin.getAvatarUrl());
        assertEquals(30, lin.getFollowerCount());
        assertEquals(12, lin.getMediaCount());
        assertEquals(1, lin.getIsVerified());
        assertTrue(lin.isSaved());
        assertFalse(idols.result.items.get(1).isSaved());

        // The search answer maps username, full_name, followed_by, is_private and is_verified onto
        // UserItem.
        Outcome<List<UserItem>> users = parse(new SearchUserRequest(RuntimeEnvironment.getApplication()),
                "{'code':'200','message':'','data':{'nodes':[{'username':'lin','full_name':'小林',"
                        + "'profile_pic_url':'http://x/a.jpg','followed_by':30,'is_private':true,'is_verified':false}]}}");
        UserItem user = users.result.get(0);
        assertEquals("lin", user.getUserName());
        assertEquals("小林", user.getFullName());
        assertEquals(30, user.getFollowerCount());
        assertTrue(user.isPrivateAccount());
        assertFalse(user.isVerified());

        Outcome<List<DownloadFile>> tags = parse(new HashtagListRequest(RuntimeEnvironment.getApplication()),
                "{'code':'200','message':'','data':{'nodes':[{'name':'sea','media_count':3}]}}");
        // A tag's name lands in the url slot and media_count in the size slot.
        assertEquals("sea", tags.result.get(0).getUrl());
        assertEquals(3, tags.result.get(0).getSize());
    }
}
