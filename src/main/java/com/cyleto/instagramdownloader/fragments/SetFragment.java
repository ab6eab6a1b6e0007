/*
 * Builds the settings and profile screen. onCreateView inflates the layout once, wires each row to
 * an activity or dialog, and reads the starting number of InserContract rows. refreshUserState
 * runs from onResume and after a logout. It switches the login-dependent rows, avatar and name,
 * then refreshes the VPN checkbox, the row count, the VIP labels and whether the print row and
 * user card are visible. A ContentObserver, registered in onCreate and removed in onDestroy,
 * recounts the InserContract rows whenever that URI changes and rewrites the count label. The
 * activity passed to newInstance is shared by the listeners and is cast to MainActivity for login
 * and logout.
 */
package com.cyleto.instagramdownloader.fragments;

import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatDelegate;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyleto.instagramdownloader.ContentProvider.InserContract;
import com.cyleto.instagramdownloader.R;
import com.cyleto.instagramdownloader.activity.DonateActivity;
import com.cyleto.instagramdownloader.activity.FindMeidaByURLActivity;
import com.cyleto.instagramdownloader.activity.FollowListViewpageActivity;
import com.cyleto.instagramdownloader.activity.MainActivity;
import com.cyleto.instagramdownloader.activity.MoreSettingActivity;
import com.cyleto.instagramdownloader.activity.MyInserActivity;
import com.cyleto.instagramdownloader.activity.MyPrintListActivity;
import com.cyleto.instagramdownloader.activity.VIPCodeManageActivity;
import com.cyleto.instagramdownloader.activity.ViewMediaActivity;
import com.cyleto.instagramdownloader.api.AppConfig;
import com.cyleto.instagramdownloader.base.BaseActivity;
import com.cyleto.instagramdownloader.base.BaseFragment;
import com.cyleto.instagramdownloader.request.BaseResponseHandler;
import com.cyleto.instagramdownloader.request.ResultCallback;
import com.cyleto.instagramdownloader.control.ImageLoader;
import com.cyleto.instagramdownloader.control.AccountHelper;
import com.cyleto.instagramdownloader.control.PrintHelper;
import com.cyleto.instagramdownloader.control.ShareDialog;
import com.cyleto.instagramdownloader.control.WxShareHelper;
import com.cyleto.instagramdownloader.control.VerifyManager;
import com.cyleto.instagramdownloader.control.VpnChooseDialog;
import com.cyleto.instagramdownloader.control.ShareStatus;
import com.cyleto.instagramdownloader.control.ResultResponseHandler;
import com.cyleto.instagramdownloader.util.Logger;
import com.cyleto.instagramdownloader.util.PrefUtil;
import com.cyleto.instagramdownloader.util.ClipboardUtil;
import com.cyleto.instagramdownloader.models.ChildMedia;
import com.cyleto.instagramdownloader.models.PostInfo;
import com.umeng.analytics.MobclickAgent;

import de.hdodenhof.circleimageview.CircleImageView;

public class SetFragment extends BaseFragment {
    protected View rootView;
    private TextView vipText;
    private TextView vipInfoText;
    private TextView userNameText;
    private TextView myInserListText;
    private CheckBox vpnCheckBox;
    private CircleImageView avatarImage;
    private TextView followListText;
    private TextView logInOutText;
    private LinearLayout shareLayout;
    /**
     * Set up with hostCallback in onCreateView; that callback logs out on success and shows the
     * returned message either way.
     */
    private BaseResponseHandler<String> hostChecker;
    /**
     * Number of InserContract rows, written by onCreateView and mediaObserver and read only by
     * refreshInserCount.
     */
    private int inserCount = 0;
    /**
     * Set only through newInstance; the login and logout paths cast it to MainActivity, so callers
     * must pass a MainActivity.
     */
    private BaseActivity activity;
    private TextView showModeText;
    private LinearLayout myPrintLayout;
    private LinearLayout likedFeedLayout;
    private ImageView likedFeedDivider;
    private CardView userInfoCard;

    /**
     * Stores the given activity in the new fragment; a fragment built any other way leaves
     * activity null for the AccountHelper calls and MainActivity casts.
     */
    public static SetFragment newInstance(BaseActivity activity) {
        SetFragment set = new SetFragment();
        set.activity = activity;
        return set;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The observer is registered here rather than with the view, so counts change even while
        // the view is detached; with notifyForDescendants true, changes to child URIs of
        // CONTENT_URI also fire it, and onDestroy is the matching unregister.
        super.onCreate(savedInstanceState);
        //注册一个监听-数据变化
        getContext().getContentResolver().registerContentObserver(InserContract.CONTENT_URI, true, mediaObserver);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // rootView is kept across onCreateView calls, so inflation, listener wiring and the first
        // row count happen only once; later calls return the same view.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_set, container, false);
            // hostChecker only receives hostCallback here; both of that callback's outcomes show a
            // Snackbar.
            hostChecker = new ResultResponseHandler(getContext());
            hostChecker.setCallback(hostCallback);
            userInfoCard = rootView.findViewById(R.id.cvUserInfo);
            userNameText = rootView.findViewById(R.id.txtUserName);
            myInserListText = rootView.findViewById(R.id.txtMyInserList);
            vipText = rootView.findViewById(R.id.txtVIP);
            vipInfoText = rootView.findViewById(R.id.txtVIPInfo);

            // Bold is applied twice: the bold default typeface, and fake bold on the paint, which
            // thickens glyphs even when the font has no bold face.
            userNameText.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            userNameText.getPaint().setFakeBoldText(true);
            avatarImage = rootView.findViewById(R.id.imgAvatar);
            followListText = rootView.findViewById(R.id.txtMyFollowList);
            followListText.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), FollowListViewpageActivity.class);
                    getActivity().startActivity(intent);
                }
            });
            logInOutText = rootView.findViewById(R.id.txtLogInOrOut);
            logInOutText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The label is the login state: refreshUserState writes R.string.logout only
                    // when AccountHelper reports a login, so a match asks to log out and anything
                    // else opens the login screen.
                    if (logInOutText.getText().equals(getString(R.string.logout))) {
                        new AlertDialog.Builder(getContext())
                                .setTitle(getResources().getString(R.string.tip))
                                .setMessage("是否要退出登录？")
                                .setNegativeButton(getResources().getString(R.string.no), null)
                                .setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        // The account is cleared first, so that refreshUserState,
                                        // which checks AccountHelper.isLoggedIn, shows the
                                        // logged-out rows before MainActivity is told.
                                        AccountHelper.clearAccount(activity);
                                        refreshUserState();
                                        ((MainActivity) activity).onLogout();
                                    }
                                }).show();
                    } else {
                        ((MainActivity) activity).showLogin();
                    }
                }
            });
            LinearLayout feedbackLayout = rootView.findViewById(R.id.llFeedback);
            feedbackLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
            myPrintLayout = rootView.findViewById(R.id.llMyPrint);
            myPrintLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getContext(), MyPrintListActivity.class);
                    getContext().startActivity(intent);
                }
            });

            LinearLayout myInsers = rootView.findViewById(R.id.llmyInserList);
            myInsers.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getContext(), MyInserActivity.class);
                    getContext().startActivity(intent);
                }
            });

            LinearLayout findMediaByURL = rootView.findViewById(R.id.llFindMediaByURL);
            findMediaByURL.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getContext(), FindMeidaByURLActivity.class);
                    getContext().startActivity(intent);
                }
            });

            likedFeedDivider = rootView.findViewById(R.id.imgDividerLikedFeed);
            likedFeedLayout = rootView.findViewById(R.id.llLikedFeed);
            likedFeedLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getContext(), ViewMediaActivity.class);
                    // The liked_feed string goes into both the keyword and the action bar title
                    // extras, alongside type 8.
                    intent.putExtra("type", 8);
                    intent.putExtra("keyword", getString(R.string.liked_feed));
                    intent.putExtra("actionbar_title", getString(R.string.liked_feed));
                    getContext().startActivity(intent);
                }
            });

            showModeText = rootView.findViewById(R.id.txtShowMode);
            // The stored DayNightMode value, default 1, indexes daynight_choose directly, so that
            // array needs an entry for every value that can be stored.
            showModeText.setText(getResources().getStringArray(R.array.daynight_choose)[PrefUtil.getInt(getActivity(), "DayNightMode", 1)]);

            LinearLayout switchLayout = rootView.findViewById(R.id.llDayNight);
            switchLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new AlertDialog.Builder(getActivity())
                            .setTitle("选择显示模式")
                            .setSingleChoiceItems(R.array.daynight_choose, PrefUtil.getInt(getActivity(), "DayNightMode", 1), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    // Picking the current mode only closes the dialog; nothing is
                                    // written or applied.
                                    if (i != PrefUtil.getInt(getActivity(), "DayNightMode", 1)) {
                                        PrefUtil.setInt(getActivity(), "DayNightMode", i);
                                        // Sets the process-wide default; the dialog that follows
                                        // asks the user to restart to see it.
                                        AppCompatDelegate.setDefaultNightMode(i);
                                        new AlertDialog.Builder(getActivity())
                                                .setTitle(getActivity().getResources().getString(R.string.tip))
                                                .setMessage("请重启软件以展示新模式")
                                                .setNegativeButton(getActivity().getString(R.string.ok), null).show();
                                        // Reads back the value just written, so the label shows
                                        // the new choice before any restart.
                                        showModeText.setText(getResources().getStringArray(R.array.daynight_choose)[PrefUtil.getInt(getActivity(), "DayNightMode", 1)]);
                                    }
                                    dialogInterface.dismiss();
                                }
                            })
                            .create().show();
                }
            });


            shareLayout = rootView.findViewById(R.id.llShare);
            shareLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // One listener per share target; each passes the download URL and app strings,
                    // and each image path picks one of seven names at random.
                    ShareDialog.showShareDialog(activity, new ShareDialog.TimelineClickListener() {
                        @Override
                        public void onTimelineClick(View v) {
                            Logger.log("ConstansInfo.Sam_URL.DOWNLOAD>>" + AppConfig.ApiUrls.downloadUrl);
                            // (int)(Math.random() * 7) ranges from 0 to 6; for example 0.53 gives
                            // 3.71, which truncates to 3, producing "samshare/3.jpg". The final
                            // true here versus false in the next listener is the only difference
                            // between the two calls.
                            WxShareHelper.shareWeixinLink(getContext(),
                                    AppConfig.ApiUrls.downloadUrl,
                                    "samshare/" + (int) (Math.random() * 7) + ".jpg",
                                    getContext().getResources().getString(R.string.app_desc),
                                    getContext().getResources().getString(R.string.app_desc),
                                    getContext().getResources().getString(R.string.share_code),
                                    true);
                        }
                    }, new ShareDialog.WeChatClickListener() {
                        @Override
                        public void onWeChatClick(View v) {
                            WxShareHelper.shareWeixinLink(getContext(),
                                    AppConfig.ApiUrls.downloadUrl,
                                    "samshare/" + (int) (Math.random() * 7) + ".jpg",
                                    getContext().getResources().getString(R.string.app_desc),
                                    getContext().getResources().getString(R.string.app_desc),
                                    getContext().getResources().getString(R.string.share_code),
                                    false);
                        }
                    }, new ShareDialog.QQClickListener() {
                        @Override
                        public void onQQClick(View v) {
                            // Unlike the other targets, this image is given as a file URL into the
                            // app assets rather than as a relative samshare path, with target
                            // value 3.
                            WxShareHelper.shareWebPage(getActivity(),
                                    AppConfig.ApiUrls.downloadUrl,
                                    "file:///android_asset/samshare/" + (int) (Math.random() * 7) + ".jpg",
                                    getContext().getResources().getString(R.string.app_name),
                                    getContext().getResources().getString(R.string.app_desc),
                                    3);
                        }
                    }, new ShareDialog.QZoneClickListener() {
                        @Override
                        public void onQZoneClick(View v) {
                            // Same as the previous listener, except for the relative image path
                            // and target value 4.
                            WxShareHelper.shareWebPage(getActivity(),
                                    AppConfig.ApiUrls.downloadUrl,
                                    "samshare/" + (int) (Math.random() * 7) + ".jpg",
                                    getContext().getResources().getString(R.string.app_name),
                                    getContext().getResources().getString(R.string.app_desc),
                                    4);

                        }
                    }, new ShareDialog.MoreClickListener() {
                        @Override
                        public void onMoreClick(View v) {
                            // Joins the app name, app_desc and download URL into one string, with
                            // a full-width comma and two spaces, and copies it to the clipboard.
                            ClipboardUtil.copyToClipboard(getContext(), getContext().getResources().getString(R.string.app_name) + "，" +
                                getContext().getResources().getString(R.string.app_desc) + "  " + AppConfig.ApiUrls.downloadUrl);
                        }
                    });
                }
            });
            LinearLayout buyLayout = rootView.findViewById(R.id.llBuy);
            buyLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getContext(), DonateActivity.class);
                    getContext().startActivity(intent);

                }
            });

            vpnCheckBox = rootView.findViewById(R.id.checkVPN);
            LinearLayout vpnLayout = rootView.findViewById(R.id.llVPN);
            vpnLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A new dialog is built on each tap; vpnCheckBox is updated only by
                    // refreshIpHostCheck, which runs from refreshUserState.
                    VpnChooseDialog vivpnChooseDialog = new VpnChooseDialog(getActivity());
                    vivpnChooseDialog.showDialog();
                }
            });

            LinearLayout vipLayout = rootView.findViewById(R.id.llVIP);
            vipLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getContext(),VIPCodeManageActivity.class);
                    getContext().startActivity(intent);
                }
            });

            LinearLayout moreLayout = rootView.findViewById(R.id.llMore);
            moreLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getContext(), MoreSettingActivity.class);
                    getContext().startActivity(intent);
                }
            });

            // Starting row count; only getCount is used, so the projected column is never read,
            // and mediaObserver keeps the count current afterwards.
            ContentResolver resolver = getContext().getContentResolver();
            Cursor cursor=null;
            try {
                // A null cursor counts as zero rows.
                cursor = resolver.query(InserContract.CONTENT_URI, new String[]{InserContract.COLUMN_USER_ID}, "", null, "");
                if (cursor != null) {
                    inserCount = cursor.getCount();
                    cursor.close();
                } else {
                    inserCount = 0;
                }
            }finally{
                if(cursor!=null) {
                    cursor.close();
                }
            }
        }
        return rootView;
    }

    /**
     * Rebuilds every state-dependent part of the screen from AccountHelper, PrefUtil,
     * VerifyManager, PrintHelper and ShareStatus, holding no state of its own, so repeated calls
     * give the same screen for the same stored state.
     */
    private void refreshUserState() {
        if (AccountHelper.isLoggedIn(activity)) {
            logInOutText.setText(R.string.logout);
            // The name and avatar URL come from the userName and profile_pic_url preferences, not
            // from a request.
            userNameText.setText(PrefUtil.getString(getContext(), "userName", ""));
            followListText.setVisibility(View.VISIBLE);
            //加载图片
            ImageLoader.display(getContext(), PrefUtil.getString(getContext(), "profile_pic_url", ""), avatarImage, -1, R.drawable.bg_circle_brown);
            likedFeedDivider.setVisibility(View.VISIBLE);
            likedFeedLayout.setVisibility(View.VISIBLE);
        } else {
            logInOutText.setText(R.string.login);
            userNameText.setText(R.string.login_tip);
            followListText.setVisibility(View.GONE);
            avatarImage.setImageResource(R.mipmap.default_avatar);
            likedFeedDivider.setVisibility(View.GONE);
            likedFeedLayout.setVisibility(View.GONE);
        }
        // These three run in both branches, after the login rows are set.
        refreshIpHostCheck();
        refreshInserCount();
        refreshVipInfo();
        // The print row and its divider toggle together; the divider has no field, so it is looked
        // up by id each time.
        if (PrintHelper.isPrintEnabled(getActivity())) {
            myPrintLayout.setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.imgDividerMyPrint).setVisibility(View.VISIBLE);
        } else {
            myPrintLayout.setVisibility(View.GONE);
            rootView.findViewById(R.id.imgDividerMyPrint).setVisibility(View.GONE);
        }
        // The whole user-info card is hidden when sharing is disabled, whatever the login state.
        if (ShareStatus.isShareEnabled(getActivity())) {
            userInfoCard.setVisibility(View.VISIBLE);
        } else {
            userInfoCard.setVisibility(View.GONE);

        }
    }

    private void refreshIpHostCheck() {
        // Uses getBoolean2 with default true, so the box shows checked until useIPHosts_c has been
        // stored as false.
        vpnCheckBox.setChecked(PrefUtil.getBoolean2(getContext(), "useIPHosts_c", true));
    }


    private void refreshInserCount() {
        // mediaObserver can fire after onCreate but before onCreateView finds this view, so a null
        // label is skipped and the count appears on a later call.
        if (myInserListText != null) {
            // my_insers_list is a format string; with inserCount 5, its placeholder receives 5.
            myInserListText.setText(String.format(getResources().getString(R.string.my_insers_list), inserCount));
        }
    }

    private void refreshVipInfo() {
        // A null result means no VIP info is stored, which the else branch handles with fixed
        // prompt text.
        PostInfo vipinfo = VerifyManager.getVerifyInfo(getActivity());
        if (vipinfo != null) {
            vipText.setText(getString(R.string.my_vip_code));
            vipInfoText.setText(vipinfo.getUsername());
            // Children are scanned in order. The first one with type 2 or 3 turns both labels red
            // and ends the loop, and each other child resets the normal colors. Types [1, 3] give
            // red and [1, 4] give normal colors. With no children, the labels keep their previous
            // colors.
            for (int i = 0; i < vipinfo.getChildren().size(); i++) {
                ChildMedia temp = vipinfo.getChildren().get(i);
                // 类型 2 或 3 时以红色标出
                if (temp.getType() == 2 || temp.getType() == 3) {
                    vipText.setTextColor(ContextCompat.getColor(getActivity(), R.color.btn_red_n));
                    vipInfoText.setTextColor(ContextCompat.getColor(getActivity(), R.color.btn_red_n));
                    break;
                } else {
                    vipText.setTextColor(ContextCompat.getColor(getActivity(),R.color.myPrimaryText));
                    vipInfoText.setTextColor(ContextCompat.getColor(getActivity(),R.color.mySecondaryText));
                }
            }
        }else{
            // Both colors are reset here as well, so labels turned red on an earlier refresh do
            // not stay red.
            vipText.setText("联系管理员获取VIP码");
            vipText.setTextColor(ContextCompat.getColor(getActivity(),R.color.myPrimaryText));
            vipInfoText.setText("马上享受VIP特权");
            vipInfoText.setTextColor(ContextCompat.getColor(getActivity(),R.color.mySecondaryText));
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the registration in onCreate; otherwise the content resolver would keep
        // notifying this fragment after destruction.
        getContext().getContentResolver().unregisterContentObserver(mediaObserver);
    }

    //查询数据库，数据发生变化时刷新界面上的数量
    private ContentObserver mediaObserver = new ContentObserver(new Handler()) {
        // Overrides without changing behavior; the base ContentObserver returns false.
        @Override
        public boolean deliverSelfNotifications() {
            return super.deliverSelfNotifications();
        }

        // Runs on the Handler created with this field, which uses the looper of the thread that
        // constructed the fragment, and recounts every row before updating the label.
        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            ContentResolver resolver = getContext().getContentResolver();
            // Projects COLUMN_ID where onCreateView projects COLUMN_USER_ID; only getCount is
            // used, so both give the same number.
            Cursor cursor = resolver.query(InserContract.CONTENT_URI, new String[]{InserContract.COLUMN_ID}, "", null, "");
            if (cursor != null) {
                inserCount = cursor.getCount();
                cursor.close();
            } else {
                inserCount = 0;
            }
            refreshInserCount();
        }
    };

    /**
     * Refreshing on every resume picks up changes made in the screens this one opens, such as
     * login, VIP codes or settings, and pairs the MobclickAgent page start with the page end in
     * onPause.
     */
    @Override
    public void onResume() {
        super.onResume();
        refreshUserState();
        MobclickAgent.onPageStart(getClass().getName());
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(getClass().getName());
    }

    /**
     * Both outcomes show msg in a Snackbar anchored on shareLayout; success also logs out in the
     * same order as the logout dialog.
     */
    private ResultCallback<String> hostCallback = new ResultCallback<String>() {
        @Override
        public void onSuccess(String code, String msg) {
            AccountHelper.clearAccount(activity);
            refreshUserState();
            ((MainActivity) activity).onLogout();
            // shareLayout is set in onCreateView, so this callback must run only after the view
            // exists.
            Snackbar.make(shareLayout, msg, Snackbar.LENGTH_LONG).show();
        }

        @Override
        public void onError(String code, String msg) {

            Snackbar.make(shareLayout, msg, Snackbar.LENGTH_LONG).show();
        }
    };
}
