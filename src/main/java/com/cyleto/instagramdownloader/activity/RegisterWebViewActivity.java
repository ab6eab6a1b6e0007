/*
 * Hosts a WebView that opens the URL from the intent and keeps the last followed http(s) URL in
 * the url field. Before each link is followed, ServerDao may return a replacement URL and label;
 * the replacement is loaded with request headers built from that label. A progress bar follows
 * page loads, and downloads are handed to another app through a view intent. When the activity
 * came from a push, it opens MainActivity as it is destroyed.
 */
package com.cyleto.instagramdownloader.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.cyleto.instagramdownloader.R;
import com.cyleto.instagramdownloader.base.BackActivityBase;
import com.cyleto.instagramdownloader.control.ServerDao;
import com.cyleto.instagramdownloader.models.LabelUrl;
import com.cyleto.instagramdownloader.util.Logger;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

public class RegisterWebViewActivity extends BackActivityBase {
    protected WebView webView;
    protected String url;
    private ProgressBar progressBar;
    private View emptyView;
    /**
     * onPageStarted only acts while this is false, and nothing in this activity sets it.
     */
    private boolean isLoadingPage = false;
    private boolean fromPush = false;
    private WebViewClient webViewClient = new WebViewClient() {
        @Override
        public void onFormResubmission(WebView view, Message dontResend, Message resend) {
            // Form data is always sent again, without asking the user.
            resend.sendToTarget();
        }

        @Override
        public void onPageFinished(WebView view, String url2) {
            super.onPageFinished(view, url2);
            progressBar.setVisibility(View.GONE);
        }

        @Override
        public void onPageStarted(WebView view, String url1, Bitmap favicon) {
            super.onPageStarted(view, url1, favicon);
            if (!isLoadingPage) {
                try {
                    // Only http or https addresses replace the stored url, so other schemes are
                    // logged but not kept.
                    if (url1.toLowerCase().startsWith("http")) {
                        url = url1;
                    }
                    Logger.log("onPageStarted -url-->" + url1);
                    progressBar.setVisibility(View.VISIBLE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
            Logger.log("onReceivedError>>>" + "request" + request.toString() + ">>>>>" + error.toString());

        }


        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url1) {
            // The url field keeps the link as clicked, even when a replacement is loaded below.
            url = url1;
            // A non-null result means the link is redirected to its URL, with headers built from
            // its label.
            LabelUrl newUrl = ServerDao.queryServer(RegisterWebViewActivity.this,url1,false);
            if (newUrl != null) {
                url1 = newUrl.getUrl();
                Map<String,String> headers = buildHeaders(newUrl.getLabel());
                view.loadUrl(url1, headers);
            } else {
                view.loadUrl(url1);
            }
            Logger.log("shouldOverrideUrlLoading>>>url>>>>>" + url1);
            // Returning true keeps the WebView from also loading the original link, because a load
            // was already started above.
            return true;

        }
    };

    /**
     * The label becomes both the host and authority header; the other values are fixed
     * browser-style headers.
     */
    private Map<String, String> buildHeaders(String label) {
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("host", label);
        headers.put("authority", label);
        headers.put("method", "GET");
        headers.put("path", "/");
        headers.put("scheme", "https");
        headers.put("accept", "text/html,application/xhtml+xml,application/xml;q=0.9,image/webp,*/*;q=0.8");
        headers.put("accept-encoding", "gzip, deflate, sdch, br");
        headers.put("accept-language", "h-CN,zh;q=0.8,en;q=0.6,zh-TW;q=0.4");
        headers.put("cache-control", "max-age=0");
        headers.put("upgrade-insecure-requests", "1");
        headers.put("user-agent", "Mozilla/5.0 (Windows NT 10.0; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/52.0.2743.82 Safari/537.36");
        return  headers;

    }

    private WebChromeClient chromeClient = new WebChromeClient() {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            // The bar's progress follows the page load, from 0 to 100.
            progressBar.setProgress(newProgress);

        }
    };

    @Override
    public int getToolbarId() {
        return R.id.toolbar;
    }

    @Override
    public void initViews() {
        setContentView(R.layout.activity_view_web);
    }

    protected void configureWebView() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            WebView.setWebContentsDebuggingEnabled(true);
        }
        // JavaScript and DOM storage are on for the loaded pages.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setInitialScale(100);
        webView.requestFocus();
        webView.setWebViewClient(webViewClient);
        webView.setWebChromeClient(chromeClient);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        WebSettings webSettings = webView.getSettings();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // The text autosizing layout is only available from KitKat on, hence the version
            // check.
            webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING);
        }
        // Downloads are not saved here; the URL is passed to another app instead.
        webView.setDownloadListener(new DownloadStartListener());
        webSettings.setSavePassword(false);
        webView.setFocusable(true);
        webView.requestFocus();
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
    }



    protected void logUrl() {
        Logger.log("strUri-->" + url);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The views are looked up after super.onCreate, so the content view set in initViews must
        // already be in place.
        progressBar = findViewById(R.id.pgLoad);
        webView = findViewById(R.id.wvContent);
        emptyView = findViewById(R.id.vEmpty);
        configureWebView();
        Intent intent = getIntent();
        // The start page comes from the "url" extra and is logged before loading.
        url = intent.getStringExtra("url");
        fromPush = intent.getBooleanExtra("from_push", false);
        logUrl();
        webView.loadUrl(url);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // An activity opened from a notification starts MainActivity as it closes, so the user is
        // not left without the app.
        if (fromPush) {
            startActivity(new Intent(this, MainActivity.class));
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }


    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }


    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }


    class DownloadStartListener implements DownloadListener {

        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
            // The download URL is opened by whichever app handles ACTION_VIEW for it.
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        }

    }


}
