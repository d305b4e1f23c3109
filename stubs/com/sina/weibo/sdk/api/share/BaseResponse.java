/*
 * Stand-in for the Weibo SDK (com.sina.weibo.sdk.api.share), which cannot be had here: the Weibo
 * app's reply to a request.
 */
package com.sina.weibo.sdk.api.share;

public class BaseResponse {
    public int errCode;
    public String errMsg;
    public String transaction;
}
