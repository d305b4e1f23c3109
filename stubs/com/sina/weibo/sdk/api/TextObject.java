/*
 * Stand-in for the Weibo SDK (com.sina.weibo.sdk.api), which cannot be had here: the text a share
 * carries.
 */
package com.sina.weibo.sdk.api;

public class TextObject {
    public String text;
}
