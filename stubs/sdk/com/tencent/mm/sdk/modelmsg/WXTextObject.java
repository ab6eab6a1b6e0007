// Stand-in for the WeChat SDK (not served here): a text message's content.
package com.tencent.mm.sdk.modelmsg;

public class WXTextObject implements WXMediaMessage.IMediaObject {
}
