/*
 * Shows one media entry from a list as a swipeable pager of its items, with the entry's owner,
 * like and comment counts, size, date and caption, plus buttons to translate or copy the caption,
 * like it and open comments. newInstance packs the arguments, onCreate reads them into fields, and
 * onCreateView inflates the layout once, wires every listener and calls bindMedia to fill the
 * views from mediaList.get(position). The click handlers read the shared fields mediaList,
 * position and mediaType when tapped, so they always act on the entry last bound. Swiping past the
 * first or last item page asks a ViewDetailViewpageActivity host to move to the previous or next
 * entry. Analytics page start and end are reported in onResume and onPause.
 */
package com.cyleto.instagramdownloader.fragments;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cyleto.instagramdownloader.R;
import com.cyleto.instagramdownloader.activity.ViewDetailViewpageActivity;
import com.cyleto.instagramdownloader.activity.ViewMediaActivity;
import com.cyleto.instagramdownloader.base.BaseFragment;
import com.cyleto.instagramdownloader.control.CommentsLauncher;
import com.cyleto.instagramdownloader.control.LinkifyHelper;
import com.cyleto.instagramdownloader.control.TranslatePresenter;
import com.cyleto.instagramdownloader.control.LikeController;
import com.cyleto.instagramdownloader.util.Logger;
import com.cyleto.instagramdownloader.util.PrefUtil;
import com.cyleto.instagramdownloader.models.MediaInfo;
import com.cyleto.instagramdownloader.models.ProgressInfo;
import com.cyleto.instagramdownloader.view.ImagePagerController;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ViewMediaDetailFlipperFragment  extends BaseFragment {

    /**
     * Pager controller wrapped around the R.id.viewFipper view; bindMedia fills it with the
     * current entry's items.
     */
    private ImagePagerController viewFlipper;

    /**
     * Kept after the first inflation so that later onCreateView calls return the same view without
     * inflating or wiring listeners again.
     */
    protected View rootView;

    /**
     * Index into mediaList of the entry shown. It is -1 until onCreate reads the argument, and
     * every handler indexes mediaList with it.
     */
    private  int position = -1;


    /**
     * The fragment writes back into these entries: the liked flag, the translated caption and, for
     * local files, the width and height.
     */
    private List<MediaInfo> mediaList;
    private boolean isLocalFile;

    /**
     * The values go into a Bundle so the fragment can be recreated from its arguments.
     * childPosition picks the page inside the entry's item pager, and type sets the behaviour of
     * the owner-name and like taps.
     */
    public static ViewMediaDetailFlipperFragment newInstance(Activity activity, List<MediaInfo> mMediaList, int mPosition, boolean isLocale , int type , int childPosition) {
        ViewMediaDetailFlipperFragment fragmentFirst = new ViewMediaDetailFlipperFragment();
        Bundle args = new Bundle();
        args.putInt("position", mPosition);
        args.putBoolean("isLocaleFile", isLocale);
        args.putInt("type", type);
        args.putInt("childPosition", childPosition);
        // the whole media list is wrapped as the single element of the "list" argument
        ArrayList subMedias = new ArrayList<>();
        subMedias.add(mMediaList);
        args.putParcelableArrayList("list", subMedias);
        fragmentFirst.setArguments(args);
        Logger.log(">>>>position>>>>>"+mPosition +"ViewMediaDetailFragment  listMedia>>>"+fragmentFirst.mediaList);
        return fragmentFirst;
    }





    /**
     * Selects the tap behaviour: owner-name taps have branches for 2, 4, 5 and 6, and liking works
     * only for 4. The value 4 is replaced in onCreate.
     */
    private int mediaType = 4;
    /**
     * Item page to show first within the entry's pager; used only if the pager has more pages than
     * this index.
     */
    private int childPosition = 0 ;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);

        // Unwraps the single list element packed by newInstance. This requires the arguments to be
        // present, because get(0) is called on the result of the conditional.
        mediaList = (List<MediaInfo>) (getArguments() != null ? getArguments().getParcelableArrayList("list") : null).get(0);
        // Without arguments these fall back to position 1, type 1 and child page 0.
        position =   getArguments() != null ? getArguments().getInt("position") : 1;
        isLocalFile = getArguments() != null && getArguments().getBoolean("isLocaleFile");
        mediaType =   getArguments() != null ? getArguments().getInt("type") : 1 ;
        childPosition = getArguments() != null ? getArguments().getInt("childPosition") : 0 ;
    }

    /**
     * View references found once in onCreateView and filled by bindMedia.
     */
    public TextView likesCount;
    public TextView commentsCount;
    public TextView dimensions;
    public TextView caption;
    /**
     * Shown only after a translation attempt. Its visibility is the toggle state that the
     * translate and copy buttons both read.
     */
    public TextView translatedCaption;
    public TextView date;
    public TextView ownerName;
    public TextView translateButton;
    public TextView copyButton;
    public ImageView captionLoadingImage;
    /**
     * 当前登录用户是否已经赞过
     */

    public ImageView likeImage;

    public ImageView commentImage;
    public ImageView likeSmallImage;


    /**
     * A linear interpolator makes the loading animation run at constant speed instead of easing in
     * and out.
     */
    private Animation loadingAnimation;

    /**
     * Created in onCreateView; its callbacks write into translatedCaption and into the entries of
     * mediaList.
     */
    private TranslatePresenter translator;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Everything below runs only on the first call, while rootView is still null.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_view_media_detail_flipper, container, false);

            likesCount = rootView.findViewById(R.id.txtLikesCount);
            commentsCount = rootView.findViewById(R.id.txtCommentsCount);
            // Opens comments for the current entry by its code and id.
            commentsCount.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CommentsLauncher.openComments(ViewMediaDetailFlipperFragment.this.getContext(), mediaList.get(position).getCode(), mediaList.get(position).getId());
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
                    // Type 5 opens ViewMediaActivity with type 3 and the numeric owner id;
                    // parseInt throws NumberFormatException if the owner id is not an integer.
                    if (mediaType == 5) {
                        Intent intent = new Intent(getActivity(), ViewMediaActivity.class);
                        intent.putExtra("type", 3);
                        intent.putExtra("keyword", mediaList.get(position).getOwnerName());
                        intent.putExtra("wpuserID", Integer.parseInt(mediaList.get(position).getOwnerId()));
                        intent.putExtra("hadFollowed", true);
                        intent.putExtra("actionbar_title", mediaList.get(position).getOwnerName());
                        ViewMediaDetailFlipperFragment.this.getActivity().startActivity(intent);
                    } else if (mediaType == 4) {
                        Intent intent = new Intent(getActivity(), ViewMediaActivity.class);
                        intent.putExtra("type", 1);
                        intent.putExtra("keyword", mediaList.get(position).getUserName());
                        intent.putExtra("actionbar_title", mediaList.get(position).getUserName());
                        ViewMediaDetailFlipperFragment.this.getActivity().startActivity(intent);
                    } else if (mediaType == 2 || mediaType == 6) {
                        Intent intent = new Intent(getActivity(), ViewMediaActivity.class);
                        intent.putExtra("type", 1);
                        intent.putExtra("keyword", mediaList.get(position).getUserName());
                        intent.putExtra("insUserName", mediaList.get(position).getOwnerId());
                        intent.putExtra("mediaCode", mediaList.get(position).getCode());
                        intent.putExtra("actionbar_title", mediaList.get(position).getUserName());
                        ViewMediaDetailFlipperFragment.this.getActivity().startActivity(intent);
                    }
                }
            });


            loadingAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.loading_img);
            LinearInterpolator lin = new LinearInterpolator();
            loadingAnimation.setInterpolator(lin);

            translateButton = rootView.findViewById(R.id.txtTranslate);
            translateButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Acts as a toggle: a visible translation is hidden, otherwise a translation
                    // of the current entry is requested and arrives through the callback below.
                    if (translatedCaption.getVisibility() == View.VISIBLE) {
                        translatedCaption.setVisibility(View.GONE);
                    } else {
                        translator.requestTranslation(mediaList, position);
                    }
                }
            });
            copyButton = rootView.findViewById(R.id.txtCopy);
            copyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ClipboardManager cmb = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                    // When the translation is shown, the clip holds the translated caption, three
                    // spaces, then the original; otherwise it holds the original caption alone.
                    if (translatedCaption.getVisibility() == View.VISIBLE) {
                        cmb.setPrimaryClip(ClipData.newPlainText("内容", mediaList.get(position).getTranslatedCaption() + "   " + mediaList.get(position).getCaption()));
                    } else {
                        cmb.setPrimaryClip(ClipData.newPlainText("内容", mediaList.get(position).getCaption()));
                    }
                    Toast.makeText(getActivity(), "已经复制", Toast.LENGTH_LONG).show();
                }
            });

            captionLoadingImage = rootView.findViewById(R.id.imgLoadingCaptione);
            // onTranslated stores the label on the entry at info.getPosition() rather than the
            // current position, so the text lands on the entry that was asked for.
            translator = new TranslatePresenter(getActivity(), new TranslatePresenter.TranslateCallback() {

                @Override
                public void onTranslated(ProgressInfo info) {
                    translatedCaption.setVisibility(View.VISIBLE);
                    mediaList.get(info.getPosition()).setTranslatedCaption(info.getLabel());
                    translatedCaption.setText(info.getLabel());
                }

                @Override
                public void onTranslateFailed(String msg) {
                    // A failure message is shown in the same view as a translation, so the next
                    // translate tap hides it instead of retrying.
                    translatedCaption.setVisibility(View.VISIBLE);
                    translatedCaption.setText(msg);
                }
            }, captionLoadingImage);


            likeSmallImage = rootView.findViewById(R.id.imgLikeSmall);
            likeImage = rootView.findViewById(R.id.imgLike);
            likeImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only type 4 sends a like; for every other type this icon opens comments
                    // instead.
                    if (mediaType == 4) {
                        // The requested state is the inverse of the current flag. It is captured
                        // as final so the success callback sets exactly that value.
                        final boolean like = !mediaList.get(position).isLiked();
                        LikeController likeCon = new LikeController(ViewMediaDetailFlipperFragment.this.getContext(), new LikeController.LikeListener()
                        {
                            @Override
                            public void onSuccess(String requestCode)
                            {


                                // The request code carries the position as text (set below), so
                                // the result updates the item that was liked even if position has
                                // since changed. The flag is set to the state asked for, so two
                                // taps asking the same do not undo each other. A failure leaves
                                // the flag and the icon as they were.
                                mediaList.get(Integer.parseInt(requestCode)).setLiked(
                                        like
                                );


                                updateLikeIcon();


                            }

                            @Override
                            public void onFailure(String msg)
                            {

                            }
                        }, null);
                        likeCon.setRequestCode(position);
                        // Sends the CSRF token stored under "Csrftoken", or an empty string if
                        // none is stored, together with the wanted like state.
                        likeCon.likeMedia(mediaList, position, PrefUtil.getString(getContext(), "Csrftoken",""), like);
                    } else {
                        CommentsLauncher.openComments(ViewMediaDetailFlipperFragment.this.getContext(), mediaList.get(position).getCode(), mediaList.get(position).getId());
                    }
                }
            });
            commentImage = rootView.findViewById(R.id.imgComment);
            commentImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CommentsLauncher.openComments(ViewMediaDetailFlipperFragment.this.getContext(), mediaList.get(position).getCode(), mediaList.get(position).getId());
                }
            });


            // Scrolling is enabled so the user can swipe between the items of one entry.
            viewFlipper = new ImagePagerController(getActivity(), rootView.findViewById(R.id.viewFipper));
            Logger.log(" mainViewFlipper.setNotPlayVideo(false)>>>");
            viewFlipper.setScrollEnabled(true);
            // Reaching the end of the items hands the swipe to the host so it can move to the next
            // entry; other hosts ignore it.
            viewFlipper.setLastPageListener(new ImagePagerController.LastPageListener()
            {
                @Override
                public void onLastPageSwipe()
                {
                     if(getActivity() instanceof ViewDetailViewpageActivity)
                     {
                         ((ViewDetailViewpageActivity)getActivity()).nextPage();
                     }
                }
            });
            // The mirror case: swiping before the first item asks a ViewDetailViewpageActivity
            // host for the previous entry.
            viewFlipper.setFirstPageListener(new ImagePagerController.FirstPageListener()
            {
                @Override
                public void onFirstPageSwipe()
                {
                    if(getActivity() instanceof ViewDetailViewpageActivity)
                    {
                        ((ViewDetailViewpageActivity)getActivity()).previousPage();
                    }
                }
            });
            // Binds with the values read in onCreate; bindMedia stores them back into the fields.
            bindMedia(position, isLocalFile);

        }
        return rootView;
    }


    /**
     * For type 4 the icon follows the current entry's liked flag; other types get a fixed icon. It
     * runs after each bind and after each successful like.
     */
    private void updateLikeIcon()
    {

        if( mediaType == 4)
        {

            likeImage.setImageResource(  mediaList.get(position).isLiked() ? R.mipmap.like : R.mipmap.unlike);

        }
        else

            likeImage.setImageResource(R.mipmap.likeununknown);




    }


    /**
     * The parameters shadow the fields. The pager is bound first so its page count is known before
     * childPosition is applied; for example, with 3 pages, childPosition 2 shows the last page,
     * while childPosition 3 leaves the pager's default page.
     */
    private void bindMedia(int position, boolean isLocalFile) {

        viewFlipper.bindMedia(mediaList.get(position).getItems(),position);
        if(viewFlipper.getViewFlipper().getChildCount()>childPosition)
        {
            viewFlipper.setCurrentPage(childPosition);
        }
        this.isLocalFile = isLocalFile;
        this.position = position;

        // inJustDecodeBounds reads only the image size without allocating pixels. On a decode
        // error BitmapFactory reports -1 for both sizes, and an exception such as a null url
        // stores 0; either way the size text is skipped further down.
        if (isLocalFile) {
            try {
                File file = new File(mediaList.get(position).getUrl());
                final BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(file.getPath(), options);
                int outHeight = options.outHeight;
                int outWidth = options.outWidth;
                mediaList.get(position).setWidth(outWidth);
                mediaList.get(position).setHeight(outHeight);
            } catch (Exception e) {
                mediaList.get(position).setWidth(0);
                mediaList.get(position).setHeight(0);
            }

            // Online-only controls are hidden for files on the device.
            commentsCount.setVisibility(View.GONE);
            commentImage.setVisibility(View.GONE);
            likeImage.setVisibility(View.GONE);
            translateButton.setVisibility(View.GONE);
            copyButton.setVisibility(View.GONE);
            likeSmallImage.setVisibility(View.GONE);
        } else {

            // Only a negative count hides the comment controls; zero still shows them.
            if( mediaList.get(position).getCommentsCount()<0 )
            {
                commentsCount.setVisibility(View.GONE);
                commentImage.setVisibility(View.GONE);
            }
            else
            {
                commentsCount.setVisibility(View.VISIBLE);
                commentImage.setVisibility(View.VISIBLE);

            }


            // A negative likes count hides both like icons. The likes-count step below overrides
            // likeSmallImage again.
            if( mediaList.get(position).getLikesCount()<0 )
            {
                likeImage.setVisibility(View.GONE);
                likeSmallImage.setVisibility(View.GONE);
            }
            else
            {
                likeImage.setVisibility(View.VISIBLE);
                likeSmallImage.setVisibility(View.VISIBLE);
            }


            // A null or empty caption hides both translate and copy, since there is nothing to act
            // on.
            if (TextUtils.isEmpty(mediaList.get(position).getCaption())) {
                translateButton.setVisibility(View.GONE);
                copyButton.setVisibility(View.GONE);
            } else {
                translateButton.setVisibility(View.VISIBLE);
                copyButton.setVisibility(View.VISIBLE);
            }


        }


        updateLikeIcon();
        // Any translation from the previous bind is hidden, so the translate button starts in its
        // request state.
        this.translatedCaption.setVisibility(View.GONE);


        // The owner name must be non-null here; an empty name hides the view.
        if ((mediaList.get(position).getOwnerName().equals(""))) {
            ownerName.setVisibility(View.GONE);
        } else {
            ownerName.setVisibility(View.VISIBLE);
            ownerName.setText(mediaList.get(position).getOwnerName());
        }
        // This runs after the branches above and decides likeSmallImage last. A count of 12 shows
        // the text and small icon even for a local file, while 0 or less hides both.
        if (mediaList.get(position).getLikesCount() > 0) {
            likesCount.setVisibility(View.VISIBLE);
            likeSmallImage.setVisibility(View.VISIBLE);
            likesCount.setText(String.format(getResources().getString(R.string.list_item_media_likescount), mediaList.get(position).getLikesCount()));
        } else {
            likesCount.setVisibility(View.GONE);
            likeSmallImage.setVisibility(View.GONE);

        }
        // Zero or a negative count shows the no-comments text instead of a number.
        if (mediaList.get(position).getCommentsCount() > 0) {
            commentsCount.setText(String.format(getResources().getString(R.string.list_item_media_commentscount), mediaList.get(position).getCommentsCount()));
        } else {
            commentsCount.setText(String.format(getResources().getString(R.string.list_item_media_commentscount_not_no)));
        }



        // The size is written only when both sides are positive; otherwise the view keeps whatever
        // text it already had.
        if (mediaList.get(position).getWidth() > 0 && mediaList.get(position).getHeight() > 0) {
            dimensions.setText(String.format(getResources().getString(R.string.list_item_media_dimensions),
                    mediaList.get(position).getWidth(), mediaList.get(position).getHeight()));
        }
        date.setText(mediaList.get(position).getDate());
        caption.setText(mediaList.get(position).getCaption());

        // Runs after setText so the links are applied to the caption just set.
        LinkifyHelper.linkifyText(getActivity(), caption);
    }


    /**
     * Pairs with onResume, using the class name as the page name so the page start and end records
     * match.
     */
    @Override
    public void onPause()
    {
        super.onPause();

        MobclickAgent.onPause(getActivity());
        MobclickAgent.onPageEnd(this.getClass().getName());
    }


    @Override
    public void onResume()
    {
        super.onResume();
        MobclickAgent.onResume(getActivity());
        MobclickAgent.onPageStart(this.getClass().getName());

    }


}
