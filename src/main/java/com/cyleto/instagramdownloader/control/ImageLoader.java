package com.cyleto.instagramdownloader.control;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.widget.ImageView;

import com.bumptech.glide.c_2;
import com.bumptech.glide.g_2;
import com.cyleto.instagramdownloader.models.LabelUrl;

/**
 * description：图片加载控制器
 */

public class ImageLoader {

    public interface LoadCallback {
        void onSuccess();

        void onFailure();
    }

    /**
     * 加载图片
     */
    public static void display(final Context context, final String url, final ImageView target, int placeHolderId, int errorId) {
        display(context, url, target, placeHolderId, errorId, null, -1, -1);
    }

    public static void display(final Context context, final String url, final ImageView target, int placeHolderId, int errorId, LoadCallback callback, final int mWidth, final int mHeight) {
        Drawable placeHolder = null, error = null;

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
            com.bumptech.glide.load.b.d glideUrl = new com.bumptech.glide.load.b.d(server.getUrl(),
                    new com.bumptech.glide.load.b.j.a().a("HOST", server.getLabel())
                            .a());

            c_2 builder = g_2.b(context.getApplicationContext())
                    .a(glideUrl)
                    .c();

            if (placeHolder != null) {
                if (mWidth > 0 && mHeight > 0) {
                    builder.a(mWidth, mHeight);
                }
                builder.a(placeHolder);
            }

            if (error != null) {
                builder.b(error);
            }

            builder.a(new com.bumptech.glide.request.c<com.bumptech.glide.load.b.d, com.bumptech.glide.load.resource.a.b>() {

                @Override
                public boolean a(com.bumptech.glide.load.resource.a.b resource, com.bumptech.glide.load.b.d model,
                                 com.bumptech.glide.request.b.j<com.bumptech.glide.load.resource.a.b> glideTarget, boolean isFromMemoryCache,
                                 boolean isFirstResource) {

                    target.clearAnimation();

                    if (callback != null) {
                        callback.onSuccess();
                    }
                    return false;
                }

                @Override
                public boolean a(Exception e, com.bumptech.glide.load.b.d model,
                                 com.bumptech.glide.request.b.j<com.bumptech.glide.load.resource.a.b> glideTarget, boolean isFirstResource) {
                    target.clearAnimation();
                    if (callback != null) {
                        callback.onFailure();
                    }
                    //带 HOST 头的地址加载失败后改用原地址加载
                    ImageLoader.loadUrl(context, url, target, placeHolder, error, callback, mWidth, mHeight);

                    return false;
                }
            }).a(target);

        }
    }

    public static void loadUrl(Context context, String url, final ImageView target, Drawable placeHolder, Drawable error, LoadCallback callback, final int mWidth, final int mHeight) {
        c_2<String> builder = g_2.b(context.getApplicationContext())
                .a(url)
                .c();

        if (placeHolder != null) {
            builder.a(placeHolder);
            if (mWidth > 0 && mHeight > 0) {
                builder.a(mWidth, mHeight);
            }
        }

        if (error != null) {
            builder.b(error);
        }

        builder.a(new com.bumptech.glide.request.c<String, com.bumptech.glide.load.resource.a.b>() {

            @Override
            public boolean a(com.bumptech.glide.load.resource.a.b resource, String model,
                             com.bumptech.glide.request.b.j<com.bumptech.glide.load.resource.a.b> glideTarget, boolean isFromMemoryCache,
                             boolean isFirstResource) {
                target.clearAnimation();
                if (callback != null) {
                    callback.onSuccess();
                }
                return false;
            }

            @Override
            public boolean a(Exception e, String model,
                             com.bumptech.glide.request.b.j<com.bumptech.glide.load.resource.a.b> glideTarget, boolean isFirstResource) {
                target.clearAnimation();
                if (callback != null) {
                    callback.onFailure();
                }
                return false;
            }

        }).a(target);
    }
}
