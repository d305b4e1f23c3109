/*
 * Stand-in for the Weibo SDK (com.sina.weibo.sdk.api.share), which cannot be had here: what every
 * request to the Weibo app carries.
 */
package com.sina.weibo.sdk.api.share;

public abstract class BaseRequest {
    public String transaction;
}
