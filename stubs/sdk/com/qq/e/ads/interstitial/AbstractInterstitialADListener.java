// Stand-in for the GDT (com.qq.e) ad SDK (not served here): what an interstitial ad reports.
package com.qq.e.ads.interstitial;

import com.qq.e.comm.util.AdError;

public abstract class AbstractInterstitialADListener {
    public abstract void onADReceive();

    public abstract void onNoAD(AdError error);

    public void onADClosed() {
    }
}
