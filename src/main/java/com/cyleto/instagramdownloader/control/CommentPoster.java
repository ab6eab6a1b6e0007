/*
 * Posts a comment on a media item and runs a loading indicator view around the request. The
 * constructor builds a CommentResponseHandler with this object registered as its callback and
 * prepares a linear-interpolated loading animation. postComment sends the request and starts the
 * animation. onSuccess and onError, the ResultCallback methods, stop the animation, hide the view
 * and pass the outcome to the CommentListener. view and listener may be null, and each use is
 * guarded.
 */
package com.cyleto.instagramdownloader.control;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;

import com.cyleto.instagramdownloader.R;
import com.cyleto.instagramdownloader.api.AppConfig;
import com.cyleto.instagramdownloader.models.CaptionInfo;
import com.cyleto.instagramdownloader.request.ResultCallback;
import com.cyleto.instagramdownloader.util.PrefUtil;

import java.util.HashMap;
import java.util.Map;

public class CommentPoster implements ResultCallback<CaptionInfo> {


    private View view;
    private Context context;
    private CommentListener listener;
    private CommentResponseHandler commentLoader;
    private Animation loadingAnimation;

    public CommentPoster(Context context, CommentListener listener, View view) {
        this.listener = listener;
        this.context = context;
        this.view = view;
        commentLoader = new CommentResponseHandler(context);
        commentLoader.setCallback(this);
        loadingAnimation = AnimationUtils.loadAnimation(context, R.anim.loading_img);
        loadingAnimation.setInterpolator(new LinearInterpolator());
    }

    /**
     * The form carries the stored "userName" twice, as viewName and as userName, plus the stored
     * "password"; each defaults to an empty string when nothing is saved. The CSRF token goes in
     * the query string, not the form.
     */
    public void postComment(String mediaID, String commentText, String cSRFToken) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("mediaID", mediaID);
        params.put("commentText", commentText);
        params.put("viewName",PrefUtil.getString(context, "userName", ""));
        params.put("userName", PrefUtil.getString(context, "userName", ""));
        params.put("password", PrefUtil.getString(context, "password", ""));

        String commentURL = AppConfig.ApiUrls.mediaUrl + "?act=comment" + "&cSRFToken=" + cSRFToken;
        commentLoader.requestPost(commentURL, params, "");
        // The indicator starts after the request is handed to the loader. Both callbacks clear the
        // animation before hiding the view so it does not keep running while gone.
        if (view != null) {
            view.setVisibility(View.VISIBLE);
            view.startAnimation(loadingAnimation);
        }
    }

    @Override
    public void onSuccess(CaptionInfo result, String msg) {
        if (view != null) {
            view.clearAnimation();
            view.setVisibility(View.GONE);
        }
        if (listener != null) {
            listener.onCommentSuccess(result);
        }

    }

    @Override
    public void onError(String error_code, String msg) {
        if (view != null) {
            view.clearAnimation();
            view.setVisibility(View.GONE);
        }
        if (listener != null) {
            listener.onCommentError(msg);
        }
    }


    /**
     * Implemented by whoever owns the poster. onCommentError receives only the message, not the
     * error code.
     */
    public interface CommentListener {
        void onCommentSuccess(CaptionInfo captionInfo);

        void onCommentError(String msg);
    }

}
