/*
 * Both tests first call ViewDetailViewpageActivityTest.tapPost to tap a post in a user's grid,
 * which leaves that user's posts in MainApplication.getMediaList, then start a screen directly
 * with extras and check what it binds. The detail screen reads the post from mediaInfo and the
 * item index from mediaInfoPosition, and its download menu passes the post to the application's
 * download listener. The test page reads theFirstPosition and fills its ViewFlipper.
 */
package com.cyleto.instagramdownloader.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyleto.instagramdownloader.R;
import com.cyleto.instagramdownloader.application.MainApplication;
import com.cyleto.instagramdownloader.models.MediaInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The single post screen (ViewMediaDetailActivity, as the download list opens it: the post and one
 * of its items) and the test page ViewMediaTest, on a post a user's grid handed to the application.
 */
@RunWith(RobolectricTestRunner.class)
public class ViewMediaDetailActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void singlePostShowsTheChosenItemAndDownloadsThePost() {
        ViewDetailViewpageActivityTest.tapPost("kim_style", 0);
        // Takes the second post from the list tapPost left behind; mediaInfoPosition 2 then picks
        // that post's third item, whose width and height the dimensions text must show.
        MediaInfo post = ((MainApplication) context).getMediaList().get(1);
        HashMap<String, MediaInfo> downloaded = new HashMap<>();
        ((MainApplication) context).setDownloadListener(downloaded::putAll);
        Bundle bundle = new Bundle();
        bundle.putSerializable("mediaInfo", post);
        bundle.putSerializable("mediaInfoPosition", 2);
        ViewMediaDetailActivity activity = Robolectric.buildActivity(ViewMediaDetailActivity.class,
                new Intent(context, ViewMediaDetailActivity.class).putExtras(bundle)).setup().get();
        assertEquals("Autumn lookbook #ootd", ((TextView) activity.findViewById(R.id.txtCaption)).getText().toString());
        // The expected text is built from the same resource format and the chosen item's own size,
        // so the test does not depend on the exact wording.
        assertEquals(String.format(context.getString(R.string.list_item_media_dimensions),
                post.getItems().get(2).getWidth(), post.getItems().get(2).getHeight()),
                ((TextView) activity.findViewById(R.id.txtDimensions)).getText().toString());

        shadowOf(activity).clickMenuItem(R.id.action_download);
        // The whole post is handed on, not only the chosen item: the listener receives the post's
        // code.
        assertEquals("BBbbb002", downloaded.values().iterator().next().getCode());
    }

    @Test
    public void testPageBindsThePostAtItsPosition() {
        ViewDetailViewpageActivityTest.tapPost("lily_travel", 0);
        ViewMediaTest page = Robolectric.buildActivity(ViewMediaTest.class,
                new Intent(context, ViewMediaTest.class).putExtra("theFirstPosition", 1)).setup().get();
        // The flipper holds one child, the post at position 1, not one child for every post in the
        // list.
        assertEquals(1, ((ViewGroup) page.findViewById(R.id.viewFlipper)).getChildCount());
    }
}
