// Stand-in for the Alibaba Baichuan trade SDK (not served here): a completed trade (the stand-in
// never makes one).
package com.alibaba.baichuan.android.trade.model;

import java.util.List;

public class TradeResult {
    public String resultType;
    public PayResult payResult;

    public static class PayResult {
        public List<String> paySuccessOrders;
    }
}
