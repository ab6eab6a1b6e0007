/*
 * Shows one entry of a media list on a detail page that mixes ordinary posts with several kinds of
 * ad items. newInstance packs the list and index into arguments, and onCreate unpacks them.
 * onCreateView inflates the layout once, wires the ad-link and image-tap listeners, then calls
 * bindMedia to fill the texts, start the image load and place any prebuilt native ad view. The
 * item's integer type decides whether the ad link is shown, what a tap on it opens, and whether an
 * ad view is fetched from the application by hashed id or url. Page start and end are reported to
 * Umeng analytics on resume and pause.
 */
package com.cyleto.instagramdownloader.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qq.e.ads.nativ.NativeExpressADView;
import com.cyleto.instagramdownloader.R;
import com.cyleto.instagramdownloader.application.MainApplication;
import com.cyleto.instagramdownloader.base.BaseFragment;
import com.cyleto.instagramdownloader.control.AlibcTradeHandler;
import com.cyleto.instagramdownloader.control.ImageLoader;
import com.cyleto.instagramdownloader.control.LinkifyHelper;
import com.cyleto.instagramdownloader.control.WebViewLauncher;
import com.cyleto.instagramdownloader.util.HashUtil;
import com.cyleto.instagramdownloader.util.Logger;
import com.cyleto.instagramdownloader.models.MediaInfo;
import com.snmi.sdk.InfoAd;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class ViewADDetailFragment extends BaseFragment {

    protected View rootView;
    public TextView likesCountView;
    public TextView commentsCountView;
    public TextView captionView;
    public TextView dateView;
    public TextView adLinkView;
    public TextView ownerNameView;
    public ImageView imageView;
    public ImageView loadingView;
    private Animation loadingAnimation;
    private RelativeLayout containerView;

    /**
     * Set from the single element of the "list" argument; every binding and click reads the entry
     * at position from it, so position must be a valid index.
     */
    private List<MediaInfo> mediaList;
    /**
     * Holds -1 until onCreate reads the argument; bindMedia overwrites it with the index it binds.
     */
    private int position = -1;
    private int type = 4;
    /**
     * True only after the last load succeeded; while it is false, a tap on the image starts the
     * load again.
     */
    private boolean imageLoaded=false;

    /**
     * The list is put as the only element of an outer ArrayList under "list", and onCreate unwraps
     * it with get(0).
     */
    public static ViewADDetailFragment newInstance(Activity activity, List<MediaInfo> list, int position, int type) {
        ViewADDetailFragment f = new ViewADDetailFragment();
        Bundle args = new Bundle();
        args.putInt("position", position);
        args.putInt("type", type);
        ArrayList list_data = new ArrayList();
        list_data.add(list);
        args.putParcelableArrayList("list", list_data);
        f.setArguments(args);
        return f;
    }

    /**
     * Starts and shows the spinning loader, then asks ImageLoader to display the entry's url into
     * imageView with the broken-image placeholder. Both callbacks stop and hide the loader and
     * show the image view; they differ only in the imageLoaded value they set.
     */
    private void loadImage(){
        loadingView.startAnimation(loadingAnimation);
        loadingView.setVisibility(View.VISIBLE);
        ImageLoader.display(getContext(),mediaList.get(position).getUrl(),imageView,-1, R.mipmap.ic_broken,new ImageLoader.LoadCallback(){
            @Override
            public void onSuccess() {
                loadingView.clearAnimation();
                loadingView.setVisibility(View.GONE);
                imageView.setVisibility(View.VISIBLE);
                imageLoaded=true;
            }

            @Override
            public void onFailure() {
                loadingView.clearAnimation();
                loadingView.setVisibility(View.GONE);
                imageView.setVisibility(View.VISIBLE);
                imageLoaded=false;
            }
        },-1,-1);
    }

    /**
     * Fills every view from the entry at p and starts its image load, so onCreateView must have
     * found the views first. Example: an entry of type 6 hides the ad link, and if the application
     * holds an ad view under the hash of its id, or else of its url, that view is moved into
     * containerView.
     */
    public void bindMedia(int p, boolean isLocalFile) {//物品赋值
        position = p;

        Logger.log("listMedia.get(position).getOwnerName()>>"+mediaList.get(position).getOwnerName());

        // An empty owner name hides the view rather than showing a blank line.
        if(mediaList.get(position).getOwnerName().equals("")){
            ownerNameView.setVisibility(View.GONE);
        }else{
            ownerNameView.setVisibility(View.VISIBLE);
            ownerNameView.setText(mediaList.get(position).getOwnerName());
        }

        // Zero or negative likes leave the text as the layout set it, unlike comments below, which
        // fall back to a formatted 0.
        if (mediaList.get(position).getLikesCount() > 0) {
            likesCountView.setText(String.format(getResources().getString(
                    R.string.list_item_media_likescount), mediaList.get(
                    position).getLikesCount()));
        }

        if (mediaList.get(position).getCommentsCount() > 0) {
            commentsCountView.setText(String.format(getResources().getString(
                    R.string.list_item_media_commentscount), mediaList.get(position).getCommentsCount()));
        } else {
            commentsCountView.setText(String.format(getResources().getString(
                    R.string.list_item_media_commentscount), 0));
        }
        dateView.setText(mediaList.get(position).getDate());
        captionView.setText(mediaList.get(position).getCaption());

        // Runs after setText so the links are built over the new caption.
        LinkifyHelper.linkifyText(getActivity(), captionView);

        loadImage();

        // Type 4 never shows the link; types 6 and 7 show an ad view in place of the link; every
        // other type shows it.
        if( mediaList.get(position).getItemType() == 4){
            adLinkView.setVisibility(View.GONE);
        }else if(mediaList.get(position).getItemType() == 6 ||mediaList.get(position).getItemType() == 7){
            adLinkView.setVisibility(View.GONE);
            // Looks up the ad view by hashed id first, then by hashed url only when the id finds
            // nothing.
            NativeExpressADView nativeExpressADView = ((MainApplication)getActivity().getApplicationContext()).getAdView(HashUtil.hash(mediaList.get(position).getId()));
            if(nativeExpressADView==null){
                nativeExpressADView =  ((MainApplication)getActivity().getApplicationContext()).getAdView(HashUtil.hash(mediaList.get(position).getUrl()));
            }
            if (nativeExpressADView != null) {
                // 广点通广告的模板类广告，必须先从一个容器中removeView后，再添加到另一个容器中
                if (nativeExpressADView.getParent() != null) {
                    ((ViewGroup) nativeExpressADView.getParent()).removeView(nativeExpressADView);
                }
                // The ad fills the container and is centred in it; render is called only after the
                // view is attached.
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                lp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                nativeExpressADView.setLayoutParams(lp);
                containerView.addView(nativeExpressADView);
                nativeExpressADView.render();
            }

        }else{
            adLinkView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);

        // Reads back the list wrapped by newInstance, so the fragment needs the arguments that
        // newInstance sets.
        mediaList = (List<MediaInfo>) (getArguments() != null ? getArguments().getParcelableArrayList("list") : null).get(0);
        position = getArguments() != null ? getArguments().getInt("position") : 1;
        type = getArguments() != null ? getArguments().getInt("type") : 1;
    }


    @Override
    public View onCreateView(final LayoutInflater inflater,
                             final ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept in rootView, so a later call reuses it without inflating or
        // binding again.
        if (rootView == null) {
            rootView = inflater.inflate(
                    R.layout.fragment_view_ad_detail, container, false);
            containerView = rootView.findViewById(R.id.llContainer);
            likesCountView = rootView.findViewById(R.id.txtLikesCount);
            commentsCountView = rootView.findViewById(R.id.txtCommentsCount);
            captionView = rootView.findViewById(R.id.txtCaption);
            dateView = rootView.findViewById(R.id.txtDate);

            adLinkView = rootView.findViewById(R.id.txtToAD);
            // The listener is attached only when the type at creation is not 4; inside, position
            // and type are read again at click time.
            if( mediaList.get(position).getItemType() != 4){
                adLinkView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(mediaList.get(position).getItemType() == 1){
                            WebViewLauncher.openUrl(ViewADDetailFragment.this.getActivity(),mediaList.get(position).getLinkUrl());
                        }else if(mediaList.get(position).getItemType() == 2){
                            AlibcTradeHandler.openTaobaoDetail(ViewADDetailFragment.this.getActivity(), mediaList.get(position).getLinkUrl(),true);
                        }else if(mediaList.get(position).getItemType() == 3){
                            AlibcTradeHandler.openTaobaoDetail(ViewADDetailFragment.this.getActivity(), mediaList.get(position).getLinkUrl(),false);
                        }else if(mediaList.get(position).getItemType() == 5){
                            // The info item is keyed by the hash of the image url. b() is called
                            // only while field a is false, and a is then set, so repeated taps
                            // call it at most once per item. The link opens whether or not the
                            // item was found.
                            InfoAd.InfoItem infoItem = ((MainApplication)ViewADDetailFragment.this.getActivity().getApplicationContext()).getInfoItem(HashUtil.hash(mediaList.get(position).getUrl()));
                            if(infoItem!=null){
                                Logger.log("isClicked =========== "+infoItem.a);
                                if(!infoItem.a){
                                    infoItem.b();
                                    infoItem.a = true;
                                }
                             }
                            WebViewLauncher.openUrl(ViewADDetailFragment.this.getActivity(),mediaList.get(position).getLinkUrl());
                        }
                    }
                });
            }

            ownerNameView = rootView.findViewById(R.id.txtOwnerName);
            loadingView = rootView.findViewById(R.id.imgLoading);

            // A linear interpolator gives the loading animation a constant speed instead of the
            // default easing.
            loadingAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.loading_img);
            LinearInterpolator lin = new LinearInterpolator();
            loadingAnimation.setInterpolator(lin);

            imageView = rootView.findViewById(R.id.img);

            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(!imageLoaded){
                        loadImage();
                    }
                }
            });
            // Binds only on first inflation, after all views and the animation are ready, because
            // bindMedia and loadImage use them.
            bindMedia(position, false);
        }
        return rootView;
    }



    @Override
    public void onPause() {
        super.onPause();

        // These pair with the onResume and onPageStart calls below, keyed by this class's name.
        MobclickAgent.onPause(getActivity());
        MobclickAgent.onPageEnd(getClass().getName());
    }

    @Override
    public void onResume() {
        super.onResume();

        MobclickAgent.onResume(getActivity());
        MobclickAgent.onPageStart(getClass().getName());
    }
}
