/*
 * FragmentPagerAdapter whose page count follows the fragments list; it also listens to ViewPager
 * scroll state to keep a circular currentPosition. getItem builds a new SearchFragment for every
 * position and casts the context to BaseActivity, so the context passed in must be one. When the
 * pager settles on an item other than 1, currentPosition moves up if that item is above 1 and down
 * if it is below. It wraps from the list size to 0 and from -1 to the last index.
 */
package com.cyleto.instagramdownloader.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.cyleto.instagramdownloader.base.BaseActivity;
import com.cyleto.instagramdownloader.fragments.SearchFragment;

import java.util.List;

public class ViewDetailViewPageAdapter extends FragmentPagerAdapter implements ViewPager.OnPageChangeListener{
    private List<Fragment> fragments;
    private Context context;
    private ViewPager viewPager;
    private int currentPosition;

    protected ViewDetailViewPageAdapter(FragmentManager fm, Context context, List<Fragment> fragments, ViewPager viewPager) {
        super(fm);
        this.context = context;
        this.fragments = fragments;
        this.viewPager = viewPager;
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public Fragment getItem(int position) {
           return SearchFragment.newInstance((BaseActivity)context, null);

    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {

    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Treats a page object as a Fragment and matches it by its root view.
        return ((Fragment) object).getView() == view;
    }


    @Override
    public void onPageScrollStateChanged(int state) {
        switch (state) {
            case ViewPager.SCROLL_STATE_IDLE:
                if(viewPager.getCurrentItem()==1)
                    return;
                if (viewPager.getCurrentItem() > 1)
                    currentPosition++;
                else currentPosition--;
                // With three fragments, a currentPosition of 2 that moves up reaches 3 and wraps
                // to 0; one of 0 that moves down wraps to 2.
                if (currentPosition == fragments.size())
                    currentPosition = 0;
                if (currentPosition == -1) {
                    currentPosition = fragments.size()-1;
                }
                if(currentPosition==0){
                }
                break;
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {

    }
}
