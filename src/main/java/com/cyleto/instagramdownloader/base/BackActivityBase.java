package com.cyleto.instagramdownloader.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.MenuItem;

/**
 * Base for the secondary screens: shows the up arrow, and closes on back or home-up once
 * handleBackPress lets it. initViews calls the initView hook, so a screen may override either.
 */
public abstract class BackActivityBase extends BaseActivity {

    protected FragmentManager fragmentManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        fragmentManager = getSupportFragmentManager();
        super.onCreate(savedInstanceState);
    }

    /**
     * 0 shows the up arrow in place of the launcher icon.
     */
    @Override
    protected int getHomeIconId() {
        return 0;
    }

    @Override
    public void initViews() {
        initView();
    }

    public void initView() {
    }

    /**
     * Returns true when the screen may close; a screen returns false after undoing a state of its
     * own, such as a select mode.
     */
    public boolean handleBackPress() {
        return true;
    }

    @Override
    public void onBackPressed() {
        if (handleBackPress()) {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            if (handleBackPress()) {
                finish();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void replaceFragment(FragmentManager manager, Fragment fragment, int containerId) {
        manager.beginTransaction().replace(containerId, fragment).commit();
    }
}
