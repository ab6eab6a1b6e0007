/*
 * Posts an analysis record to the server through a ResultResponseHandler tagged AnalysisTG. The
 * form carries the given content, the numeric type as a decimal string, and the user name saved in
 * preferences, which is empty when none is stored.
 */
package com.cyleto.instagramdownloader.control;

import android.content.Context;

import com.cyleto.instagramdownloader.api.AppConfig;
import com.cyleto.instagramdownloader.request.BaseResponseHandler;
import com.cyleto.instagramdownloader.util.PrefUtil;

import java.util.HashMap;
import java.util.Map;

public class AnalysisReporter {

    public static void sendAnalysis(Context c, String content, int type) {
        BaseResponseHandler handler = new ResultResponseHandler(c);
        Map<String, String> map = new HashMap<String, String>();
        map.put("content",content);
        map.put("type",type+"");
        String userName= PrefUtil.getString(c,"userName","");
        map.put("userName", userName);
        handler.requestPost(AppConfig.ApiUrls.tgUrl+"?act=analysis",map,"AnalysisTG");
    }
}
