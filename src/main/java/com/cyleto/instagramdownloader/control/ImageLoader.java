/*
 * Loads images into ImageViews with Glide, optionally through a server mapping from ServerDao.
 * display turns drawable resource ids into drawables. displayWithCache asks ServerDao for a
 * LabelUrl for the url. When one exists, it requests the LabelUrl's url with its label as the HOST
 * header and falls back to loadUrl with the plain url if that fails; with no mapping it goes
 * straight to loadUrl. A LoadCallback, when given, hears about each attempt's success or failure.
 */
package com.cyleto.instagramdownloader.control;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.widget.ImageView;

import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.cyleto.instagramdownloader.models.LabelUrl;

/**
 * description：图片加载控制器
 */

public class ImageLoader {

    /**
     * Notifications about the outcome of a load; both methods are called from Glide's request
     * listeners.
     */
    public interface LoadCallback {
        void onSuccess();

        void onFailure();
    }

    /**
     * 加载图片
     */
    public static void display(final Context context, final String url, final ImageView target, int placeHolderId, int errorId) {
        // Sizes of -1 and a null callback mean no size override and no notifications.
        display(context, url, target, placeHolderId, errorId, null, -1, -1);
    }

    public static void display(final Context context, final String url, final ImageView target, int placeHolderId, int errorId, LoadCallback callback, final int mWidth, final int mHeight) {
        Drawable placeHolder = null, error = null;

        // A resource id of 0 or below means no drawable, so Glide gets no placeholder or error
        // image.
        if (placeHolderId > 0) {
            placeHolder = ContextCompat.getDrawable(context, placeHolderId);
        }
        if (errorId > 0) {
            error = ContextCompat.getDrawable(context, errorId);
        }

        displayWithCache(context, url, target, placeHolder, error, callback, mWidth, mHeight);
    }

    public static void displayWithCache(final Context context, final String url, final ImageView target, Drawable placeHolder, Drawable error, LoadCallback callback, final int mWidth, final int mHeight) {
        LabelUrl server = ServerDao.getServer(context, url);
        if (server == null) {
            loadUrl(context, url, target, placeHolder, error, callback, mWidth, mHeight);
        } else {
            // The request goes to the mapped url, while the HOST header carries the label.
            GlideUrl glideUrl = new GlideUrl(server.getUrl(),
                    new LazyHeaders.Builder().addHeader("HOST", server.getLabel())
                            .build());

            // Glide is bound to the application context, so the request is not tied to the calling
            // screen's lifecycle; images are center-cropped.
            DrawableRequestBuilder<GlideUrl> builder = Glide.with(context.getApplicationContext())
                    .load(glideUrl)
                    .centerCrop();

            if (placeHolder != null) {
                // The size override is applied only when a placeholder is present and both sizes
                // are positive; for example, 300 by 0, or any size with no placeholder, loads
                // without override.
                if (mWidth > 0 && mHeight > 0) {
                    builder.override(mWidth, mHeight);
                }
                builder.placeholder(placeHolder);
            }

            if (error != null) {
                builder.error(error);
            }

            builder.listener(new RequestListener<GlideUrl, GlideDrawable>() {

                @Override
                public boolean onResourceReady(GlideDrawable resource, GlideUrl model,
                                 Target<GlideDrawable> glideTarget, boolean isFromMemoryCache,
                                 boolean isFirstResource) {

                    // Once the load finishes, any animation running on the view is cleared.
                    target.clearAnimation();

                    if (callback != null) {
                        callback.onSuccess();
                    }
                    // Returning false lets Glide go on and set the drawable on the view itself.
                    return false;
                }

                @Override
                public boolean onException(Exception e, GlideUrl model,
                                 Target<GlideDrawable> glideTarget, boolean isFirstResource) {
                    target.clearAnimation();
                    // onFailure is called before the fallback starts, so one call can give
                    // onFailure and later onSuccess if the plain url loads.
                    if (callback != null) {
                        callback.onFailure();
                    }
                    //带 HOST 头的地址加载失败后改用原地址加载
                    ImageLoader.loadUrl(context, url, target, placeHolder, error, callback, mWidth, mHeight);

                    // Returning false also lets Glide show the error drawable for this attempt
                    // before the fallback request replaces it.
                    return false;
                }
            }).into(target);

        }
    }

    public static void loadUrl(Context context, String url, final ImageView target, Drawable placeHolder, Drawable error, LoadCallback callback, final int mWidth, final int mHeight) {
        // Requests the plain url string; this is the last attempt, with no further fallback.
        DrawableRequestBuilder<String> builder = Glide.with(context.getApplicationContext())
                .load(url)
                .centerCrop();

        if (placeHolder != null) {
            // As in displayWithCache, sizes are overridden only when a placeholder exists and both
            // are positive.
            builder.placeholder(placeHolder);
            if (mWidth > 0 && mHeight > 0) {
                builder.override(mWidth, mHeight);
            }
        }

        if (error != null) {
            builder.error(error);
        }

        builder.listener(new RequestListener<String, GlideDrawable>() {

            @Override
            public boolean onResourceReady(GlideDrawable resource, String model,
                             Target<GlideDrawable> glideTarget, boolean isFromMemoryCache,
                             boolean isFirstResource) {
                target.clearAnimation();
                if (callback != null) {
                    callback.onSuccess();
                }
                return false;
            }

            @Override
            public boolean onException(Exception e, String model,
                             Target<GlideDrawable> glideTarget, boolean isFirstResource) {
                // On failure the view keeps the error drawable, if one was given, and the callback
                // gets onFailure.
                target.clearAnimation();
                if (callback != null) {
                    callback.onFailure();
                }
                return false;
            }

        }).into(target);
    }
}
