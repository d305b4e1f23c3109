/*
 * Stand-in for the WeChat SDK (com.tencent.mm.sdk.openapi), which cannot be had here: the API to
 * the WeChat app.
 */
package com.tencent.mm.sdk.openapi;

public interface IWXAPI {
    boolean registerApp(String appId);

    boolean isWXAppInstalled();

    boolean sendReq(SendMessageToWX.Req req);
}
