/*
 * Plays one video, passed in the intent as a MediaInfo, on a TextureView sized from the video's
 * aspect ratio over a thumbnail. A tap on the play button either starts preparing a MediaPlayer on
 * a background thread, or, when no video URL is known yet, first asks the server for one and then
 * prepares on success. Once the player is prepared it starts and a ProgressUpdater posts the play
 * time every 200 ms. The mediaPlayer and progressUpdater fields are shared by the UI thread and
 * these worker threads. The download menu item, hidden for local files, hands a one-entry map to
 * the application's download listener.
 */
package com.cyleto.instagramdownloader.activity;

import android.content.Intent;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.support.design.widget.Snackbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.cyleto.instagramdownloader.R;
import com.cyleto.instagramdownloader.api.AppConfig;
import com.cyleto.instagramdownloader.application.MainApplication;
import com.cyleto.instagramdownloader.base.BackActivityBase;
import com.cyleto.instagramdownloader.control.VideoUrlNetworkHelper;
import com.cyleto.instagramdownloader.interfaces.DownloadMediaListener;
import com.cyleto.instagramdownloader.models.MediaInfo;
import com.cyleto.instagramdownloader.request.BaseResponseHandler;
import com.cyleto.instagramdownloader.request.ResultCallback;
import com.cyleto.instagramdownloader.util.HashUtil;
import com.cyleto.instagramdownloader.util.Logger;
import com.cyleto.instagramdownloader.util.PrefUtil;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicBoolean;

public class PlayVideoActivity extends BackActivityBase implements TextureView.SurfaceTextureListener {

    private TextureView textureView;
    private Surface surface;
    private MediaPlayer mediaPlayer;
    private ImageView thumbImage;
    private TextView cacheProgressText;
    private TextView playTimeText;
    private ImageView loadingImage;
    private ImageView playButton;
    protected HashMap<String, MediaInfo> mediaInfoMap = new HashMap<String, MediaInfo>();
    private DownloadMediaListener downloadListener;
    private MediaInfo mediaInfo;
    private Animation loadingAnimation;
    private boolean isLocalFile;
    private BaseResponseHandler<String> urlRequester;
    /**
     * Runs after requestVideoUrl: it stores the returned URL on mediaInfo and prepares the player;
     * on error the play button comes back so the user can retry.
     */
    private ResultCallback<String> urlCallback = new ResultCallback<String>() {
        @Override
        public void onSuccess(String result, String message) {
            mediaInfo.setVideoUrl(result);
            new PlayerPrepareThread().start();
        }

        @Override
        public void onError(String code, String error) {
            showPlayButton();
            Snackbar.make(loadingImage, error, Snackbar.LENGTH_LONG).show();
        }
    };


    private ProgressUpdater progressUpdater = null;

    /**
     * urlRequester must be set before this is called; the play click handler creates it on first
     * use. Saved credentials are sent as empty strings when none are stored.
     */
    public void requestVideoUrl(String mediaId, String mediaCode) {
        Map<String, String> parames = new HashMap<String, String>();
        parames.put("act", "getVideoURL");
        parames.put("mediaCode", mediaCode);
        parames.put("mediaID", mediaId);
        parames.put("userName", PrefUtil.getString(this, "userName", ""));
        parames.put("password", PrefUtil.getString(this, "password", ""));
        urlRequester.requestPost(AppConfig.ApiUrls.mediaUrl, parames, "SearchResultUserFragment");
        showLoading();
    }

    /**
     * Turns milliseconds into minutes:seconds. The UTC zone keeps the local offset out, so 75000
     * gives "01:15". Hours are not shown, so 3700000 gives "01:40".
     */
    private String formatTime(int time) {
        Date date = new Date(time);
        SimpleDateFormat df = new SimpleDateFormat("mm:ss");
        df.setTimeZone(TimeZone.getTimeZone("UTC"));
        return df.format(date);
    }

    @Override
    public void initViews() {
        super.initViews();
        setContentView(R.layout.activity_playvideo);
        downloadListener = ((MainApplication) getApplication()).getDownloadListener();
        Intent intent = getIntent();
        // A local file shows a full 100% cache and hides the download action.
        isLocalFile = intent.getBooleanExtra("isLocalFile", false);
        mediaInfo = (MediaInfo) intent.getSerializableExtra("mediaInfo");
        TextView txtLikesCount = findViewById(R.id.txtLikesCount);
        TextView txtCommentsCount = findViewById(R.id.txtCommentsCount);
        TextView txtDimensions = findViewById(R.id.txtDimensions);
        TextView txtCaption = findViewById(R.id.txtCaption);
        TextView txtDate = findViewById(R.id.txtDate);
        TextView txtOwnerName = findViewById(R.id.txtOwnerName);
        cacheProgressText = findViewById(R.id.txtCachePro);
        FrameLayout fab = findViewById(R.id.fab);
        textureView = findViewById(R.id.textureview);
        loadingImage = findViewById(R.id.imgLoading);
        loadingImage.setImageResource(R.mipmap.ic_loadingimg_large);
        loadingAnimation = AnimationUtils.loadAnimation(this, R.anim.loading_img);
        LinearInterpolator lin = new LinearInterpolator();
        loadingAnimation.setInterpolator(lin);
        playButton = findViewById(R.id.imgPlay);
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLoading();
                // An empty or blank URL counts as missing, the same as null.
                if (mediaInfo.getVideoUrl() == null || mediaInfo.getVideoUrl().trim().equals("")) {
                    Logger.log("没有视频链接");
                    if (urlRequester == null) {
                        urlRequester = new VideoUrlNetworkHelper(PlayVideoActivity.this);
                        urlRequester.setCallback(urlCallback);
                    }
                    requestVideoUrl(mediaInfo.getId(), mediaInfo.getCode());
                    //解析视频链接
                } else {
                    new PlayerPrepareThread().start();
                }
            }
        });
        thumbImage = findViewById(R.id.img);
        thumbImage.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        if (isLocalFile) {
            cacheProgressText.setText(String.format(getString(R.string.view_video_cach), 100));
        } else {
            cacheProgressText.setText(String.format(getString(R.string.view_video_cach), 0));
        }
        playTimeText = findViewById(R.id.txtPlayPro);
        // Keyed by the hash of the media id; this one-entry map is what the download action passes
        // on.
        mediaInfoMap.put(HashUtil.hash(mediaInfo.getId()), mediaInfo);
        if (mediaInfo.getOwnerName().equals("")) {
            txtOwnerName.setVisibility(View.GONE);
        } else {
            txtOwnerName.setVisibility(View.VISIBLE);
            txtOwnerName.setText(mediaInfo.getOwnerName());
        }
        if (mediaInfo.getLikesCount() > 0) {
            txtLikesCount.setText(String.format(getResources().getString(R.string.list_item_media_likescount), mediaInfo.getLikesCount()));
        }
        if (mediaInfo.getCommentsCount() > 0) {
            txtCommentsCount.setText(String.format(getResources().getString(R.string.list_item_media_commentscount), mediaInfo.getCommentsCount()));
        }
        if (mediaInfo.getWidth() > 0 && mediaInfo.getHeight() > 0) {
            txtDimensions.setText(String.format(getResources().getString(R.string.list_item_media_dimensions), mediaInfo.getWidth(), mediaInfo.getHeight()));
        }
        txtCaption.setText(mediaInfo.getCaption());
        txtDate.setText(mediaInfo.getDate());
        if (isLocalFile && mediaInfo.getWidth() <= 0) {
            // The downloaded list knows no size: the file's own is read, since the scale below needs it.
            try {
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                retriever.setDataSource(mediaInfo.getVideoUrl());
                mediaInfo.setWidth(Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH)));
                mediaInfo.setHeight(Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT)));
                retriever.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        int h = mediaInfo.getHeight();
        int w = mediaInfo.getWidth();
        int screenW = getResources().getDisplayMetrics().widthPixels;
        if (w <= 0 || h <= 0) {
            // Size still unknown: a square frame, left unscaled.
            w = h = screenW;
        }
        // Height over width in float, for example a 640x800 video gives 1.25, so on a 1080-pixel
        // screen the frame is 1080x1350.
        float scale = h * 1f / w * 1f;
        int fabHeight = (int) (screenW * scale);
        fab.setLayoutParams(new LinearLayout.LayoutParams(screenW, fabHeight));
        textureView.setSurfaceTextureListener(this);
        adjustTextureScale(screenW, fabHeight, w, h);
        loadThumbnail();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_view_detail, menu);
        MenuItem menuItem = menu.findItem(R.id.action_download);
        if (isLocalFile) {
            menuItem.setVisible(false);
        } else {
            menuItem.setVisible(true);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public int getToolbarId() {
        return R.id.toolbar;
    }

    /**
     * Builds a scale matrix about the view's centre and then sizes the view to the target. All
     * quotients are int divisions, truncated before they become floats: for the 1080x1350 frame
     * and a 640x800 video the second branch gives 1350/800 = 1 and 1080/640 = 1, so no scaling is
     * applied.
     */
    private void adjustTextureScale(int targetWidth, int targetHeight, int videoWidth, int videoHeight) {
        float sx;
        float sy;
        if (videoWidth > targetWidth && videoHeight > targetHeight) {
            sx = videoWidth / targetWidth;
            sy = videoHeight / targetHeight;
        } else if (videoWidth < targetWidth && videoHeight < targetHeight) {
            sx = targetHeight / videoHeight;
            sy = targetWidth / videoWidth;
        } else if (targetWidth > videoWidth) {
            sx = 1f;
            sy = (targetWidth / videoWidth) / (targetHeight / videoHeight);
        } else if (targetHeight > videoHeight) {
            sx = (targetHeight / videoHeight) / (targetWidth / videoWidth);
            sy = 1f;
        } else {
            sx = 1f;
            sy = 1f;
        }
        int px = targetWidth / 2;
        int py = targetHeight / 2;
        Matrix matrix = new Matrix();
        matrix.setScale(sx, sy, px, py);
        textureView.setTransform(matrix);
        textureView.setLayoutParams(new FrameLayout.LayoutParams(targetWidth, targetHeight));
    }

    /**
     * Resets to the idle state (no spinner, play button shown) and loads the thumbnail. Both
     * listener methods return false, so Glide still sets the image or handles the failure itself.
     */
    private void loadThumbnail() {
        loadingImage.clearAnimation();
        loadingImage.setVisibility(View.GONE);
        playButton.setVisibility(View.VISIBLE);
        Glide.with(getApplicationContext()).load(mediaInfo.getThumbnailUrl()).dontAnimate().listener
                (new RequestListener<String, GlideDrawable>() {
                    @Override
                    public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                        return false;
                    }

                    @Override
                    public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                        loadingImage.setVisibility(View.GONE);
                        return false;
                    }

                }).into(thumbImage);
    }

    /**
     * Skipped while the player is playing, so a late error or callback does not cover a running
     * video.
     */
    private void showPlayButton() {
        if (mediaPlayer == null || !mediaPlayer.isPlaying()) {
            thumbImage.setVisibility(View.VISIBLE);
            loadingImage.clearAnimation();
            loadingImage.setVisibility(View.GONE);
            playButton.setVisibility(View.VISIBLE);
        }
    }

    private void showLoading() {
        loadingImage.startAnimation(loadingAnimation);
        loadingImage.setVisibility(View.VISIBLE);
        playButton.setVisibility(View.GONE);
    }

    /**
     * Called once the player is prepared, clearing every overlay from the video.
     */
    private void hideThumbnail() {
        thumbImage.setVisibility(View.GONE);
        loadingImage.clearAnimation();
        loadingImage.setVisibility(View.GONE);
        playButton.setVisibility(View.GONE);
    }

    /**
     * Builds the player only once. Later calls keep the existing one, so after a completion a new
     * tap prepares the same stopped player again. The surface is taken from the field as it is at
     * this moment.
     */
    private void initPlayer() {
        try {
            if (mediaPlayer == null) {
                mediaPlayer = new MediaPlayer();
                mediaPlayer.setDataSource(mediaInfo.getVideoUrl());
                mediaPlayer.setSurface(surface);
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        // Playback starts, and a fresh progress thread is started for each
                        // preparation.
                        hideThumbnail();
                        mediaPlayer.start();
                        progressUpdater = new ProgressUpdater();
                        new Thread(progressUpdater).start();
                    }
                });
                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        showPlayButton();
                        mediaPlayer.stop();
                        // Stopping the updater ends its loop; the stopped player stays in the
                        // field for the next preparation.
                        progressUpdater.stop();
                    }
                });
                mediaPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
                    @Override
                    public void onBufferingUpdate(MediaPlayer mp, int percent) {
                        Logger.log("onBufferingUpdate>>" + percent);
                        // The buffer percentage from the player replaces the 0% shown at start.
                        cacheProgressText.setText(String.format(getString(R.string.view_video_cach), percent));
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The updater is stopped first so its loop posts no new reads.
        if (progressUpdater != null) {
            progressUpdater.stop();
        }
        if (mediaPlayer != null) {
            try {
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                }
                mediaPlayer.reset();
            } catch (Exception e) {
                e.printStackTrace();
                Logger.log("onDestroy erro-->" + e.toString());
            }
            // Release has its own try so it still runs when stop or reset throws.
            try {
                mediaPlayer.release();
            } catch (Exception e) {
                e.printStackTrace();
                Logger.log("onDestroy 2 erro-->" + e.toString());
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_download:
                if (downloadListener != null) {
                    // The listener receives the one-entry map built in initViews.
                    downloadListener.onMediaLoaded(mediaInfoMap);
                }
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Analytics session and page tracking, paired with onResume under the same class name.
        MobclickAgent.onPause(this);
        MobclickAgent.onPageEnd(getClass().getName());
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        MobclickAgent.onPageStart(getClass().getName());
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        System.out.println("onSurfaceTextureAvailable onSurfaceTextureAvailable");
        // The player is given this surface only when initPlayer builds it; any later change is not
        // passed on.
        surface = new Surface(surfaceTexture);
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        System.out.println("onSurfaceTextureDestroyed onSurfaceTextureDestroyed");
        surface = null;
        if (mediaPlayer != null) {
            try {
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                }
                mediaPlayer.reset();
                mediaPlayer.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Returning true tells the TextureView that the SurfaceTexture can be released now.
        return true;
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
        System.out.println("onSurfaceTextureSizeChanged onSurfaceTextureSizeChanged");
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
        System.out.println("onSurfaceTextureUpdated onSurfaceTextureUpdated");
    }

    private class ProgressUpdater implements Runnable {
        /**
         * Atomic because stop is called from the UI thread while run reads it on the worker
         * thread.
         */
        private AtomicBoolean stopped = new AtomicBoolean(false);

        public void stop() {
            stopped.set(true);
        }

        @Override
        public void run() {
            while (!stopped.get()) {
                try {
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            // The read is posted to the UI thread and wrapped in try because the
                            // player may be released between posts.
                            if (mediaPlayer != null) {
                                try {
                                    if (mediaPlayer.isPlaying()) {
                                        playTimeText.setText(String.format(getString(R.string.view_video_play_time), formatTime(mediaPlayer.getCurrentPosition()), formatTime(mediaPlayer.getDuration())));
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    });
                    // One update every 200 ms. An interrupt or any other exception stops the loop.
                    Thread.sleep(200);
                } catch (Exception e) {
                    stop();
                    e.printStackTrace();
                }
            }
        }
    }

    private class PlayerPrepareThread extends Thread {
        @Override
        public void run() {
            try {
                initPlayer();
                // prepare blocks until the source is ready, which is why it runs here and not on
                // the UI thread.
                mediaPlayer.prepare();
            } catch (Exception e) {
                e.printStackTrace();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The failed player is dropped, so the play button tries with a new one.
                        if (mediaPlayer != null) {
                            mediaPlayer.release();
                            mediaPlayer = null;
                        }
                        showPlayButton();
                        Snackbar.make(loadingImage, R.string.view_video_play_fail, Snackbar.LENGTH_LONG).show();
                    }
                });
            }
        }
    }
}
