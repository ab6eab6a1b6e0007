package com.cyleto.instagramdownloader.activity;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;

import com.cyleto.instagramdownloader.R;
import com.cyleto.instagramdownloader.application.MainApplication;
import com.cyleto.instagramdownloader.base.BackActivityBase;
import com.cyleto.instagramdownloader.fragments.ViewStoryDetailFlipperFragment;
import com.cyleto.instagramdownloader.models.MediaInfo;

import java.util.List;

/**
 * Pages through the story tray, one user's story a page (ViewStoryDetailFlipperFragment). The
 * tray comes from MainApplication's story list (StoryAdapter sets it), the first page shown from
 * extra "theFirstPosition".
 */
public class ViewDetailStoryActivity extends BackActivityBase {

    private ViewPager viewPager;
    private List<MediaInfo> storyList;
    /** 1 where the tray starts with its refresh item (id "myStory"), which is no user's story. */
    private int firstStory;

    @Override
    public int getToolbarId() {
        return R.id.toolbar;
    }

    @Override
    public void initViews() {
        setContentView(R.layout.activity_view_detail_viewpage);
        storyList = ((MainApplication) getApplication()).getStoryMediaList();
        firstStory = !storyList.isEmpty() && storyList.get(0).getId().equals("myStory") ? 1 : 0;
        viewPager = findViewById(R.id.viewpager);
        viewPager.setAdapter(new FragmentStatePagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return ViewStoryDetailFlipperFragment.newInstance(ViewDetailStoryActivity.this, storyList, position + firstStory);
            }

            @Override
            public int getCount() {
                return storyList.size() - firstStory;
            }
        });
        viewPager.setCurrentItem(getIntent().getIntExtra("theFirstPosition", 0) - firstStory);
    }

    /** Moves to the next user's story, if there is one. */
    public void showNextStory() {
        if (viewPager.getCurrentItem() + 1 < viewPager.getAdapter().getCount()) {
            viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
        }
    }

    /** Moves to the previous user's story, if there is one. */
    public void showPreviousStory() {
        if (viewPager.getCurrentItem() > 0) {
            viewPager.setCurrentItem(viewPager.getCurrentItem() - 1);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ((MainApplication) getApplication()).setStoryMediaList(null);
    }
}
