// Stand-in for the snmi info-ad SDK (not served here): the listener of an info-ad request.
package com.snmi.sdk;

public abstract class h {
    /** Ads arrived. */
    public abstract void a(InfoAd.InfoItem item);

    /** No ad, or the request failed. */
    public abstract void a();
}
