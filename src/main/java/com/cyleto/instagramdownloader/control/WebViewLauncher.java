package com.cyleto.instagramdownloader.control;

import android.content.Context;
import android.content.Intent;

import com.cyleto.instagramdownloader.activity.RegisterWebViewActivity;

public class WebViewLauncher {


    /**
     * Opens url in RegisterWebViewActivity under the "url" extra, then reports it through
     * AnalysisReporter with type 1.
     */
    public static void openUrl(Context context, String url) {
        Intent intent = new Intent();
        intent.setClass(context, RegisterWebViewActivity.class);
        intent.putExtra("url", url);
        context.startActivity(intent);
        AnalysisReporter.sendAnalysis(context, url, 1);
    }

}
