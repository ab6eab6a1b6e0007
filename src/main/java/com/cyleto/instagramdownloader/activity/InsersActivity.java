package com.cyleto.instagramdownloader.activity;

import com.cyleto.instagramdownloader.R;
import com.cyleto.instagramdownloader.application.MainApplication;
import com.cyleto.instagramdownloader.base.BackActivityBase;
import com.cyleto.instagramdownloader.fragments.InserTabFragment;
import com.umeng.analytics.MobclickAgent;

/**
 * The idols screen: hosts InserTabFragment (category tabs, the my-idols badge, idol search and the
 * feedback button). Started with no extras.
 */
public class InsersActivity extends BackActivityBase {

    @Override
    public int getToolbarId() {
        return R.id.toolbar;
    }

    @Override
    public void initViews() {
        super.initViews();
        setContentView(R.layout.activity_fragment_host);
        setTitle(R.string.toolbar_title_inser);
        replaceFragment(fragmentManager, InserTabFragment.newInstance(this,
                ((MainApplication) getApplication()).getDownloadListener()), R.id.container);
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
