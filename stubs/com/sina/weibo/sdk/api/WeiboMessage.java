/*
 * Stand-in for the Weibo SDK (com.sina.weibo.sdk.api), which cannot be had here: a message of one
 * text.
 */
package com.sina.weibo.sdk.api;

public class WeiboMessage {
    public TextObject mediaObject;
}
