/*
 * Stand-in for the Weibo SDK (com.sina.weibo.sdk.api.share), which cannot be had here: the share
 * API. It signs in when no token is given (a new access token each time), logs under
 * "WeiboShareSDK" each request that it would hand to the Weibo app, and hands a reply intent's
 * extras "errCode", "errMsg" and "transaction" to the caller's handler.
 */
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;

import java.util.UUID;

public class WeiboShareSDK {
    public static IWeiboShareAPI createWeiboAPI(Context context, final String appKey) {
        return new IWeiboShareAPI() {
            public boolean registerApp() {
                Log.i("WeiboShareSDK", "registered app " + appKey);
                return true;
            }

            // Nothing reaches the Weibo app: the request is only logged and true comes back,
            // whereas the SDK hands it on to the app.
            public boolean sendRequest(Activity activity, BaseRequest request, AuthInfo authInfo,
                    String token, WeiboAuthListener listener) {
                if (TextUtils.isEmpty(token)) {
                    token = UUID.randomUUID().toString();
                    Log.i("WeiboShareSDK", "signed in to app " + authInfo.appKey);
                    Bundle values = new Bundle();
                    values.putString("access_token", token);
                    listener.onComplete(values);
                }
                String content;
                if (request instanceof SendMultiMessageToWeiboRequest) {
                    WeiboMultiMessage m = ((SendMultiMessageToWeiboRequest) request).multiMessage;
                    content = "text \"" + m.textObject.text + "\" and image of "
                            + (m.imageObject.imageData == null ? 0 : m.imageObject.imageData.length) + " bytes";
                } else {
                    content = "text \"" + ((SendMessageToWeiboRequest) request).message.mediaObject.text + "\"";
                }
                Log.i("WeiboShareSDK", "send " + request.transaction + " with token " + token + ": " + content);
                return true;
            }

            public boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response handler) {
                BaseResponse response = new BaseResponse();
                response.errCode = intent.getIntExtra("errCode", 0);
                response.errMsg = intent.getStringExtra("errMsg");
                response.transaction = intent.getStringExtra("transaction");
                handler.onResponse(response);
                return true;
            }
        };
    }
}
