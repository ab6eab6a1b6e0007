/*
 * Shows the details of one MediaInfo passed as a serializable intent extra, using the item at
 * "mediaInfoPosition" within its items list for the picture and dimensions. initView fills the
 * owner, likes, comments, dimensions, caption and date views, then loadImage fetches the item's
 * display URL with Glide while a spinning placeholder is shown. Tapping the image retries the load
 * only when the last attempt did not succeed. Download and share both act on mediaMap, which holds
 * this single MediaInfo keyed by the hash of its URL.
 */
package com.cyleto.instagramdownloader.activity;

import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.cyleto.instagramdownloader.R;
import com.cyleto.instagramdownloader.application.MainApplication;
import com.cyleto.instagramdownloader.base.BackActivityBase;
import com.cyleto.instagramdownloader.control.ShareManager;
import com.cyleto.instagramdownloader.util.HashUtil;
import com.cyleto.instagramdownloader.interfaces.DownloadMediaListener;
import com.cyleto.instagramdownloader.models.MediaInfo;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

public class ViewMediaDetailActivity extends BackActivityBase {
    public TextView likesCountView, commentsCountView, dimensionsView,captionView, dateView, ownerNameView;
    public ImageView imageView;
    private boolean isLocalFile;
    /**
     * Set by the Glide listener; the image click handler reloads only while this is false.
     */
    private boolean imageLoaded = false;
    private MenuItem downloadMenuItem;

    private DownloadMediaListener listener;
    private ShareManager shareHelper;

    protected HashMap<String, MediaInfo> mediaMap = new HashMap<String, MediaInfo>();
    private MediaInfo mediaInfo;
    private int mediaInfoPosition=0;


    private void loadImage() {
    
        // Both listener methods return false, so Glide still applies the loaded image or the
        // ic_broken error drawable to imageView; the listener only stops the spin and records the
        // outcome.
        Glide.with(getApplicationContext()).load(mediaInfo.getItems().get(mediaInfoPosition).getDisplayUrl()).dontAnimate().placeholder(R.mipmap.ic_loadingimg_large).error(R.mipmap.ic_broken).listener(new RequestListener<String, GlideDrawable>() {
            @Override
            public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                imageView.clearAnimation();
                imageLoaded = true;
                return false;
            }

            @Override
            public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                imageView.clearAnimation();
                imageLoaded = false;
                return false;
            }
        }).into(imageView);
    }

    @Override
    public int getToolbarId() {
        return R.id.toolbar;
    }

    @Override
    public void initView() {
        setContentView(R.layout.activity_viewmediadetail);
        shareHelper = new ShareManager(this,null);
        listener =  ((MainApplication) getApplication()).getDownloadListener();


        likesCountView = findViewById(R.id.txtLikesCount);
        commentsCountView = findViewById(R.id.txtCommentsCount);
        dimensionsView = findViewById(R.id.txtDimensions);
        captionView = findViewById(R.id.txtCaption);
        dateView = findViewById(R.id.txtDate);
        ownerNameView = findViewById(R.id.txtOwnerName);
        imageView = findViewById(R.id.img);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(imageLoaded == false)
                    loadImage();
            }
        });
        // The placeholder is set and spun before the first load so the user sees activity right
        // away.
        imageView.setImageResource(R.mipmap.ic_loadingimg_large);
        Animation loadingAnimation = AnimationUtils.loadAnimation(this, R.anim.loading_img);
        LinearInterpolator lin = new LinearInterpolator();
        loadingAnimation.setInterpolator(lin);
        imageView.startAnimation(loadingAnimation);

        Intent intent = getIntent();
        isLocalFile = intent.getBooleanExtra("isLocalFile", false);
        mediaInfoPosition = intent.getIntExtra("mediaInfoPosition", 0);


        this.mediaInfo = (MediaInfo)intent.getSerializableExtra("mediaInfo");
        // Filled once here and never cleared, so the download and share actions always send just
        // this one entry.
        mediaMap.put(HashUtil.hash(this.mediaInfo.getUrl()), this.mediaInfo);
        // An empty owner name hides the view entirely instead of leaving a blank line.
        if (this.mediaInfo.getOwnerName().equals("")) {
            ownerNameView.setVisibility(View.GONE);
        } else {
            ownerNameView.setVisibility(View.VISIBLE);
            ownerNameView.setText(this.mediaInfo.getOwnerName());
        }
        // Counts of zero or less leave the text views as the layout defines them.
        if (this.mediaInfo.getLikesCount() > 0) {
            likesCountView.setText(String.format(getResources().getString(R.string.list_item_media_likescount), this.mediaInfo.getLikesCount()));
        }
        if (this.mediaInfo.getCommentsCount() > 0) {
            commentsCountView.setText(String.format(getResources().getString(R.string.list_item_media_commentscount), this.mediaInfo.getCommentsCount()));
        }
        // Dimensions are shown only when both are positive, e.g. width 1080 and height 1350 are
        // passed as the two arguments of the dimensions format string.
        if (this.mediaInfo.getItems().get(mediaInfoPosition).getWidth() > 0 && this.mediaInfo.getItems().get(mediaInfoPosition).getHeight() > 0) {
            dimensionsView.setText(String.format(getResources().getString(R.string.list_item_media_dimensions), this.mediaInfo.getItems().get(mediaInfoPosition).getWidth(), this.mediaInfo.getItems().get(mediaInfoPosition).getHeight()));
        }
        captionView.setText(this.mediaInfo.getCaption());

        dateView.setText(this.mediaInfo.getDate());

        loadImage();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_view_detail,
                menu);
        downloadMenuItem = menu.findItem(R.id.action_download);
        // Local files have nothing to download, so that action is hidden; share keeps the
        // visibility it has in the menu resource.
        if (this.isLocalFile) {
            downloadMenuItem.setVisible(false);
        } else {
            downloadMenuItem.setVisible(true);
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()) {
            case R.id.action_download:
                if(listener != null)
                    listener.onMediaLoaded(mediaMap);
                break;
            case R.id.action_share:
                shareHelper.share(1,mediaMap,likesCountView);
                break;
        }

        return super.onOptionsItemSelected(item);
    }
    
    @Override  
    protected void onPause() {  
        super.onPause();  
        MobclickAgent.onPause(this); 
        // onPageEnd here pairs with onPageStart in onResume, so MobclickAgent records time spent
        // on this screen under the class name.
        MobclickAgent.onPageEnd(getClass().getName());
    }  
  
  @Override  
    protected void onResume() {  
        super.onResume();  
        MobclickAgent.onResume(this);  
        MobclickAgent.onPageStart(getClass().getName());
    } 
}
