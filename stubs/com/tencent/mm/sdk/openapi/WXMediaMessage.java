/*
 * Stand-in for the WeChat SDK (com.tencent.mm.sdk.openapi), which cannot be had here: a message of
 * one text or image, with its description and thumbnail.
 */
package com.tencent.mm.sdk.openapi;

public class WXMediaMessage {
    public final Object mediaObject;
    public String description;
    public byte[] thumbData;

    public WXMediaMessage(Object mediaObject) {
        this.mediaObject = mediaObject;
    }
}
