/*
 * Holds process-wide state shared by the app's screens: a Volley request queue, the screen size
 * measured at start, listeners and media lists handed between screens, a loading flag, and caches
 * of ad objects keyed by ad id. onCreate runs before any activity, so it applies the saved
 * day/night mode, publishes the instance through the static getters, creates the request queue and
 * reads the native info string. Other classes reach the instance either through the static
 * getApplication or by casting an activity's getApplication().
 */
package com.cyleto.instagramdownloader.application;

import android.app.Application;
import android.content.Context;
import android.support.v7.app.AppCompatDelegate;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.alibaba.baichuan.android.trade.AlibcTradeSDK;
import com.alibaba.baichuan.android.trade.callback.AlibcTradeInitCallback;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.Volley;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.cyleto.instagramdownloader.interfaces.DownloadMediaListener;
import com.cyleto.instagramdownloader.interfaces.SelectionListener;
import com.cyleto.instagramdownloader.listener.CallbackHolder;
import com.cyleto.instagramdownloader.models.MediaInfo;
import com.cyleto.instagramdownloader.samNDK.SamJniUtils;
import com.cyleto.instagramdownloader.update.UpdateChecker;
import com.cyleto.instagramdownloader.util.PrefUtil;
import com.snmi.sdk.InfoAd;
import com.tencent.tauth.Tencent;

import java.util.HashMap;
import java.util.List;

public class MainApplication extends Application {

    private static RequestQueue requestQueue;

    private static String samInfoFirst;
    private static String samInfoSecond;
    /**
     * Lazily takes the part before the first "#######" separator of the native info string.
     * onCreate normally fills it already, so the native call here runs only if the field is still
     * empty.
     */
    public static String getSamInfoFirst() {
        if(TextUtils.isEmpty(samInfoFirst)) {
            samInfoFirst = new SamJniUtils().getSamInfo().split("#######")[0];
        }
        return samInfoFirst;
    }

    /**
     * Takes the second part of the split, index 1. It re-reads the native string only when the
     * cached value is empty.
     */
    public static String getSamInfoSecond() {
        if(TextUtils.isEmpty(samInfoSecond)) {
            samInfoSecond = new SamJniUtils().getSamInfo().split("#######")[1];
        }
        return samInfoSecond;
    }



    private DownloadMediaListener downloadListener;

    private List<MediaInfo> mediaList = null;

    /** The story tray handed from StoryAdapter to ViewDetailStoryActivity. */
    private List<MediaInfo> storyMediaList = null;


    private SelectionListener statusListener;

    private CallbackHolder refreshListener = null;

    /**
     * Screen width and height in px. Both are -1 until onCreate reads the display metrics.
     */
    private int screenWidth = -1;

    private int screenHeight = -1;

    /**
     * -1 means no position has been stored yet.
     */
    private int lastPosition = -1;

    private int mediaCount = 0;

    private float screenWidthDp = -1;

    private boolean loading = false;

    public static Context appContext;
    public static Context getAppContext() {
        return appContext;
    }

    private static Application application;

    public static Application getApplication() {
        return application;
    }

    /**
     * Ad objects cached by ad id. Putting under an existing id replaces the earlier entry, and a
     * lookup of an unknown id returns null.
     */
    private HashMap<String, InfoAd.InfoItem> infoItems = new HashMap<String, InfoAd.InfoItem>();
    private HashMap<String, NativeExpressADView> adViews = new HashMap<>();

    private Tencent tencent;

    public InfoAd.InfoItem getInfoItem(String adId) {
        return getInfoItems().get(adId);
    }

    public void setLastPosition(int lastPosition) {
        this.lastPosition = lastPosition;
    }

    public DownloadMediaListener getDownloadListener() {
        return downloadListener;
    }

    public void setDownloadListener(DownloadMediaListener downloadListener) {
        this.downloadListener = downloadListener;
    }


    public void setStatusListener(SelectionListener statusListener) {
        this.statusListener = statusListener;
    }

    public void setRefreshListener(CallbackHolder refreshListener) {
        this.refreshListener = refreshListener;
    }

    public void putAdView(String adId, NativeExpressADView adView) {
        getAdViews().put(adId, adView);
    }


    public void putInfoItem(String adId, InfoAd.InfoItem infoItem) {
        getInfoItems().put(adId, infoItem);
    }

    /**
     * The queue is normally created in onCreate. This creates one on demand only if the field is
     * still null.
     */
    public static RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(application);
        }
        return requestQueue;
    }


    public void setMediaList(List<MediaInfo> mediaList) {
        this.mediaList = mediaList;
    }

    public void setStoryMediaList(List<MediaInfo> storyMediaList) {
        this.storyMediaList = storyMediaList;
    }

    public List<MediaInfo> getStoryMediaList() {
        return storyMediaList;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    public NativeExpressADView getAdView(String adId) {
        return getAdViews().get(adId);
    }

    public void setMediaCount(int mediaCount) {
        this.mediaCount = mediaCount;
    }


    public int getScreenWidth() {
        return screenWidth;
    }

    public int getScreenHeight() {
        return screenHeight;
    }

    public int getLastPosition() {
        return lastPosition;
    }

    public int getMediaCount() {
        return mediaCount;
    }


    public float getScreenWidthDp() {
        return screenWidthDp;
    }

    /** The status bar's height in px, or 0 where the system does not tell it. */
    public int getStatusBarHeight() {
        return getSystemDimension("status_bar_height");
    }

    /** The navigation bar's height in px, or 0 where the system does not tell it. */
    public int getNavigationBarHeight() {
        return getSystemDimension("navigation_bar_height");
    }

    /**
     * getIdentifier returns 0 when the platform has no dimension of that name. In that case this
     * returns 0 instead of calling getDimensionPixelSize with an invalid id.
     */
    private int getSystemDimension(String name) {
        int id = getResources().getIdentifier(name, "dimen", "android");
        return id > 0 ? getResources().getDimensionPixelSize(id) : 0;
    }

    /**
     * Created on first use and then reused for the lifetime of this application object.
     */
    public Tencent getTencent() {
        if (tencent == null) {
            tencent = Tencent.createInstance("YOUR_QQ_APP_ID", this);
        }
        return tencent;
    }


    public List<MediaInfo> getMediaList() {
        return mediaList;
    }


    public CallbackHolder getRefreshListener() {
        return refreshListener;
    }

    public SelectionListener getStatusListener() {
        return statusListener;
    }


    @Override
    public void onCreate() {
        super.onCreate();
        // Applied before any activity is created, so the first screen already uses the saved
        // day/night mode. MODE_NIGHT_NO is used when nothing is stored.
        int mode = PrefUtil.getInt(this, "DayNightMode", AppCompatDelegate.MODE_NIGHT_NO);
        AppCompatDelegate.setDefaultNightMode(mode);
        // Set early in onCreate so the static getters return this instance from here on.
        application = this;
        appContext = this;
        MainApplication.requestQueue = Volley.newRequestQueue(this.getApplicationContext());
        VolleyLog.DEBUG = false;
        UpdateChecker.checkUpdate(this);
        //初始化屏幕宽高
        DisplayMetrics metric = getResources().getDisplayMetrics();
        screenWidth = metric.widthPixels;
        screenHeight = metric.heightPixels;
        //将像素转换为dp
        // Width in dp is pixels divided by density. For example, 1080 px at density 3.0 gives 360
        // dp.
        screenWidthDp = metric.widthPixels / metric.density;

        // Initialisation runs asynchronously. Both callbacks are empty, so its outcome is not
        // acted on.
        AlibcTradeSDK.asyncInit(this, new AlibcTradeInitCallback() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onFailure(int code, String msg) {
            }
        });

        // Reads the native info string once and caches both parts, so the lazy getters above
        // normally return without a native call.
        String info = new SamJniUtils().getSamInfo();
        samInfoFirst = info.split("#######")[0];
        samInfoSecond = info.split("#######")[1];
    }

    public boolean isLoading() {
        return loading;
    }


    public HashMap<String, InfoAd.InfoItem> getInfoItems() {
        return infoItems;
    }

    public HashMap<String, NativeExpressADView> getAdViews() {
        return adViews;
    }
}
