// Stand-in for the GDT (com.qq.e) ad SDK (not served here): the size an ad is asked for; the
// stand-in's ads fill whatever container holds them.
package com.qq.e.ads.nativ;

public class ADSize {
    public ADSize(int width, int height) {
    }
}
