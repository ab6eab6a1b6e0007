/*
 * Builds the server endpoint URLs the app calls. Each endpoint is a fixed page name appended to a
 * base URL. getBaseUrl reads that base from the online config parameters, choosing one of two keys
 * by the useSelfVPN preference and falling back to a built-in default. The download endpoint has
 * its own config key and default.
 */
package com.cyleto.instagramdownloader.api;

import android.text.TextUtils;

import com.cyleto.instagramdownloader.application.MainApplication;
import com.cyleto.instagramdownloader.util.Logger;
import com.cyleto.instagramdownloader.util.PrefUtil;
import com.umeng.onlineconfig.OnlineConfigAgent;

import org.json.JSONObject;

public class AppConfig {
    public AppConfig() {
    }

    public static class ApiUrls {
        /**
         * optString gives an empty string for a missing key, and an empty result falls back to the
         * default. If the config JSON object is null, the exception is caught and the default
         * assigned before the try is returned.
         */
        private static String getBaseUrl() {
            JSONObject json = OnlineConfigAgent.getInstance()
                    .getConfigParamsJson(MainApplication.getApplication());
            String url = "http://api.downloader.example/do/";
            try {
                // With useSelfVPN true, the key baseURLOUT is read, otherwise baseURLIN.
                url = PrefUtil.getBoolean2(MainApplication.getApplication(), "useSelfVPN", false) ?
                        json.optString("baseURLOUT") :
                        json.optString("baseURLIN");
                url = TextUtils.isEmpty(url) ? "http://api.downloader.example/do/" : url;
            } catch (Exception e) {
                e.printStackTrace();
                Logger.log("getBaseURL>>>>" + e.toString());
            }
            return url;
        }

        private static String getDownloadUrl() {
            JSONObject json = OnlineConfigAgent.getInstance()
                    .getConfigParamsJson(MainApplication.getApplication());
            Logger.log("json>>>>" + json);
            String url = "http://api.downloader.example/download";
            try {
                url = json.optString("downloadURL");
                url = TextUtils.isEmpty(url) ? "http://api.downloader.example/download" : url;
            } catch (Exception e) {
                e.printStackTrace();
                Logger.log("getBaseURL>>>>" + e.toString());
            }
            return url;
        }

        /**
         * These are static finals, so each is computed once when ApiUrls is first loaded, and
         * later changes to the preference or the online config take effect only in a new process.
         * Loading the class needs MainApplication.getApplication() to be set, which happens in
         * MainApplication.onCreate.
         */
        public static final String hostsUrl = getBaseUrl() + "Hosts.php";
        public static final String downloadUrl= getDownloadUrl();
        public static final String payUrl=getBaseUrl()+"pay.php";
        public static final String checkUserUrl = getBaseUrl() + "CheckUser.php";
        public static final String tgUrl = getBaseUrl() + "tg.php";
        public static final String userUrl = getBaseUrl() + "User.php";
        public static final String mediaUrl = getBaseUrl() + "Media.php";
        public static final String cacheFileUrl = getBaseUrl() + "CacheFile.php";
        public static final String searchUrl = getBaseUrl() + "Search.php";

        public static final String insUserUrl = getBaseUrl() + "InsUser.php";
        public static final String updateUrl = getBaseUrl() + "Update.php";
        public static final String insApiUserUrl = getBaseUrl() + "InsAPIUser.php";

        public static final String selfMallUrl=getBaseUrl()+"SelfMall.php";
    }

}
