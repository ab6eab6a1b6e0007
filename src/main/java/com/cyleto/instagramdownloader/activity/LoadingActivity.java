package com.cyleto.instagramdownloader.activity;

import android.widget.TextView;

import com.cyleto.instagramdownloader.R;
import com.cyleto.instagramdownloader.application.MainApplication;
import com.cyleto.instagramdownloader.base.BaseActivity;
import com.cyleto.instagramdownloader.control.AdLoader;
import com.cyleto.instagramdownloader.interfaces.SelectionListener;

/**
 * Shown by BaseFragment.startLoading while a home feed's first page loads, with an interstitial
 * ad. It shows the feed's name (extra "keyword") and closes when BaseFragment.dispatchStatus
 * reports through the application's status listener, when the ad is closed, or at once if the
 * load ended before it showed.
 */
public class LoadingActivity extends BaseActivity {

    private TextView keywordText;
    private AdLoader adLoader;

    @Override
    public int getToolbarId() {
        return 0;
    }

    @Override
    public void initViews() {
        setContentView(R.layout.activity_loading);
        keywordText = findViewById(R.id.txtKeyword);
        keywordText.setText(getIntent().getStringExtra("keyword"));
        ((MainApplication) getApplication()).setStatusListener(new SelectionListener() {
            @Override
            public void onSelected(String feedback) {
                keywordText.setText(feedback);
                finish();
            }
        });
        adLoader = new AdLoader(this, new AdLoader.AdStateListener() {
            @Override
            public void onAdReceived() {
            }

            @Override
            public void onAdClosed() {
                finish();
            }
        });
        adLoader.loadInterstitial();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!((MainApplication) getApplication()).isLoading()) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ((MainApplication) getApplication()).setStatusListener(null);
        adLoader.closeInterstitial();
    }
}
