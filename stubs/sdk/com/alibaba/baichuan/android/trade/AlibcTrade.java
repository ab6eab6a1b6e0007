// Stand-in for the Alibaba Baichuan trade SDK (not served here; no Taobao app on this machine): a
// shop page can't be opened, so show never completes a purchase and reports the failure at once.
package com.alibaba.baichuan.android.trade;

import android.app.Activity;

import com.alibaba.baichuan.android.trade.callback.AlibcTradeCallback;
import com.alibaba.baichuan.android.trade.model.AlibcShowParams;
import com.alibaba.baichuan.android.trade.model.AlibcTaokeParams;
import com.alibaba.baichuan.android.trade.page.AlibcDetailPage;

import java.util.Map;

public class AlibcTrade {
    public static void show(Activity activity, AlibcDetailPage page, AlibcShowParams showParams,
                            AlibcTaokeParams taokeParams, Map<String, String> exParams,
                            AlibcTradeCallback callback) {
        callback.onFailure(-1, "淘宝页面不可用: " + page.getItemId());
    }
}
