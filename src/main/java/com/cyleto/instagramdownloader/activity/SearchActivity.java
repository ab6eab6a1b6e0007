package com.cyleto.instagramdownloader.activity;

import com.cyleto.instagramdownloader.R;
import com.cyleto.instagramdownloader.application.MainApplication;
import com.cyleto.instagramdownloader.base.BackActivityBase;
import com.cyleto.instagramdownloader.fragments.SearchFragment;
import com.umeng.analytics.MobclickAgent;

/**
 * The search screen opened from the recommendations: hosts SearchFragment (user, tag and history
 * tabs) with its search field kept open. Started with no extras.
 */
public class SearchActivity extends BackActivityBase {

    @Override
    public int getToolbarId() {
        return R.id.toolbar;
    }

    @Override
    public void initViews() {
        super.initViews();
        setContentView(R.layout.activity_fragment_host);
        setTitle(R.string.toolbar_title_search);
        SearchFragment fragment = SearchFragment.newInstance(this,
                ((MainApplication) getApplication()).getDownloadListener());
        fragment.setHideSearchIcon(true);
        replaceFragment(fragmentManager, fragment, R.id.container);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }
}
