// Stand-in for the WeChat SDK (not served here; no WeChat app on this machine): the members the
// app calls.
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

public interface IWXAPI {
    boolean registerApp(String appId);

    /** Whether the WeChat app is on the device. */
    boolean isWXAppInstalled();

    boolean sendReq(SendMessageToWX.Req req);
}
