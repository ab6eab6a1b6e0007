/*
 * Shows one media item from a list on a detail screen. newInstance packs the list, index,
 * local-file flag and type into the fragment arguments, and onCreate unpacks them into fields.
 * onCreateView inflates the layout once, wires every click handler and then calls bindMedia, which
 * fills the text views and starts loadImage. The handlers read mediaList.get(position) at click
 * time, so those two fields are shared state that every action depends on. Liking, comment opening
 * and owner navigation branch on mediaType, while a local file hides the like and comment controls
 * entirely.
 */
package com.cyleto.instagramdownloader.fragments;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cyleto.instagramdownloader.R;
import com.cyleto.instagramdownloader.activity.ViewMediaActivity;
import com.cyleto.instagramdownloader.application.MainApplication;
import com.cyleto.instagramdownloader.base.BaseFragment;
import com.cyleto.instagramdownloader.control.ImageLoader;
import com.cyleto.instagramdownloader.control.CommentsLauncher;
import com.cyleto.instagramdownloader.control.LinkifyHelper;
import com.cyleto.instagramdownloader.control.TranslatePresenter;
import com.cyleto.instagramdownloader.control.LikeController;
import com.cyleto.instagramdownloader.util.Logger;
import com.cyleto.instagramdownloader.util.PrefUtil;
import com.cyleto.instagramdownloader.models.MediaInfo;
import com.cyleto.instagramdownloader.models.ProgressInfo;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 一个文件的详细
 */

public class ViewMediaDetailFragment extends BaseFragment {
    /**
     * Cached after the first inflation, so later onCreateView calls return the same view with its
     * handlers and bound data intact instead of building a new one.
     */
    protected View rootView;

    /**
     * Unwrapped from the arguments in onCreate; its items are changed in place by the translation
     * callback, the like callback and, for local files, by bindMedia writing width and height.
     */
    private List<MediaInfo> mediaList;
    /**
     * Created in onCreateView before bindMedia runs; the translate button calls it, so that button
     * must not fire before inflation.
     */
    private TranslatePresenter captionTranslator;
    public TextView likesCount, commentsCount, dimensions, caption,translatedCaption,date,ownerName,copyButton,translateButton;
    public ImageView mediaImage,loadingImage, captionLoadingImage,likeIcon,likeButton,commentButton;
    private boolean isLocalFile;
    private Animation loadingAnimation;
    /**
     * Set true only by a successful image load callback; taps on the image or the loading
     * indicator call loadImage again only while this is false.
     */
    private boolean imageLoaded=false;
    /**
     * Holds -1 until onCreate reads the argument; bindMedia can reassign it.
     */
    private int position=-1;
    /**
     * Overwritten in onCreate; refreshLikeIcon, the like button and the owner-name click all
     * branch on it.
     */
    private int mediaType=4;

    /**
     * Builds the fragment with its arguments; the local-file flag is stored under the key
     * "isLocaleFile", and onCreate must read it with the same spelling.
     */
    public static ViewMediaDetailFragment newInstance(Activity activity,List<MediaInfo> items,int pos,boolean isLFile , int type) {
        ViewMediaDetailFragment fragment = new ViewMediaDetailFragment();

        //将参数传递给fragment
        Bundle args = new Bundle();
        args.putInt("position",pos);
        args.putBoolean("isLocaleFile",isLFile);
        args.putInt("type",type);
        // The whole media list is wrapped as the single element of a one-item list so it can be
        // stored under "list"; onCreate reverses this with list.get(0).
        ArrayList listMedia = new ArrayList<>();
        listMedia.add(items) ;
        args.putParcelableArrayList("list", listMedia);
        fragment.setArguments(args);
        Logger.log(">>>>position>>>>>"+pos+"ViewMediaDetailFragment  listMedia>>>"+fragment.mediaList);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        // When there are no arguments, position and type fall back to 1 and isLocalFile to false.
        ArrayList list = getArguments() != null ? getArguments().getParcelableArrayList("list") : null;
        mediaList = (List<MediaInfo>) list.get(0);
        position = getArguments() != null ? getArguments().getInt("position"): 1;
        isLocalFile = getArguments() != null && getArguments().getBoolean("isLocaleFile");
        mediaType = getArguments() != null ? getArguments().getInt("type"): 1;

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The guard makes inflation, listener wiring and the first bindMedia happen only once per
        // fragment instance.
        if (rootView == null) {
            rootView = inflater
                    .inflate(R.layout.fragment_viewmediadetail, container, false);
            likesCount = rootView.findViewById(R.id.txtLikesCount);
            commentsCount = rootView.findViewById(R.id.txtCommentsCount);
            commentsCount.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens comments for the item at the current position, using its code and id.
                    CommentsLauncher.openComments(getContext(), mediaList.get(position).getCode(),mediaList.get(position).getId());
                }
            });
            dimensions = rootView.findViewById(R.id.txtDimensions);
            caption = rootView.findViewById(R.id.txtCaption);
            translatedCaption = rootView.findViewById(R.id.txtCaptionCN);
            date = rootView.findViewById(R.id.txtDate);
            ownerName = rootView.findViewById(R.id.txtOwnerName);
            ownerName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Type 5 opens the media screen with type 3 and passes the owner name and the
                    // owner id parsed as an int, so a non-numeric owner id throws
                    // NumberFormatException here. Types 2 and 6 also pass the owner id under
                    // "insUserName" and the media code; types not listed do nothing.
                    if(mediaType== 5){
                        Intent intent = new Intent(getActivity(), ViewMediaActivity.class);
                        intent.putExtra("type", 3);
                        intent.putExtra("keyword", mediaList.get(position).getOwnerName());
                        intent.putExtra("wpuserID", Integer.parseInt(mediaList.get(position).getOwnerId()));//wpUserID
                        intent.putExtra("hadFollowed",true);//是否被关注
                        intent.putExtra("actionbar_title", mediaList.get(position).getOwnerName());
                        getActivity().startActivity(intent);
                    }
                    else if(mediaType== 4){
                        Intent intent = new Intent(getActivity(), ViewMediaActivity.class);
                        intent.putExtra("type", 1);
                        intent.putExtra("keyword", mediaList.get(position).getUserName());
                        intent.putExtra("actionbar_title", mediaList.get(position).getUserName());
                        getActivity().startActivity(intent);
                    }
                    else if (mediaType==2||mediaType==6){
                        Intent intent = new Intent(getActivity(), ViewMediaActivity.class);
                        intent.putExtra("type", 1);
                        intent.putExtra("keyword", mediaList.get(position).getUserName());
                        intent.putExtra("insUserName", mediaList.get(position).getOwnerId());
                        intent.putExtra("mediaCode", mediaList.get(position).getCode());
                        intent.putExtra("actionbar_title", mediaList.get(position).getUserName());
                        getActivity().startActivity(intent);
                    }
                }
            });
            loadingImage = rootView.findViewById(R.id.imgLoading);
            loadingImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap on the indicator retries the load only while no load has succeeded.
                    if(!imageLoaded) loadImage();
                }
            });
            // A LinearInterpolator replaces whatever interpolator the animation resource sets, so
            // the loading animation advances at a constant rate.
            loadingAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.loading_img);
            LinearInterpolator lin = new LinearInterpolator();
            loadingAnimation.setInterpolator(lin);

            likeIcon = rootView.findViewById(R.id.imgLikeSmall);
            mediaImage = rootView.findViewById(R.id.img);
            mediaImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(!imageLoaded) loadImage();
                }
            });
            translateButton = rootView.findViewById(R.id.txtTranslate);
            translateButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Acts as a toggle: a visible translation is hidden, and otherwise a new
                    // translation is requested for the current position, so a hidden translation
                    // is fetched again rather than shown from the stored value.
                    if (translatedCaption.getVisibility() == View.VISIBLE) {

                        translatedCaption.setVisibility(View.GONE);
                    } else {
                        captionTranslator.requestTranslation(mediaList,position);
                    }
                }
            });
            copyButton = rootView.findViewById(R.id.txtCopy);
            copyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //复制
                    ClipboardManager cbm = (ClipboardManager)getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                    // When the translation is showing, the clip is the translated caption, three
                    // spaces, then the original, e.g. "Hello" and "你好" give "Hello   你好";
                    // otherwise only the original caption is copied.
                    if(translatedCaption.getVisibility()==View.VISIBLE){
                        cbm.setPrimaryClip(ClipData.newPlainText("内容", mediaList.get(position).getTranslatedCaption()+"   "+mediaList.get(position).getCaption()));
                    }else{
                        cbm.setPrimaryClip(ClipData.newPlainText("内容", mediaList.get(position).getCaption()));
                    }
                    Toast.makeText(getActivity(), "已经复制", Toast.LENGTH_LONG).show();
                }
            });
            captionLoadingImage = rootView.findViewById(R.id.imgLoadingCaptione);
            // onTranslated stores the result on the item at the index carried by progressInfo, not
            // necessarily the current position, then shows it; a failure puts the error text into
            // the same view. The caption loading image is handed to the presenter.
            captionTranslator = new TranslatePresenter(getActivity(),new TranslatePresenter.TranslateCallback(){
                @Override
                public void onTranslated(ProgressInfo progressInfo) {
                    translatedCaption.setVisibility(View.VISIBLE);
                    mediaList.get(progressInfo.getPosition()).setTranslatedCaption(progressInfo.getLabel());
                    translatedCaption.setText(progressInfo.getLabel());
                }

                @Override
                public void onTranslateFailed(String error) {
                    translatedCaption.setVisibility(View.VISIBLE);
                    translatedCaption.setText(error);
                }
            },captionLoadingImage);
            likeButton= rootView.findViewById(R.id.imgLike);
            likeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only type 4 can be liked from here; for any other type the like button opens
                    // the comments instead.
                    if(mediaType==4) {
                        // On success the returned code is parsed as an index into mediaList and
                        // that item's liked flag is flipped, then the icon is redrawn from the
                        // current position; failures are ignored and the icon stays as it was.
                        LikeController likecontroller = new LikeController(getContext(), new LikeController.LikeListener() {
                            @Override
                            public void onSuccess(String code) {
                                //更新位置及列表元素
                                mediaList.get(Integer.parseInt(code)).setLiked(!mediaList.get(Integer.parseInt(code)).isLiked());
                                refreshLikeIcon();

                            }

                            @Override
                            public void onFailure(String failedInfo) {
                            }
                        }, null);
                        // The request uses the token stored under "Csrftoken" (empty if absent)
                        // and asks for the opposite of the current liked state.
                        likecontroller.setRequestCode(position);
                        likecontroller.likeMedia(mediaList, position, PrefUtil.getString(getContext(), "Csrftoken", ""),!mediaList.get(position).isLiked());

                    }else {
                        CommentsLauncher.openComments(getContext(), mediaList.get(position).getCode(),mediaList.get(position).getId());
                    }

                }
            });
            commentButton = rootView.findViewById(R.id.imgComment);
            commentButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CommentsLauncher.openComments(getContext(),mediaList.get(position).getCode(),mediaList.get(position).getId());
                }
            });

            // Called last because bindMedia touches every view found above.
            bindMedia(position,isLocalFile);
        }
        return rootView;
    }

    /**
     * For type 4 the icon mirrors the current item's liked flag; every other type shows a single
     * fixed icon.
     */
    private void refreshLikeIcon() {
        if(mediaType==4){
            likeButton.setImageResource(mediaList.get(position).isLiked()?R.mipmap.like:R.mipmap.unlike);
        }else{
            likeButton.setImageResource(R.mipmap.likeununknown);
        }
    }

   /**
    * Also reassigns the position and isLocalFile fields, so click handlers and loadImage act on
    * the item bound here.
    */
   private void bindMedia(int position,boolean isLFile) {
       isLocalFile = isLFile;
       this.position = position;
       // For a local file, decoding with inJustDecodeBounds reads only the image size without
       // allocating pixels, and the size is saved on the item. If decoding fails, BitmapFactory
       // sets outWidth to -1; an exception stores 0. Either way the dimensions text is skipped and
       // loadImage takes its unsized branch.
       if (isLocalFile) {
           //获取图片的宽高
           try {
               File file = new File(mediaList.get(position).getUrl());
               BitmapFactory.Options option = new BitmapFactory.Options();
               option.inJustDecodeBounds = true;
               BitmapFactory.decodeFile(file.getPath(),option);
               int oh = option.outHeight;
               int ow = option.outWidth;
               mediaList.get(position).setWidth(ow);
               mediaList.get(position).setHeight(oh);

           }catch (Exception e){
               mediaList.get(position).setWidth(0);
               mediaList.get(position).setHeight(0);

           }
           // Local files have no likes or comments, so those controls are hidden; for remote items
           // they are shown again.
           commentsCount.setVisibility(View.GONE);
           commentButton.setVisibility(View.GONE);
           likeButton.setVisibility(View.GONE);
       }else {
           commentsCount.setVisibility(View.VISIBLE);
           commentButton.setVisibility(View.VISIBLE);
           likeButton.setVisibility(View.VISIBLE);
       }
       refreshLikeIcon();
       // Any translation from an earlier bind is hidden.
       translatedCaption.setVisibility(View.GONE);

       // An empty owner name hides the name view, which also removes its navigation click.
       if (mediaList.get(position).getOwnerName().equals("")) {
           ownerName.setVisibility(View.GONE);
       }else {
           ownerName.setVisibility(View.VISIBLE);
           ownerName.setText(mediaList.get(position).getOwnerName());
       }

       // A positive likes count shows the formatted text and the small heart; zero hides both.
       if (mediaList.get(position).getLikesCount() > 0) {
           likesCount.setVisibility(TextView.VISIBLE);
           likeIcon.setVisibility(View.VISIBLE);
           likesCount.setText(String.format(getResources().getString(R.string.list_item_media_likescount), mediaList.get(position).getLikesCount()));
       }else {
           likesCount.setVisibility(TextView.GONE);
           likeIcon.setVisibility(View.GONE);
       }
       // A positive comments count is formatted into the text; otherwise a fixed string without
       // arguments is shown.
       if (mediaList.get(position).getCommentsCount() > 0) {
           commentsCount.setText(String.format(getResources().getString(R.string.list_item_media_commentscount), mediaList.get(position).getCommentsCount()));
       }else{
           commentsCount.setText(String.format(getResources().getString(R.string.list_item_media_commentscount_not_no)));
       }

       // The dimensions text is set only when both sides are positive; otherwise the view keeps
       // its existing text.
       if (mediaList.get(position).getWidth() > 0 && mediaList.get(position).getHeight() > 0) {
           dimensions.setText(String.format(getResources().getString(R.string.list_item_media_dimensions), mediaList.get(position).getWidth(), mediaList.get(position).getHeight()));
       }

       date.setText(mediaList.get(position).getDate());
       caption.setText(mediaList.get(position).getCaption());

       // Runs after the caption text is set, since it works on the text already in the view.
       LinkifyHelper.linkifyText(getActivity(), caption);

       // Runs after the local-file size step, so the computed width and height can size the image
       // view.
       loadImage();

   }

    /**
     * Shows the animated loading indicator, then loads the image by one of two paths depending on
     * whether the image size is known.
     */
    private void loadImage() {

        loadingImage.setImageResource(R.mipmap.ic_loadingimg_large);
        loadingImage.startAnimation(loadingAnimation);
        loadingImage.setVisibility(View.VISIBLE);
        // With a known screen width and image size, fit the view to the image's aspect ratio
        if(((MainApplication) getActivity().getApplication()).getScreenWidth() > 0&&mediaList.get(position).getHeight() > 0 && mediaList.get(position).getWidth()> 0) {
            // The view height is the screen width times height/width. With a 1080-pixel screen, a
            // 1080x1350 image gives 1.25 and a 1350-pixel view, and a 640x480 image gives 0.75 and
            // 810. The int cast truncates any fraction.
            double ww = mediaList.get(position).getHeight() *1.0/ mediaList.get(position).getWidth()*1.0 ;
            int imgHeight = (int) (((MainApplication) getActivity().getApplication()).getScreenWidth() * ww);
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(((MainApplication) getActivity().getApplication()).getScreenWidth(), imgHeight);
            mediaImage.setLayoutParams(layoutParams);

            // This path loads through the cache with a gray placeholder. On failure the indicator
            // stays visible with a refresh icon, so tapping it runs loadImage again.
            ImageLoader.displayWithCache(getContext(), mediaList.get(position).getUrl(),mediaImage,
                    new ColorDrawable(ContextCompat.getColor(getActivity(), R.color.holo_gray_bright)), null, new ImageLoader.LoadCallback() {
                        @Override
                        public void onSuccess() {
                            loadingImage.clearAnimation();
                            loadingImage.setVisibility(View.GONE);
                            mediaImage.setVisibility(View.VISIBLE);
                            imageLoaded = true;
                        }

                        @Override
                        public void onFailure() {
                            loadingImage.clearAnimation();
                            loadingImage.setVisibility(View.VISIBLE);
                            loadingImage.setImageResource(R.drawable.btn_refresh);
                            mediaImage.setVisibility(View.VISIBLE);
                            imageLoaded = false;
                        }
                    }, -1, -1);


        } else {
            // When the screen width or image size is unknown, the view keeps its layout size. On
            // failure the indicator is hidden, so the only retry is tapping the image itself while
            // imageLoaded is false.
            ImageLoader.display(getContext(), mediaList.get(position).getUrl(),mediaImage,
                    -1, -1, new ImageLoader.LoadCallback() {
                        @Override
                        public void onSuccess() {
                            loadingImage.clearAnimation();
                            loadingImage.setVisibility(View.GONE);
                            mediaImage.setVisibility(View.VISIBLE);
                            imageLoaded = true;
                        }

                        @Override
                        public void onFailure() {
                            loadingImage.clearAnimation();
                            loadingImage.setVisibility(View.GONE);
                            mediaImage.setVisibility(View.VISIBLE);
                            imageLoaded = false;
                        }
                    }, -1, -1);


        }

    }



    /**
     * Ends the analytics page that onResume started; both use the class name as the page key, so
     * they must stay paired.
     */
    @Override
    public void onPause() {
        super.onPause();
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
