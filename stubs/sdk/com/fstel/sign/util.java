// Stand-in for the fstel URL signer (not served here): it hands back the URL it is given.
package com.fstel.sign;

import android.content.Context;

public class util {
    public static String a(Context context, String url, String token) {
        return url;
    }
}
