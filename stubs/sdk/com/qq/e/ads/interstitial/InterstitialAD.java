// Stand-in for the GDT (com.qq.e) interstitial ad (not served here): loadAD receives an ad at once,
// from no network; showAsPopupWindow shows it as a dialog holding a plain "AD" block, which a tap
// closes; closing reports onADClosed.
package com.qq.e.ads.interstitial;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;

import com.qq.e.ads.nativ.NativeExpressADView;

public class InterstitialAD {
    private final Activity activity;
    private AbstractInterstitialADListener listener;
    private Dialog popup;

    public InterstitialAD(Activity activity, String appId, String posId) {
        this.activity = activity;
    }

    public void setADListener(AbstractInterstitialADListener listener) {
        this.listener = listener;
    }

    public void loadAD() {
        listener.onADReceive();
    }

    public void showAsPopupWindow() {
        popup = new Dialog(activity);
        View block = new NativeExpressADView(activity);
        block.setMinimumHeight(400);
        block.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closePopupWindow();
            }
        });
        popup.setContentView(block);
        popup.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                listener.onADClosed();
            }
        });
        popup.show();
    }

    public void closePopupWindow() {
        if (popup != null && popup.isShowing()) {
            popup.dismiss();
        }
    }
}
