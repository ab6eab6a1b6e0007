/*
 * Hosts two DownloadedFragment pages, built with 1 and 2, in a ViewPager under a TabLayout whose
 * tab texts come from titles. Two listeners keep the pager and the tabs in step, and each one
 * moves the other only when the positions differ, so a change doesn't echo back. Back presses and
 * key events go to the fragment of the selected tab. For any other tab position they fall back to
 * the base class.
 */
package com.cyleto.instagramdownloader.activity;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;

import com.cyleto.instagramdownloader.R;
import com.cyleto.instagramdownloader.base.BackActivityBase;
import com.cyleto.instagramdownloader.fragments.DownloadedFragment;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class DownloadedTabActivity extends BackActivityBase {

    private TabLayout tabLayout;
    private ViewPager viewPager;
    private TabPagerAdapter pagerAdapter;

    /**
     * getCount reads titles, so titles needs one entry per fragment added in setupViewPager.
     */
    private final String[] titles = new String[]{"图片","视频"};
    private DownloadedFragment imageFragment,videoFragment;

    /**
     * Both fragments must exist before this runs; their order of addition fixes their pager
     * positions.
     */
    private void setupViewPager(ViewPager viewPager) {

        pagerAdapter = new TabPagerAdapter(getSupportFragmentManager());
        pagerAdapter.addFragment(imageFragment);
        pagerAdapter.addFragment(videoFragment);
        viewPager.setAdapter(pagerAdapter);
    }

    @Override
    public int getToolbarId() {
        return R.id.toolbar;
    }

    class TabPagerAdapter extends FragmentPagerAdapter {

        private final List<Fragment> fragments = new ArrayList<>();

        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        public void addFragment(Fragment fragment){
            fragments.add(fragment);
        }

        @Override
        public int getCount() {
            return titles.length;
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Titles are left empty here; initViews sets the tab texts from titles afterwards.
            return "";
        }
    }

    @Override
    public void initViews() {
        setContentView(R.layout.activity_downloadedtab);

        tabLayout = findViewById(R.id.tabs);

        // Set up the view pager with both tabs
        viewPager = findViewById(R.id.viewpager);

        // The first argument decides the page: 1 for the first tab and 2 for the second.
        imageFragment = DownloadedFragment.newInstance(this, 1);
        videoFragment = DownloadedFragment.newInstance(this, 2);

        if (viewPager != null) {
            setupViewPager(viewPager);
        }

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                if(tabLayout.getTabAt(position) != null) {
                    if (tabLayout.getSelectedTabPosition() != position) {
                        tabLayout.getTabAt(position).select();
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Builds one tab per adapter page. Because the count comes from titles, getTabAt returns a
        // tab for every index the loop below visits.
        tabLayout.setTabsFromPagerAdapter(pagerAdapter);
        for (int i =0; i< titles.length; i++) {
            final TabLayout.Tab tab = tabLayout.getTabAt(i);
            tab.setText(titles[i]);
            if (i ==0){
                try {
                    // Any exception thrown while selecting the first tab is ignored.
                    tab.select();
                }catch (Exception ex){}
            }
        }
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // The check keeps the pager from being set back to the page that triggered this
                // selection.
                if(viewPager.getCurrentItem() != tab.getPosition()) {
                    viewPager.setCurrentItem(tab.getPosition());
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // Clearing the saved fragment state before super.onCreate reads it means new fragments
            // are built rather than old ones being restored.
            savedInstanceState.putParcelable("android:support:fragments", null);
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public boolean handleBackPress() {

        // Positions 0 and 1 go to the matching fragment; any other value, such as -1 when no tab
        // is selected, uses the base handling.
        return tabLayout.getSelectedTabPosition() == 0 ? imageFragment.handleBack() :
                tabLayout.getSelectedTabPosition() == 1 ? videoFragment.handleBack() :
                        super.handleBackPress();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // On a fragment tab, super.onKeyDown runs only if the fragment returns true; since &&
        // short-circuits, a false from the fragment means the key is not passed on to super.
        return tabLayout.getSelectedTabPosition() == 0 ? imageFragment.handleKeyDown(keyCode, event) && super.onKeyDown(keyCode, event) :
                tabLayout.getSelectedTabPosition() == 1 ? videoFragment.handleKeyDown(keyCode, event) && super.onKeyDown(keyCode, event) :
                        super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Only pause and resume are reported here, with no page start or end.
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }
}
