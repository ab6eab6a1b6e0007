/*
 * Starts CommentsListActivity for one media item, passing the media code and media ID as the
 * "mediaCode" and "mediaID" intent extras.
 */
package com.cyleto.instagramdownloader.control;

import android.content.Context;
import android.content.Intent;

import com.cyleto.instagramdownloader.activity.CommentsListActivity;

public class CommentsLauncher {

    public static void openComments(Context context, String mediaCode,String mediaID) {
        Intent intent = new Intent(context, CommentsListActivity.class);
        intent.putExtra("mediaCode", mediaCode);
        intent.putExtra("mediaID", mediaID);
        context.startActivity(intent);
    }
}
