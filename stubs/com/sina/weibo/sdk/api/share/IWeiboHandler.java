/*
 * Stand-in for the Weibo SDK (com.sina.weibo.sdk.api.share), which cannot be had here: the
 * caller's handler of the Weibo app's replies.
 */
package com.sina.weibo.sdk.api.share;

public interface IWeiboHandler {
    interface Response {
        void onResponse(BaseResponse response);
    }
}
