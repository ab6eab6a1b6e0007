/*
 * Shows the same two children as pages of a ViewPager with tabs. Both children are created up
 * front in onCreateView and served by a FragmentPagerAdapter on the child fragment manager. Each
 * page change saves the position under "homeTabPosition" and updates currentFragment. The
 * modeCallback given to both children swaps menu items: while a selection mode is shown, share and
 * download are visible and select is hidden, and on hide this reverses. The menu also checks the
 * show-type item that matches the "feedShowType" preference.
 */
package com.cyleto.instagramdownloader.fragments;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.cyleto.instagramdownloader.R;
import com.cyleto.instagramdownloader.application.MainApplication;
import com.cyleto.instagramdownloader.base.BaseActivity;
import com.cyleto.instagramdownloader.base.BaseFragment;
import com.cyleto.instagramdownloader.base.FragmentWithMediaActionModeBase;
import com.cyleto.instagramdownloader.interfaces.DownloadMediaListener;
import com.cyleto.instagramdownloader.interfaces.VisibilityListener;
import com.cyleto.instagramdownloader.util.PrefUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class MainTabFragment extends BaseFragment {
    protected View rootView;

    private FeedFragment feedFragment;
    private MyInserFeedFragment myInserFragment;

    private BaseActivity activity;
    private DownloadMediaListener listener;

    private TabLayout tabLayout;

    private FragmentWithMediaActionModeBase currentFragment;

    private MenuItem selectItem;
    private MenuItem shareItem;
    private MenuItem downloadItem;

    private VisibilityListener modeCallback = new VisibilityListener() {
        @Override
        public void onShow() {
            // All three items exist only after onCreateOptionsMenu, so calls before that change
            // nothing.
            if ((selectItem != null) && (shareItem != null) && (downloadItem != null)) {
                selectItem.setVisible(false);
                shareItem.setVisible(true);
                downloadItem.setVisible(true);
            }
        }

        @Override
        public void onHide() {
            if ((selectItem != null) && (shareItem != null) && (downloadItem != null)) {
                selectItem.setVisible(true);
                shareItem.setVisible(false);
                downloadItem.setVisible(false);
            }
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
            getActivity().getMenuInflater().inflate(R.menu.menu_media_list, menu);

            selectItem = menu.findItem(R.id.action_select);
            shareItem = menu.findItem(R.id.action_share);
            downloadItem = menu.findItem(R.id.action_download);

            if (currentFragment != null) {
            }

            // Saved values 4, 2 and 1 check the two-column grid, three-column grid and list items;
            // any other value checks none.
            if (PrefUtil.getInt(getContext(), "feedShowType", 1) == 4) {
                menu.findItem(R.id.action_showtype_grid_2).setChecked(true);
            } else if (PrefUtil.getInt(getContext(), "feedShowType", 1) == 2) {
                menu.findItem(R.id.action_showtype_grid_3).setChecked(true);
            } else if (PrefUtil.getInt(getContext(), "feedShowType", 1) == 1) {
                menu.findItem(R.id.action_showtype_list).setChecked(true);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Reuse existing rootView
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_maintab, container, false);

            // The children take the host and the app's download listener, as MainFragment's do.
            activity = (BaseActivity) getActivity();
            listener = ((MainApplication) getActivity().getApplication()).getDownloadListener();
            feedFragment = FeedFragment.newInstance(listener, modeCallback, activity);

            currentFragment = feedFragment;

            myInserFragment = MyInserFeedFragment.newInstance(listener, modeCallback, activity);

            final ViewPager viewPager;
            viewPager = rootView.findViewById(R.id.viewpager);
            // If the pager is missing, no adapter is set and setupWithViewPager receives null.
            if (viewPager != null) {
                this.setupPager(viewPager);
            }

            tabLayout = rootView.findViewById(R.id.tabs);
            tabLayout.setupWithViewPager(viewPager);

            try {
                // Defaults to 1 here. An out-of-range index makes getTabAt return null, and the
                // exception is caught, leaving the default tab. Example: a saved 1 selects tab 1,
                // the pager moves to page 1, and onPageSelected sets currentFragment to
                // myInserFragment.
                int pos = PrefUtil.getInt(getContext(), "homeTabPosition", 1);
                tabLayout.getTabAt(pos).select();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        return rootView;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    private void setupPager(ViewPager pager) {
        // The order of addFragment calls fixes the page indexes: 0 is the feed and 1 is stored
        // users, matching the checks in onPageSelected.
        TabPagerAdapter adapter = new TabPagerAdapter(getChildFragmentManager());

        adapter.addFragment(feedFragment, getString(R.string.main_tab_feed));
        adapter.addFragment(myInserFragment, getString(R.string.main_tab_inser));

        pager.setAdapter(adapter);
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                PrefUtil.setInt(getContext(), "homeTabPosition", position);

                // Positions other than 0 or 1 leave currentFragment as it was.
                if (position == 0) {
                    currentFragment = feedFragment;
                } else if (position == 1) {
                    currentFragment = myInserFragment;
                }

                if (currentFragment != null) {
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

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

    /**
     * getItem returns the instances made in onCreateView rather than creating new ones, and titles
     * are parallel to fragments by index.
     */
    static class TabPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> fragments = new ArrayList<>();
        private final List<String> titles = new ArrayList<>();

        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        public void addFragment(Fragment fragment, String title) {
            fragments.add(fragment);
            titles.add(title);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // Both myInserFragment and tabLayout are assigned only in onCreateView, so this check also
        // guards tabLayout. Visibility reaches the stored-users child only while its tab is
        // selected.
        if (myInserFragment == null) {
            return;
        }

        if (tabLayout.getSelectedTabPosition() == 1) {
            myInserFragment.setUserVisibleHint(isVisibleToUser);
        }
    }
}
