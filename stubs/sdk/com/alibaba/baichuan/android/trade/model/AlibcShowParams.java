// Stand-in for the Alibaba Baichuan trade SDK (not served here): how to show a shop page.
package com.alibaba.baichuan.android.trade.model;

public class AlibcShowParams {
    public AlibcShowParams(OpenType openType, boolean backToApp) {
    }
}
