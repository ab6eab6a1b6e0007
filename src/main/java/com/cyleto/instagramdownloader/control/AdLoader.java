/*
 * Inserts ad entries into a feed's list of MediaInfo and shows a popup interstitial ad. loadAd
 * decides from the page number whether to add ads and asks AdRate for a network. Type 0 fetches
 * info-feed ads, each inserted at a random position from showPage on. Type 2 requests a pair of
 * native express ads (item types 6 and 7) at a position shifted to fit the grid's column count.
 * Each ad becomes a MediaInfo inserted into the shared list, the adapter redraws, and the ad's
 * view or InfoItem is cached in MainApplication under a hash so rows can find it. loadInterstitial
 * separately shows the lazily created interstitial and reports to the optional AdStateListener.
 */
package com.cyleto.instagramdownloader.control;

import android.app.Activity;
import android.content.Context;
import android.support.v7.app.AlertDialog;
import android.util.Log;

import com.qq.e.ads.interstitial.AbstractInterstitialADListener;
import com.qq.e.ads.interstitial.InterstitialAD;
import com.qq.e.ads.nativ.ADSize;
import com.qq.e.ads.nativ.NativeExpressAD;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.qq.e.comm.util.AdError;
import com.cyleto.instagramdownloader.R;
import com.cyleto.instagramdownloader.adapter.MediaInfoAdapter;
import com.cyleto.instagramdownloader.application.MainApplication;
import com.cyleto.instagramdownloader.base.FragmentWithMediaActionModeBase;
import com.cyleto.instagramdownloader.models.MediaInfo;
import com.cyleto.instagramdownloader.models.MediaInfoItem;
import com.cyleto.instagramdownloader.util.AdRate;
import com.cyleto.instagramdownloader.util.DateUtil;
import com.cyleto.instagramdownloader.util.HashUtil;
import com.cyleto.instagramdownloader.util.Logger;
import com.cyleto.instagramdownloader.util.PrefUtil;
import com.snmi.sdk.InfoAd;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the Activity used as context for every SDK call, preference read and dialog, plus one
 * interstitial reused across loadInterstitial calls.
 */
public class AdLoader {

    private Activity activity;
    /**
     * Stays null until getInterstitialAd first runs; closeInterstitial checks for that.
     */
    private InterstitialAD interstitialAd;
    /**
     * Null when the one-argument constructor is used; every use is null-checked.
     */
    private AdStateListener listener;

    public AdLoader(Activity activity) {
        this(activity, null);
    }

    public AdLoader(Activity activity, AdStateListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    private void loadNativeAdPlaceholder(final int position,
                                         final List<MediaInfo> mediaInfoList, final MediaInfoAdapter adapter, FragmentWithMediaActionModeBase.MediaActionListener actionListener) {

    }

    /**
     * Requests one native express ad sized for adType and passes each returned view to
     * addGdtAdItem for position. Type 6 gets a 16:9 box whose height is half the screen width in
     * feed show type 4 and a third otherwise; other types span the screen width at height 340.
     * Example: a screen width of 1080 in type 4 gives height 540 and width (int)(540 *
     * 1.777777778) = 960.
     */
    private void loadGdtNativeAd(final int adType, final List<MediaInfo> mediaInfoList,
                                 final MediaInfoAdapter adapter,
                                 final FragmentWithMediaActionModeBase.MediaActionListener actionListener,
                                 final int position
    ) {

        Logger.log("getGDTNativeExpressADHandler>>>>");

        int adWidth, adHeight;
        String posId;

        if (adType == 6) {

            if (PrefUtil.getInt(activity, "feedShowType", 1) == 4) {
                adHeight = (int) (((MainApplication) (activity.getApplicationContext()))
                        .getScreenWidth() / 2f);
            } else {
                adHeight = (int) (((MainApplication) (activity.getApplicationContext()))
                        .getScreenWidth() / 3f);
            }
            adWidth = (int) (adHeight * 1.777777778f);

            Logger.log("adHeight>>>" + adHeight);
            Logger.log("adWidth>>>" + adWidth);

            posId = "YOUR_GDT_LARGE_IMAGE_POS_ID";

        } else {

            posId = "YOUR_GDT_SMALL_IMAGE_POS_ID";
            adWidth = ((MainApplication) (activity.getApplicationContext()))
                    .getScreenWidth();
            adHeight = 340;
        }

        ADSize adSize = new ADSize(adWidth, adHeight);

        NativeExpressAD nativeExpressAD = new NativeExpressAD(activity, adSize,
                "YOUR_GDT_APP_ID", posId, new NativeExpressAD.NativeExpressADListener() {
            @Override
            public void onADLoaded(List<NativeExpressADView> list) {

                Logger.log("getGDTNativeExpressADHandler onADLoaded>>>>");

                // An exception for one view is printed and the loop goes on with the next, so one
                // bad view doesn't drop the rest.
                for(int i=0;i<list.size();i++){
                    try{

                        // The hash of the current time names this ad view. It becomes the entry's
                        // cover or url, and its id "GDT" + hash(url), whose hash is the cache key.
                        String url = HashUtil.hash(System.currentTimeMillis() + "");

                        NativeExpressADView adView = list.get(i);

                        adView.setTag(R.string.tag_key_gdt_ad_NativeExpress,position);

                        // The stored entry size is fixed at 1280 by 720, whatever size the ad was
                        // requested at.
                        addGdtAdItem(mediaInfoList, adapter, actionListener, 1280, 720, url, adType, adView, position);


                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onADClicked(NativeExpressADView view) {
                Logger.log("getGDTNativeExpressADHandler  onADClicked>>>>>>>>>>>> ");
            }

            @Override
            public void onADExposure(NativeExpressADView view) {
                Logger.log("getGDTNativeExpressADHandler  onADExposure>>>>>>>>>>>> ");
            }

            @Override
            public void onADClosed(NativeExpressADView view) {

                Logger.log("getGDTNativeExpressADHandler  onADClosed>>>>>>>>>>>> ");

                // Closing shows the tip, then requests a type 7 ad for the same position; if the
                // entry there is already type 6 or 7, addGdtAdItem updates it rather than
                // inserting a new one.
                showAdHideTip(activity);

                loadGdtNativeAd(7, mediaInfoList, adapter, actionListener, position);
            }

            @Override
            public void onADLeftApplication(NativeExpressADView view) {
                Logger.log("getGDTNativeExpressADHandler  onADLeftApplication>>>>>>>>>>>> ");
            }

            @Override
            public void onNoAD(AdError adError) {
                // No entry is added on failure; only the SDK's message is logged.
                Logger.log("getGDTNativeExpressADHandler  onNoAD>>> " + adError.getErrorMsg());
            }

            @Override
            public void onADOpenOverlay(NativeExpressADView view) {
                Logger.log("getGDTNativeExpressADHandler  onADOpenOverlay>>>>>>>>>>>> ");
            }

            @Override
            public void onRenderFail(NativeExpressADView view) {
                Logger.log("getGDTNativeExpressADHandler  onRenderFail>>>>>>>>>>>> ");
            }

            @Override
            public void onRenderSuccess(NativeExpressADView view) {
                Logger.log("getGDTNativeExpressADHandler  onRenderSuccess>>>>>>>>>>>> ");
            }
        });
        // Asks for a single ad; the result arrives through the listener above.
        nativeExpressAD.loadAD(1);
    }

    /**
     * Picks a random index from showPage to the last index and inserts the ad there; the clamps
     * hold the index in that range whatever AdRate returns. Example: showPage 3 with 10 entries
     * allows 3 to 9. With fewer than showPage + 1 entries the upper clamp wins, and on an empty
     * list the index is -1, so the add in addInfoAdItem throws and is printed.
     */
    private void insertAdAtPosition(int showPage, final List<MediaInfo> mediaInfoList, final MediaInfoAdapter adapter, final FragmentWithMediaActionModeBase.MediaActionListener actionListener,
                                    int width, int height, String desc, String link, String src, String title, int adType, InfoAd.InfoItem infoItem, NativeExpressADView adView
    ) {

        int position = AdRate.randomInt(showPage, mediaInfoList.size() - 1);

        if (position < showPage) position = showPage;
        if (position > mediaInfoList.size() - 1) position = mediaInfoList.size() - 1;

        Logger.log("position>>>>>" + position);

        addInfoAdItem(mediaInfoList, adapter, actionListener, width, height, desc, link, src, title, adType, infoItem, adView, position);


    }

    /**
     * Acts only when imageLoc is a multiple of the showADPage setting (default 2), e.g. pages 0,
     * 2, 4; a stored 0 makes the modulo throw ArithmeticException. 0 loads info-feed ads, 1 goes
     * to loadNativeAdPlaceholder, 2 loads the native pair, and any other value adds nothing.
     */
    public void loadAd(int imageLoc, int showPage, final List<MediaInfo> mediaInfoList, final MediaInfoAdapter adapter, FragmentWithMediaActionModeBase.MediaActionListener actionListener) {

        if (imageLoc % PrefUtil.getInt(activity, "showADPage", 2) == 0) {

            int adType = AdRate.pickAdNetwork();

            Logger.log("adType>>>>" + adType);

            if (adType == 0) {

                loadInfoAd(showPage, mediaInfoList, adapter, actionListener);

            } else if (adType == 1) {

                loadNativeAdPlaceholder(showPage, mediaInfoList, adapter, actionListener);

            } else if (adType == 2) {

                loadInterleavedAds(showPage, mediaInfoList, adapter, actionListener);
            }
        }
    }

    /**
     * Any exception while building or showing the dialog is printed and swallowed, so callers
     * never see it.
     */
    public static void showAdHideTip(Context context) {
        try {
            new AlertDialog.Builder(context)
                    .setTitle(context.getResources().getString(R.string.tip))
                    .setMessage(R.string.dont_show_ad_tip)
                    .setNegativeButton(context.getResources().getString(R.string.ok), null)
                    .show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Inserts a new ad entry at position unless the entry there is already type 6 or 7, in which
     * case that entry is updated in place with the new view. So the second ad of the pair from
     * loadInterleavedAds, or the replacement after a close, reuses the slot rather than stacking
     * another entry beside it.
     */
    private void addGdtAdItem(List<MediaInfo> mediaInfoList, MediaInfoAdapter adapter, FragmentWithMediaActionModeBase.MediaActionListener actionListener, int adWidth, int adHeight, String url, int adType, NativeExpressADView adView, int position) {

        if (mediaInfoList.get(position).getItemType() != 6
                && mediaInfoList.get(position).getItemType() != 7) {
            try {

                MediaInfo addInfo = new MediaInfo();
                addInfo.setTypeName("GraphImage");
                addInfo.setId(("GDT") + HashUtil.hash(url));
                addInfo.setWidth(adWidth);
                addInfo.setHeight(adHeight);
                addInfo.setDesc("");

                if (adType == 6) {
                    // Type 6 keeps its view's name in cover and others in url.
                    addInfo.setCover(url);
                } else {
                    addInfo.setUrl(url);
                }

                addInfo.setStatus(0);
                addInfo.setLinkUrl("");
                addInfo.setLabel("广告");
                addInfo.setItemType(adType);
                addInfo.setSubtitle("");
                addInfo.setAuthor("");
                addInfo.setTitle("");
                addInfo.setSource("");
                addInfo.setExtra("");

                // Seconds since the epoch feed both the date and the relative-time fields.
                long time = System.currentTimeMillis() / 1000;
                addInfo.setDate(DateUtil.formatTimestamp(time));
                addInfo.setRelativeTime(DateUtil.formatRelativeTime(time));


                List<MediaInfoItem> items = new ArrayList<>();
                MediaInfoItem item = new MediaInfoItem();
                item.setTypeName("GraphImage");
                // The inner item uses the adwo prefix, so its id differs from the entry's GDT id
                // for the same url.
                item.setId("adwo" + HashUtil.hash(url));
                item.setDisplayUrl(url);
                item.setThumbnailUrl(url);
                item.setCaption("");
                item.setPreview(("adwo") + HashUtil.hash(url));
                item.setWidth(adWidth);
                item.setHeight(adHeight);
                item.setSort(0);
                items.add(item);

                addInfo.setItems(items);

                // Cached under the hash of the entry's id, the key the list rows and the ad page
                // look the view up by.
                ((MainApplication) activity.getApplicationContext()).putAdView(HashUtil.hash(addInfo.getId()), adView);

                // The insert shifts later entries down by one; the whole list is then redrawn and
                // the status listener, if set, gets an empty result.
                mediaInfoList.add(position, addInfo);
                adapter.notifyDataSetChanged();

                if (actionListener.getStatusListener() != null) {
                    actionListener.getStatusListener().onResult("");
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {

            // Only the field for the new adType changes; the entry keeps the item type, id and
            // size of the ad that created it.
            if (adType == 6) {
                mediaInfoList.get(position).setCover(url);
            } else {
                mediaInfoList.get(position).setUrl(url);
            }


            // The later view takes the entry's key, and the list is redrawn to show it.
            ((MainApplication) activity.getApplicationContext()).putAdView(HashUtil.hash(mediaInfoList.get(position).getId()), adView);
            adapter.notifyDataSetChanged();
        }
    }


    /**
     * Builds an ad entry from the given fields and always inserts it at position, with the same
     * shape as addGdtAdItem's entries. src supplies url, cover and both hashed ids, so two ads
     * with the same src get the same id and the same cache key.
     */
    private void addInfoAdItem(List<MediaInfo> mediaInfoList, MediaInfoAdapter adapter, FragmentWithMediaActionModeBase.MediaActionListener actionListener, int width, int height, String desc, String link, String src, String title, int adType, InfoAd.InfoItem infoItem, NativeExpressADView adView,
                               int position) {
        try {

            MediaInfo addInfo = new MediaInfo();
            addInfo.setTypeName("GraphImage");
            addInfo.setId(("adwo") + HashUtil.hash(src));
            addInfo.setWidth(width);
            addInfo.setHeight(height);
            addInfo.setDesc(desc);
            addInfo.setUrl(src);
            addInfo.setStatus(0);
            addInfo.setLinkUrl(link);
            addInfo.setLabel("广告");
            addInfo.setCover(src);
            addInfo.setItemType(adType);
            addInfo.setSubtitle(desc);

            addInfo.setAuthor("");
            addInfo.setTitle(title);
            addInfo.setSource(title);
            addInfo.setExtra("");

            long time = System.currentTimeMillis() / 1000;
            addInfo.setDate(DateUtil.formatTimestamp(time));
            addInfo.setRelativeTime(DateUtil.formatRelativeTime(time));


            List<MediaInfoItem> items = new ArrayList<>();
            MediaInfoItem item = new MediaInfoItem();
            item.setTypeName("GraphImage");
            item.setId("adwo" + HashUtil.hash(src));
            item.setDisplayUrl(src);
            item.setThumbnailUrl(src);
            item.setCaption("");
            item.setPreview(("adwo") + HashUtil.hash(src));
            item.setWidth(width);
            item.setHeight(height);
            item.setSort(0);
            items.add(item);

            addInfo.setItems(items);

            // Type 5 caches the InfoItem keyed by the hash of src (the entry's url), and types 6
            // and 7 cache the view keyed by the hash of the entry's id, as the readers look them
            // up. Type 4 and any other type cache nothing.
            if (adType != 4) {
                if (adType == 5) {
                    ((MainApplication) activity.getApplicationContext()).putInfoItem(HashUtil.hash(src), infoItem);
                } else if (adType == 6 || adType == 7) {
                    ((MainApplication) activity.getApplicationContext()).putAdView(HashUtil.hash(addInfo.getId()), adView);
                }
            }

            // The cache put above happens first, so if this insert throws, the cached object stays
            // while the entry is missing; the exception is printed.
            mediaInfoList.add(position, addInfo);
            adapter.notifyDataSetChanged();

            if (actionListener.getStatusListener() != null) {
                actionListener.getStatusListener().onResult("");
            }


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs only when VerifyManager.shouldShowAd returns false. For each AdItem in item.c_3, its a,
     * b, c and d become desc, link, src and title of a 300 by 200 type 5 entry at its own random
     * position, with the whole InfoItem cached for it.
     */
    private void loadInfoAd(final int showPage, final List<MediaInfo> mediaInfoList,
                            final MediaInfoAdapter adapter,
                            final FragmentWithMediaActionModeBase.MediaActionListener actionListener) {

        if (!VerifyManager.shouldShowAd(activity)) {

            InfoAd infoAd = new InfoAd(activity);
            infoAd.a(activity, "YOUR_INFO_AD_APP_ID", "YOUR_INFO_AD_POS_ID",
                    new com.snmi.sdk.h() {


                        @Override
                        public void a(final InfoAd.InfoItem item) {

                            try {
                                // Nothing is inserted unless item is non-null and item.d is 0; an
                                // exception midway stops the loop but keeps the entries already
                                // added.
                                if (item != null && item.d == 0) {
                                    for (int i = 0; i < item.c_3.size(); i++) {
                                        InfoAd.InfoItem.AdItem adItem = item.c_3.get(i);
                                        String desc = adItem.a;
                                        String link = adItem.b;
                                        String src = adItem.c;
                                        String title = adItem.d;

                                        insertAdAtPosition(showPage, mediaInfoList, adapter, actionListener, 300, 200, desc, link, src, title, 5, item, null);

                                        Logger.log(i + ">>clickReportUrl>>>>>" + adItem.h);
                                        Logger.log(i + ">>desc>>>>>" + adItem.a);
                                        Logger.log(i + ">>displayReportUrl>>>>>" + adItem.g);
                                        Logger.log(i + ">>link>>>>>" + adItem.b);
                                        Logger.log(i + ">>src>>>>>" + adItem.c);
                                        Logger.log(i + ">>title>>>>>" + adItem.d);
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }


                        @Override
                        public void a() {

                        }


                    });
        }
    }


    /**
     * Builds the interstitial on first call and returns that same instance on every later call.
     */
    private InterstitialAD getInterstitialAd() {
        if (interstitialAd == null) {
            interstitialAd = new InterstitialAD(activity, "YOUR_GDT_APP_ID",
                    "YOUR_GDT_INTERSTITIAL_POS_ID");

        }
        return interstitialAd;
    }

    /**
     * Also gated on shouldShowAd being false. Counts grid cells used by entries 0 to position, two
     * for each type 6 or 7 entry and one otherwise; if they fill whole rows of showLineCount (2 in
     * feed show type 4, else 3), position steps back one, never below 0. Example, 3 wide: types
     * [1,1,1] count 3, so position 2 becomes 1; [1,1,6] count 4 and it stays. On an empty list
     * position ends at 0.
     */
    private void loadInterleavedAds(final int showPage, final List<MediaInfo> mediaInfoList,
                                    final MediaInfoAdapter adapter,
                                    final FragmentWithMediaActionModeBase.MediaActionListener actionListener
    ) {

        if (!VerifyManager.shouldShowAd(activity)) {

            int position = AdRate.randomInt(showPage, mediaInfoList.size() - 1);

            if (position < showPage) position = showPage;
            if (position > mediaInfoList.size() - 1) position = mediaInfoList.size() - 1;

            int sameLineCount = 0;

            for (int i = 0; i <= position; i++) {

                if (mediaInfoList.get(i).getItemType() == 6
                        || mediaInfoList.get(i).getItemType() == 7) {

                    sameLineCount = sameLineCount + 2;

                } else {

                    sameLineCount++;

                }
            }

            int showLineCount;

            if (PrefUtil.getInt(activity, "feedShowType", 1) == 4) {
                showLineCount = 2;
            } else {
                showLineCount = 3;
            }

            if (sameLineCount % showLineCount == 0) {

                Logger.log("刚好后好一列，需要退一行");
                if (position - 1 >= 0) {
                    position--;
                } else {
                    position = 0;
                }
            }


            // Both types target the same position, so whichever is added second updates the first
            // one's entry.
            loadGdtNativeAd(6, mediaInfoList, adapter, actionListener, position);

            loadGdtNativeAd(7, mediaInfoList, adapter, actionListener, position);

        }
    }

    /**
     * Sets a new listener on the shared interstitial and starts a load. When an ad arrives it
     * shows as a popup and the listener hears onAdReceived; on close it hears onAdClosed. A failed
     * load is only logged, so the listener hears nothing.
     */
    public void loadInterstitial() {

        getInterstitialAd().setADListener(new AbstractInterstitialADListener() {
            @Override
            public void onADReceive() {
                try {
                    interstitialAd.showAsPopupWindow();
                    if (listener != null) listener.onAdReceived();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onNoAD(AdError error) {
                Log.i("AD_DEMO", "LoadInterstitialAd Fail:" + error.getErrorMsg());

            }

            @Override
            public void onADClosed() {
                super.onADClosed();
                if (listener != null) listener.onAdClosed();
            }

        });
        interstitialAd.loadAD();
    }

    /**
     * Does nothing before the first loadInterstitial, while the field is still null; errors while
     * closing are printed and ignored.
     */
    public void closeInterstitial() {
        try {
            if (interstitialAd != null) {
                interstitialAd.closePopupWindow();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Used only by the interstitial; native and info ads never call it.
     */
    public interface AdStateListener {
        void onAdReceived();
        void onAdClosed();
    }
}
