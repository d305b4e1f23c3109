/*
 * Stand-in for the Weibo SDK (com.sina.weibo.sdk.api.share), which cannot be had here: a request
 * that sends one message.
 */
package com.sina.weibo.sdk.api.share;

import com.sina.weibo.sdk.api.WeiboMessage;

public class SendMessageToWeiboRequest extends BaseRequest {
    public WeiboMessage message;
}
