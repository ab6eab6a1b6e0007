/*
 * Opens a goods detail page through the Alibc trade SDK and records every attempt with
 * AnalysisReporter. openTaobaoDetail builds the show options, the optional taoke parameters and an
 * extra "isv_code" entry, then passes them with an AlibcDetailPage to AlibcTrade.show. Both trade
 * callbacks report a memo built from the goods ID and the outcome. Every report uses channel 2
 * when taokeEnable is true and 3 otherwise.
 */
package com.cyleto.instagramdownloader.control;

import android.app.Activity;

import com.alibaba.baichuan.android.trade.AlibcTrade;
import com.alibaba.baichuan.android.trade.callback.AlibcTradeCallback;
import com.alibaba.baichuan.android.trade.model.AlibcShowParams;
import com.alibaba.baichuan.android.trade.model.AlibcTaokeParams;
import com.alibaba.baichuan.android.trade.model.OpenType;
import com.alibaba.baichuan.android.trade.model.TradeResult;
import com.alibaba.baichuan.android.trade.page.AlibcDetailPage;
import com.cyleto.instagramdownloader.util.Logger;

import java.util.HashMap;
import java.util.Map;

public class AlibcTradeHandler {
    public static void openTaobaoDetail(final Activity activity, final String goodsID, final boolean taokeEnable) {
        Logger.log("AlibaichuanHandler gooodID>>>>" + goodsID);
        Map<String, String> exParams = new HashMap();
        exParams.put("isv_code", "appisvcode");
        AlibcShowParams showParams = new AlibcShowParams(OpenType.Auto, false);
        AlibcTaokeParams alibcTaokeParams = null;
        // Taoke parameters are attached only when taokeEnable is true; otherwise null is passed to
        // AlibcTrade.show.
        if (taokeEnable) {
            // 阿里妈妈PID
            alibcTaokeParams = new AlibcTaokeParams("YOUR_ALIMAMA_PID", "YOUR_ALIMAMA_PID", null);
        }

        AlibcTrade.show(activity, new AlibcDetailPage(goodsID), showParams, alibcTaokeParams, exParams, new AlibcTradeCallback() {
            @Override
            public void onTradeSuccess(TradeResult tradeResult) {
                Logger.log("onTradeSuccess  tradeResult.toString()>>>>" + tradeResult.toString());
                // The memo joins its fields with "##". For goods ID "123" it reads
                // "123##onTradeSuccess##" followed by the result type, "##" and the paid orders'
                // text.
                String memo = goodsID + "##onTradeSuccess##" + tradeResult.resultType + "##" + tradeResult.payResult.paySuccessOrders.toString();
                AnalysisReporter.sendAnalysis(activity, memo, taokeEnable ? 2 : 3);
            }

            @Override
            public void onFailure(int errCode, String msg) {
                Logger.log("onFailure  msg>>>>" + msg);
                String memo = goodsID + "##onFailure##" + errCode + "##" + msg;
                AnalysisReporter.sendAnalysis(activity, memo, taokeEnable ? 2 : 3);
            }
        });
        // This report is sent as soon as show returns, apart from the callbacks, so one open can
        // produce two reports: this one and a success or failure one.
        AnalysisReporter.sendAnalysis(activity, goodsID, taokeEnable ? 2 : 3);

    }
}
