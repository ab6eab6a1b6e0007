// Stand-in for the WeChat SDK (not served here): a message with its content object.
package com.tencent.mm.sdk.modelmsg;

public class WXMediaMessage {
    /** The content of a message: a web page, an image or a text. */
    public interface IMediaObject {
    }

    public IMediaObject mediaObject;
    public String title;
    public String description;
    public byte[] thumbData;
}
