// Stand-in for the snmi info-ad SDK (not served here).
package com.snmi.sdk;

public class InfoAd {
    public static class InfoItem {
    }
}
