/*
 * Hosts one of two child fragments in a single container: a feed view or a stored-users feed. The
 * choice is saved under the preference "homeTabPosition", with 0 for the feed and 1 for stored
 * users. Most paths go through switchTab, which shows the stored-users child whenever sharing is
 * disabled, whatever position is asked for. On first creation the view either restores the saved
 * position or, if the "hasShowAskInser" flag is unset, asks with a dialog whose yes and no answers
 * pick 0 and 1. The toolbar title, the toggle item's title and key-event routing all follow the
 * child shown.
 */
package com.cyleto.instagramdownloader.fragments;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.cyleto.instagramdownloader.R;
import com.cyleto.instagramdownloader.base.BaseActivity;
import com.cyleto.instagramdownloader.base.FragmentWithMediaActionModeBase;
import com.cyleto.instagramdownloader.base.SwitchContentFragmentBase;
import com.cyleto.instagramdownloader.control.ShareStatus;
import com.cyleto.instagramdownloader.interfaces.DownloadMediaListener;
import com.cyleto.instagramdownloader.interfaces.VisibilityListener;
import com.cyleto.instagramdownloader.util.Logger;
import com.cyleto.instagramdownloader.util.PrefUtil;
import com.umeng.analytics.MobclickAgent;

public class MainFragment extends SwitchContentFragmentBase {
    protected View rootView;

    private FeedFragment feedFragment;
    private MyInserFeedFragment myInserFragment;

    /**
     * Set only by newInstance; the show methods check it for null before setting the toolbar
     * title.
     */
    private BaseActivity activity;
    private DownloadMediaListener listener;

    /**
     * Null until onCreateOptionsMenu runs, so the show methods check it before changing its title.
     */
    private MenuItem listTypeItem;

    public static MainFragment newInstance(BaseActivity activity, DownloadMediaListener listener) {
        MainFragment f = new MainFragment();
        f.activity = activity;
        f.listener = listener;
        return f;
    }

    /**
     * This field shadows super.currentFragment. This one receives the child for key events, while
     * switchContent is given super.currentFragment as the fragment being replaced.
     */
    private FragmentWithMediaActionModeBase currentFragment;

    /**
     * Passed to both children; here both callbacks do nothing.
     */
    private VisibilityListener modeCallback = new VisibilityListener() {
        @Override
        public void onShow() {
            // do nothing
        }

        @Override
        public void onHide() {
            // do nothing
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        if (getActivity() != null) {
            getActivity().getMenuInflater().inflate(R.menu.menu_main_fragment, menu);
            listTypeItem = menu.findItem(R.id.action_list_type);

            // The item's title names the other view. A saved 0 (feed) titles it with the
            // stored-users label, and any other value titles it with the feed label.
            if (ShareStatus.isShareEnabled(getActivity())) {
                listTypeItem.setVisible(true);
                if (PrefUtil.getInt(getContext(), "homeTabPosition", 0) == 0) {
                    listTypeItem.setTitle(getString(R.string.main_fragment_myinsser));
                } else {
                    listTypeItem.setTitle(getString(R.string.main_fragment_myfeed));
                }
            } else {
                listTypeItem.setVisible(false);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Logger.log("MainFragment   onCreateView>>>>>> ");

        // Reuse existing rootView
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_maintab, container, false);

            // The neutral button has no listener, so dismissing the dialog leaves the container
            // empty and the flag unset. A freshly created instance will then ask again.
            boolean hasShowed = PrefUtil.getBoolean2(getActivity(), "hasShowAskInser", false);
            if (hasShowed) {
                int pos = PrefUtil.getInt(getContext(), "homeTabPosition", 0);
                switchTab(pos);
            } else {
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(getContext())
                        .setTitle(getResources().getString(R.string.tip))
                        .setMessage(R.string.have_instagram_account)
                        .setNeutralButton(getResources().getString(R.string.canle), null)
                        .setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switchTab(1);
                                PrefUtil.setBoolean(getContext(), "hasShowAskInser", true);
                            }
                        })
                        .setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switchTab(0);
                                PrefUtil.setBoolean(getContext(), "hasShowAskInser", true);
                            }
                        });
                alertDialog.show();
            }

        }

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.log("MainFragment   onDestroy>>>>>> ");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_list_type:
                int pos = 1;
                // Toggles the saved position: 0 becomes 1, and any other value becomes 0. The
                // initial 1 is overwritten in both branches.
                if (PrefUtil.getInt(getContext(), "homeTabPosition", 0) == 0) {
                    pos = 1;
                } else {
                    pos = 0;
                }

                switchTab(pos);
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    private void switchTab(int position) {
        // Example: with sharing disabled, switchTab(0) still shows stored users and saves 1. The
        // next menu toggle therefore asks for 0 again.
        if (ShareStatus.isShareEnabled(getActivity())) {
            if (position == 0) {
                showFeedTab();
            } else {
                showMyInserTab();
            }
        } else {
            showMyInserTab();
        }
    }

    private void showFeedTab() {
        // The position is saved first so onCreateOptionsMenu and onOptionsItemSelected read the
        // tab being shown.
        PrefUtil.setInt(getContext(), "homeTabPosition", 0);

        // Each child is created on first use and reused on every later switch.
        if (feedFragment == null) {
            feedFragment = FeedFragment.newInstance(listener, modeCallback, activity);
        }

        currentFragment = feedFragment;

        // Passes the base class's own record of the shown fragment, not the shadowing field above.
        switchContent(super.currentFragment, feedFragment, R.id.fragment_container);

        if (activity != null) {
            activity.getToolbar().setTitle(R.string.main_fragment_myfeed);
        }

        if (listTypeItem != null) {
            listTypeItem.setTitle(getString(R.string.main_fragment_myinsser));
        }
    }

    private void showMyInserTab() {
        PrefUtil.setInt(getContext(), "homeTabPosition", 1);

        if (myInserFragment == null) {
            myInserFragment = MyInserFeedFragment.newInstance(listener, modeCallback, activity);
        }

        currentFragment = myInserFragment;

        switchContent(super.currentFragment, myInserFragment, R.id.fragment_container);

        if (activity != null) {
            activity.getToolbar().setTitle(R.string.main_fragment_myinsser);
        }

        if (listTypeItem != null) {
            listTypeItem.setTitle(getString(R.string.main_fragment_myfeed));
        }

        // Only the stored-users child gets an explicit visibility hint after switching.
        myInserFragment.setUserVisibleHint(true);
    }

    public void showDefaultTab() {
        showFeedTab();
    }

    public boolean handleKeyEvent(int keyCode, KeyEvent event) {
        // Always returns true, reporting the key as handled even when no child has been shown yet.
        if (currentFragment != null) {
            currentFragment.onKeyEvent(keyCode, event);
        }

        return true;
    }

    public void refreshFeed() {
        // Does nothing until the feed child has been created by a switch to position 0.
        if (feedFragment != null) {
            feedFragment.updateLoginState();
        }
    }

    public void reloadFeed() {
        if (feedFragment != null) {
            feedFragment.reloadAfterCheckpoint();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(getClass().getName());
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(getClass().getName());
    }

    @Override
    public void setHasOptionsMenu(boolean hasMenu) {
        // The children are forwarded the flag only if they already exist. When onCreate calls
        // this, both are still null, so only this fragment changes.
        super.setHasOptionsMenu(hasMenu);

        if (feedFragment != null) {
            feedFragment.setHasOptionsMenu(hasMenu);
        }

        if (myInserFragment != null) {
            myInserFragment.setHasOptionsMenu(hasMenu);
        }
    }
}
