// Stand-in for the GDT (com.qq.e) native express ad view (not served here): a solid block with the
// word "AD", made at once from no network; a tap on it reports a click to the ad's listener, and a
// tap on its close mark ("×", top right, as the real ad's) reports the ad closed.
package com.qq.e.ads.nativ;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

public class NativeExpressADView extends FrameLayout {
    public NativeExpressADView(Context context) {
        this(context, null);
    }

    NativeExpressADView(Context context, final NativeExpressAD.NativeExpressADListener listener) {
        super(context);
        TextView block = new TextView(context);
        block.setText("AD");
        block.setTextColor(Color.WHITE);
        block.setBackgroundColor(Color.rgb(0xE6, 0x7E, 0x22));
        block.setGravity(Gravity.CENTER);
        addView(block, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        TextView close = new TextView(context);
        close.setText("×");
        close.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onADClosed(NativeExpressADView.this);
                }
            }
        });
        addView(close, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onADClicked(NativeExpressADView.this);
                }
            }
        });
    }

    /** The block is drawn from the start; there is nothing more to render. */
    public void render() {
    }
}
