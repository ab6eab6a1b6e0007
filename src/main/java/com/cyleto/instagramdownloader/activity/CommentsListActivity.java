/*
 * Loads a post's comments page by page into one list that the adapter shares, and appends the
 * user's own comments to that list. Each reply from CommentListResponseHandler reaches onSuccess.
 * There the page is reversed and put in front, the paging cursor and the token are kept for the
 * next request, and the load-more header is dropped after the last page. CommentPoster reports
 * back through onCommentSuccess or onCommentError.
 */
package com.cyleto.instagramdownloader.activity;

import android.support.design.widget.Snackbar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.cyleto.instagramdownloader.R;
import com.cyleto.instagramdownloader.adapter.CommentsAdapter;
import com.cyleto.instagramdownloader.api.AppConfig;
import com.cyleto.instagramdownloader.base.BackActivityBase;
import com.cyleto.instagramdownloader.control.CommentListResponseHandler;
import com.cyleto.instagramdownloader.control.CommentPoster;
import com.cyleto.instagramdownloader.models.CaptionInfo;
import com.cyleto.instagramdownloader.models.ContainerInfo;
import com.cyleto.instagramdownloader.models.ProfileData;
import com.cyleto.instagramdownloader.request.ResultCallback;
import com.cyleto.instagramdownloader.util.PrefUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A post's comments (extras "mediaCode" and "mediaID", from CommentsLauncher), oldest at the top:
 * the server sends them newest first a page at a time, and the list header's load-more button puts
 * the next, older page above. A comment typed in the box below is posted and added at the bottom;
 * an empty one is refused.
 */
public class CommentsListActivity extends BackActivityBase implements ResultCallback<ContainerInfo>, CommentPoster.CommentListener {

    private String mediaCode;
    private String mediaID;
    /**
     * This list is handed to CommentsAdapter, so it is changed in place and never replaced.
     */
    private final List<ProfileData> comments = new ArrayList<ProfileData>();
    private CommentsAdapter adapter;
    private RecyclerView recyclerView;
    private EditText commentText;
    private CommentListResponseHandler loader;
    private CommentPoster poster;
    /**
     * The first request sends an empty cursor. Each reply's getKind() then becomes the cursor for
     * the next, older page.
     */
    private String endCursor = "";
    /**
     * The token stays empty until a reply carries one. It is sent with later loads and used for
     * posting.
     */
    private String cSRFToken = "";

    @Override
    public int getToolbarId() {
        return R.id.toolbar;
    }

    @Override
    public void initViews() {
        super.initViews();
        setContentView(R.layout.activity_comments_list);
        mediaCode = getIntent().getStringExtra("mediaCode");
        mediaID = getIntent().getStringExtra("mediaID");

        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new CommentsAdapter(this, comments);
        adapter.setLoadMoreListener(new CommentsAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadComments();
            }
        });
        recyclerView.setAdapter(adapter);

        commentText = findViewById(R.id.edtComment);
        poster = new CommentPoster(this, this, findViewById(R.id.imgSending));
        findViewById(R.id.btnSend).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = commentText.getText().toString().trim();
                // The text is trimmed first, so a comment of spaces only is refused as well.
                if (TextUtils.isEmpty(text)) {
                    Snackbar.make(recyclerView, "评论内容不能为空", Snackbar.LENGTH_LONG).show();
                    return;
                }
                // Uses the token from the last reply if there is one, and otherwise the
                // "Csrftoken" kept in preferences.
                poster.postComment(mediaID, text, TextUtils.isEmpty(cSRFToken)
                        ? PrefUtil.getString(CommentsListActivity.this, "Csrftoken", "") : cSRFToken);
            }
        });

        loader = new CommentListResponseHandler(this);
        loader.setCallback(this);
        loadComments();
    }

    private void loadComments() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("act", "getCommentList");
        params.put("mediaCode", mediaCode);
        params.put("mediaID", mediaID);
        params.put("lastEndCursor", endCursor);
        params.put("cSRFToken", cSRFToken);
        params.put("userName", PrefUtil.getString(this, "userName", ""));
        params.put("password", PrefUtil.getString(this, "password", ""));
        loader.requestPost(AppConfig.ApiUrls.mediaUrl, params, "CommentsListActivity");
        adapter.showLoading();
    }

    @Override
    public void onSuccess(ContainerInfo data, String msg) {
        // The page is copied so that reversing it leaves the reply's own list untouched.
        List<ProfileData> page = new ArrayList<ProfileData>(data.getEntries());
        Collections.reverse(page);
        // For example, a page [c5, c4, c3] becomes [c3, c4, c5] and goes in front of [c6, c7],
        // giving [c3 … c7] with the oldest at the top.
        comments.addAll(0, page);
        endCursor = data.getKind();
        // A reply with no token keeps the token already held.
        if (!TextUtils.isEmpty(data.getId())) {
            cSRFToken = data.getId();
        }
        if (!data.isEnabled()) {
            // the last page: no older comments to load
            adapter.setHeader(null);
        }
        adapter.hideLoading();
    }

    @Override
    public void onError(String code, String msg) {
        adapter.hideLoading();
        Snackbar.make(recyclerView, msg, Snackbar.LENGTH_LONG).show();
    }

    @Override
    public void onCommentSuccess(CaptionInfo captionInfo) {
        // The posted comment is built from the CaptionInfo that CommentPoster returns. The list is
        // not loaded again.
        ProfileData comment = new ProfileData();
        comment.setUserName(captionInfo.getUserName());
        comment.setText(captionInfo.getText());
        comment.setCreatedAt(captionInfo.getCreatedTime());
        comment.setAvatarUrl(captionInfo.getAvatarUrl());
        comments.add(comment);
        adapter.notifyDataSetChanged();
        // Scrolls to the last adapter position, so the new comment is in view.
        recyclerView.scrollToPosition(adapter.getItemCount() - 1);
        // The box is cleared only after success, so the text is still there to retry after an
        // error.
        commentText.setText("");
    }

    @Override
    public void onCommentError(String msg) {
        Snackbar.make(recyclerView, msg, Snackbar.LENGTH_LONG).show();
    }
}
