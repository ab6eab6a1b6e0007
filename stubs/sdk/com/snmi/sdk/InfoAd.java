// Stand-in for the snmi info-ad SDK (not served here): a request answers at once, from no network,
// with one ad whose title and text say "AD" and whose link is a local page saying so; the
// display and click reports go nowhere.
package com.snmi.sdk;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class InfoAd {
    private static int served;

    public InfoAd(Activity activity) {
    }

    /** Requests ads for appId/posId; the listener gets them in an InfoItem (d == 0 when there are some). */
    public void a(Activity activity, String appId, String posId, h listener) {
        InfoItem item = new InfoItem();
        InfoItem.AdItem ad = new InfoItem.AdItem();
        served++;
        ad.a = "AD";
        ad.b = "data:text/html,AD";
        ad.c = "snmi://ad/" + served;
        ad.d = "AD";
        ad.g = "";
        ad.h = "";
        item.c_3.add(ad);
        listener.a(item);
    }

    public static class InfoItem {
        /** Set by the app once it has reported a click (b()) and a display (a()). */
        public boolean a;
        public boolean b;
        /** 0 when the request brought ads. */
        public int d;
        public List<AdItem> c_3 = new ArrayList<>();

        /** Display report. */
        public void a() {
        }

        /** Click report. */
        public void b() {
        }

        /** One ad: a text, b link, c image, d title, g display-report URL, h click-report URL. */
        public static class AdItem {
            public String a;
            public String b;
            public String c;
            public String d;
            public String g;
            public String h;
        }
    }
}
