/*
 * Inflates the share layout into an AlertDialog, wires one click handler to all five target views,
 * and shows the dialog. A tap closes the dialog, then calls the one listener whose target matches
 * the tapped view's id.
 */
package com.cyleto.instagramdownloader.control;

import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;

import com.cyleto.instagramdownloader.R;
import com.cyleto.instagramdownloader.base.BaseActivity;

/**
 * The dialog that offers the app's share targets (Moments, WeChat, QQ, QZone, more) and hands a
 * tap to the caller's listener for that target.
 */
public class ShareDialog {

    public interface TimelineClickListener {
        void onTimelineClick(View v);
    }

    public interface WeChatClickListener {
        void onWeChatClick(View v);
    }

    public interface QQClickListener {
        void onQQClick(View v);
    }

    public interface QZoneClickListener {
        void onQZoneClick(View v);
    }

    public interface MoreClickListener {
        void onMoreClick(View v);
    }

    public static void showShareDialog(BaseActivity activity, final TimelineClickListener timelineListener,
                                       final WeChatClickListener weChatListener, final QQClickListener qqListener,
                                       final QZoneClickListener qZoneListener, final MoreClickListener moreListener) {
        // Inflated with no parent; the dialog gives the view its place.
        View view = LayoutInflater.from(activity).inflate(R.layout.dlg_share, null);
        final AlertDialog dialog = new AlertDialog.Builder(activity).setView(view).create();
        View.OnClickListener onTarget = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the listener runs, so it is closed whatever the
                // listener does.
                dialog.dismiss();
                int id = v.getId();
                if (id == R.id.txtShareTimeline) {
                    // Listeners are called without a null check, so the caller must pass one for
                    // each of the five targets.
                    timelineListener.onTimelineClick(v);
                } else if (id == R.id.txtShareWeChat) {
                    weChatListener.onWeChatClick(v);
                } else if (id == R.id.txtShareQQ) {
                    qqListener.onQQClick(v);
                } else if (id == R.id.txtShareQZone) {
                    qZoneListener.onQZoneClick(v);
                } else if (id == R.id.txtShareMore) {
                    moreListener.onMoreClick(v);
                }
            }
        };
        // Each id must exist in dlg_share, as the result of findViewById is used at once.
        int[] targets = {R.id.txtShareTimeline, R.id.txtShareWeChat, R.id.txtShareQQ, R.id.txtShareQZone, R.id.txtShareMore};
        for (int target : targets) {
            view.findViewById(target).setOnClickListener(onTarget);
        }
        dialog.show();
    }
}
