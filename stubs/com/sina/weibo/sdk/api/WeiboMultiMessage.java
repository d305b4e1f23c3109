/*
 * Stand-in for the Weibo SDK (com.sina.weibo.sdk.api), which cannot be had here: a message of a
 * text and an image.
 */
package com.sina.weibo.sdk.api;

public class WeiboMultiMessage {
    public TextObject textObject;
    public ImageObject imageObject;
}
