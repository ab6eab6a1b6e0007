// Stand-in for the Alibaba Baichuan trade SDK (not served here): the affiliate ids of a shop page.
package com.alibaba.baichuan.android.trade.model;

public class AlibcTaokeParams {
    public AlibcTaokeParams(String pid, String subPid, String adzoneId) {
    }
}
