package com.cyleto.instagramdownloader.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;

import com.cyleto.instagramdownloader.R;
import com.cyleto.instagramdownloader.api.AppConfig;
import com.cyleto.instagramdownloader.application.MainApplication;
import com.cyleto.instagramdownloader.base.MainActivityBase;
import com.cyleto.instagramdownloader.control.SettingsResponseHandler;
import com.cyleto.instagramdownloader.control.ShareStatus;
import com.cyleto.instagramdownloader.fragments.DownloadingFragment;
import com.cyleto.instagramdownloader.fragments.FindParentFragement;
import com.cyleto.instagramdownloader.fragments.MainFragment;
import com.cyleto.instagramdownloader.fragments.SetFragment;
import com.cyleto.instagramdownloader.interfaces.CompletionListener;
import com.cyleto.instagramdownloader.interfaces.DownloadMediaListener;
import com.cyleto.instagramdownloader.models.MediaInfo;
import com.cyleto.instagramdownloader.util.PrefUtil;

import org.lzh.framework.updatepluginlib.UpdateBuilder;

import java.util.HashMap;
import java.util.Map;

/**
 * The root screen and launcher: four tabs (home, find, download queue, me and settings) over one
 * container, the snackbar anchor of its fragments, and the app's start-up work.
 */
public class MainActivity extends MainActivityBase {

    /** Request code of CheckActivity, started by FeedFragment on the account checkpoint. */
    private static final int REQUEST_CHECK = 2;
    private static final int[] TAB_TITLES = {R.string.main_tab_home, R.string.main_tab_find,
            R.string.main_tab_download, R.string.main_tab_me};

    private MainFragment mainFragment;
    private FindParentFragement findParentFragment;
    private DownloadingFragment downloadingFragment;
    private Fragment[] tabFragments;
    private TabLayout tabLayout;
    private View snackbarView;

    /**
     * Hands what the user downloads anywhere in the app to the download queue, once the app has
     * been shared as ShareStatus asks.
     */
    private final DownloadMediaListener downloadListener = new DownloadMediaListener() {
        @Override
        public void onMediaLoaded(final HashMap<String, MediaInfo> data) {
            ShareStatus.checkShareThen(MainActivity.this, new CompletionListener() {
                @Override
                public void onDone() {
                    downloadingFragment.addToDownloads(data);
                }
            });
        }
    };

    @Override
    public int getToolbarId() {
        return R.id.toolbar;
    }

    @Override
    public void initViews() {
        setContentView(R.layout.activity_main);
        snackbarView = findViewById(R.id.clMain);
        ((MainApplication) getApplication()).setDownloadListener(downloadListener);

        mainFragment = MainFragment.newInstance(this, downloadListener);
        findParentFragment = FindParentFragement.newInstance(this, downloadListener);
        downloadingFragment = DownloadingFragment.newInstance(this, this);
        tabFragments = new Fragment[]{mainFragment, findParentFragment, downloadingFragment,
                SetFragment.newInstance(this)};

        tabLayout = findViewById(R.id.tabMain);
        for (int title : TAB_TITLES) {
            tabLayout.addTab(tabLayout.newTab().setText(title));
        }
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // The home tab's title is that of MainFragment's shown child.
                int position = tab.getPosition();
                getToolbar().setTitle(position != 0 ? TAB_TITLES[position] : PrefUtil.getInt(MainActivity.this,
                        "homeTabPosition", 0) == 0 ? R.string.main_fragment_myfeed : R.string.main_fragment_myinsser);
                showTab(position);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        showTab(0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The tabs' fragments get their activity and listeners only from newInstance, so a screen
        // the system rebuilds makes them anew in initViews instead of restoring them without.
        if (savedInstanceState != null) {
            savedInstanceState.putParcelable("android:support:fragments", null);
        }
        super.onCreate(savedInstanceState);
        Map<String, String> params = new HashMap<>();
        params.put("act", "checkUser");
        new SettingsResponseHandler(this).requestGet(AppConfig.ApiUrls.checkUserUrl, params, "MainActivity");
        UpdateBuilder.create().check(this);
    }

    /** Shows one tab and hides the current one, with only the shown tab's options menu on. */
    private void showTab(int position) {
        Fragment to = tabFragments[position];
        currentFragment.setHasOptionsMenu(false);
        to.setHasOptionsMenu(true);
        switchFragment(currentFragment, to, R.id.flMainContainer);
    }

    /** The one anchor for the snackbars of the fragments this screen hosts. */
    public View getSnackbarView() {
        return snackbarView;
    }

    public void showLogin() {
        tabLayout.getTabAt(0).select();
        mainFragment.showDefaultTab();
    }

    public void onLogout() {
        mainFragment.refreshFeed();
        if (findParentFragment.getView() != null) {
            findParentFragment.switchContent();
        }
    }

    public void onFirstFeedLoaded() {
        if (findParentFragment.getView() != null) {
            findParentFragment.switchContent();
        }
    }

    public void openInsersActivity() {
        startActivity(new Intent(this, InsersActivity.class));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CHECK && resultCode == Activity.RESULT_OK) {
            mainFragment.reloadFeed();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (currentFragment == mainFragment) {
            mainFragment.handleKeyEvent(keyCode, event);
        }
        return super.onKeyDown(keyCode, event);
    }
}
