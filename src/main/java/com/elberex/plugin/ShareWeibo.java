/*
 * Connects the Weibo share SDK to ShareWrapper's result channel. configDeveloperInfo stores the
 * app key and redirect URL and builds the SDK API and auth info once. share then checks the
 * network and initialization and sends a text-only or a text-plus-image request through send.
 * Every outcome goes through the static shareResult, which reports as the most recently
 * constructed instance. The constructor must run before any other method, because it sets the
 * static activity and instance they read. configDeveloperInfo must succeed before share sends
 * anything.
 */
package com.elberex.plugin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;

import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMessage;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.BaseRequest;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;

import java.util.HashMap;

/**
	configDeveloperInfo 使用的键："WeiboAppKey"、"WeiboRedirectUrl"。
	share 使用的键："SharedText"、"SharedImagePath"。
	
	当SharedImagePath不存在或者值为空时，只分享SharedText文本，否则会同时分享图片。
*/
public class ShareWeibo implements InterfaceShare {
    private static final String LOG_TAG = "ShareWeibo";
	public static final String KEY_TEXT 		= "SharedText";
	public static final String KEY_IMAGE_PATH 	= "SharedImagePath";

    /**
     * Both are static, so each new ShareWeibo replaces the activity and the instance that every
     * call uses, including calls made on older instances.
     */
    private static Activity mContext = null;
    private static ShareWeibo mShareAdapter = null;
    /**
     * Shared by all instances. When it is false, LogD prints nothing, while LogE always logs.
     */
    protected static boolean bDebug = false;

    /**
     * configDeveloperInfo replaces this with the map value, which is null when the key is absent.
     */
    private String APP_KEY = "YOUR_WEIBO_APP_KEY";
    private String REDIRECT_URL = "http://redirect.example/callback";
    public static final String SCOPE =
            "email,direct_messages_read,direct_messages_write,"
                    + "friendships_groups_read,friendships_groups_write,statuses_to_me_read,"
                    + "follow_app_official_microblog," + "invitation_write";

    /**
     * Set only after the SDK objects have been created, and share refuses to send while it is
     * false.
     */
    private boolean isInitialized;
    private IWeiboShareAPI mWeibo = null;
    private AuthInfo mAuthInfo = null;

    /**
     * Logs regardless of bDebug and also prints the stack trace, so e must not be null.
     */
    protected static void LogE(String msg, Exception e) {
        Log.e(LOG_TAG, msg, e);
        e.printStackTrace();
    }

    protected static void LogD(String msg) {
        if (bDebug) {
            Log.d(LOG_TAG, msg);
        }
    }

    /**
     * Returns the instance set by the latest constructor call, or null before any constructor has
     * run.
     */
    public static ShareWeibo Instance() {
        return mShareAdapter;
    }

    public ShareWeibo(Context activity) {
        // The cast means a context that is not an Activity throws ClassCastException here.
        mContext = (Activity) activity;
        mShareAdapter = this;
        isInitialized = false;
    }

    /**
     * Hands a returned intent to the SDK so that res receives the share outcome. It needs mWeibo,
     * which exists only after configDeveloperInfo has created it.
     */
    public void handleWeiboResponse(Intent intent, IWeiboHandler.Response res) {
        mWeibo.handleWeiboResponse(intent, res);
    }

    @Override
    public void configDeveloperInfo(HashMap<String, String> cpInfo) {
        // cpInfo.toString runs before the try, so a null map throws out of this method instead of
        // being logged.
        LogD("configDeveloperInfo invoked " + cpInfo.toString());
        try {
            // The keys are re-read on every call, but the SDK objects below are built only on the
            // first successful call, so a later key change does not reach mWeibo or mAuthInfo.
            mShareAdapter.APP_KEY = cpInfo.get("WeiboAppKey");
            mShareAdapter.REDIRECT_URL = cpInfo.get("WeiboRedirectUrl");

            LogD("app key : " + mShareAdapter.APP_KEY);
            LogD("redirect url : " + mShareAdapter.REDIRECT_URL);

            if (!isInitialized) {
                // The flag is set after the SDK calls, so if one of them throws, share() reports
                // "Initialize failed!" and a later call tries again.
                mShareAdapter.mWeibo = WeiboShareSDK.createWeiboAPI(mContext, APP_KEY);
                mWeibo.registerApp();
                mShareAdapter.mAuthInfo =
                        new AuthInfo(mContext, APP_KEY, REDIRECT_URL, SCOPE);
                isInitialized = true;
            }
        } catch (Exception e) {
            LogE("Developer info is wrong!", e);
        }
    }

    @Override
    public void share(HashMap<String, String> hm) {
        LogD("share invoked " + hm.toString());
        // The network is checked before initialization, so an offline device reports "Network
        // error!" even when the SDK was never set up.
        if (!networkReachable()) {
            shareResult(ShareWrapper.SHARERESULT_FAIL, "Network error!");
        } else if (!isInitialized) {
            shareResult(ShareWrapper.SHARERESULT_FAIL, "Initialize failed!");
        } else {
            String text = hm.get(KEY_TEXT);
            String path = hm.get(KEY_IMAGE_PATH);
            // A null or empty path falls back to text only. A missing text value stays null inside
            // the TextObject.
            if (path != null && path.length() > 0) {
                shareImage(path, text);
            } else {
                shareText(text);
            }
        }
    }

    @Override
    public void setDebugMode(boolean isDebug) {
        bDebug = isDebug;
    }

    @Override
    public String getSDKVersion() {
        return "2.5.0";
    }

    @Override
    public String getPluginVersion() {
        return "1.0.0";
    }

    /**
     * Returns false when there is no active network or when the lookup throws. The exception is
     * only logged.
     */
    private boolean networkReachable() {
        boolean bRet = false;
        try {
            ConnectivityManager conn =
                    (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo netInfo = conn.getActiveNetworkInfo();
            if (netInfo == null) {
                bRet = false;
            } else {
                bRet = netInfo.isAvailable();
            }
        } catch (Exception e) {
            LogE("Fail to check network status", e);
        }
        LogD("NetWork reachable : " + bRet);
        return bRet;
    }

    /**
     * Static so that the SDK callbacks can report. It always reports as mShareAdapter, whose class
     * name ShareWrapper puts in the first field of the message.
     */
    public static void shareResult(int nRet, String strMsg) {
        ShareWrapper.onShareResult(mShareAdapter, nRet, strMsg);
        LogD("ShareWeibo result : " + nRet + " msg : " + strMsg);
    }

    private void shareText(String text) {
        Log.d(LOG_TAG, "shareText");

        WeiboMessage message = new WeiboMessage();
        message.mediaObject = getTextObj(text);

        SendMessageToWeiboRequest req = new SendMessageToWeiboRequest();
        // The transaction id is the current time in milliseconds, a ';', and the enum name, for
        // example "1234;INVITE".
        req.transaction = String.valueOf(System.currentTimeMillis()) + ";" +
                ShareWrapper.SHARE_TYE.INVITE.toString();
        req.message = message;

        send(req);
    }

    /**
     * Text and image go together as one multi message. If the file cannot be decoded, it reports
     * failure and sends nothing.
     */
    public void shareImage(String imagePath, String text) {
        WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
        weiboMessage.textObject = getTextObj(text);//返回实例化的文本对象
        weiboMessage.imageObject = getImageObj(imagePath);//返回实例化的图片对象
        if (weiboMessage.imageObject == null) {
            shareResult(ShareWrapper.SHARERESULT_FAIL, "Image not found!");
            return;
        }

        SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
        // Same id format as in shareText, but tagged SHARE, for example "1234;SHARE".
        request.transaction = String.valueOf(System.currentTimeMillis()) + ";" +
                ShareWrapper.SHARE_TYE.SHARE.toString();
        request.multiMessage = weiboMessage;
        send(request);
    }

    private void send(BaseRequest req) {
        Log.d(LOG_TAG, "send");

        Oauth2AccessToken accessToken =
                AccessTokenKeeper.readAccessToken(mContext.getApplicationContext());
        // With no stored token, an empty string is passed to sendRequest.
        String token = "";
        if (accessToken != null) {
            token = accessToken.getToken();
        }

        // An exception reports FAIL and a cancel reports CANCEL. onComplete only saves the token
        // parsed from the bundle and sends nothing through shareResult.
        mWeibo.sendRequest(mContext, req, mAuthInfo, token, new WeiboAuthListener() {

            @Override
            public void onWeiboException(WeiboException e) {
                LogE("share occur error : " + e.getLocalizedMessage(), e);
                shareResult(ShareWrapper.SHARERESULT_FAIL, "Share Failed!");
            }

            @Override
            public void onComplete(Bundle bundle) {
                LogD("weibo auth complete");
                Oauth2AccessToken newToken = Oauth2AccessToken.parseAccessToken(bundle);
                AccessTokenKeeper.writeAccessToken(mContext.getApplicationContext(), newToken);
            }

            @Override
            public void onCancel() {
                LogD("weibo share cancel");
                shareResult(ShareWrapper.SHARERESULT_CANCEL, "Share Cancel!");
            }
        });
    }

    private TextObject getTextObj(String text) {
        TextObject textObject = new TextObject();
        textObject.text = text;

        return textObject;
    }


    /**
     * 创建图片消息对象。
     *
     * @return 图片消息对象，图片不存在或无法解码时为null。
     */
    private ImageObject getImageObj(String imagePath) {
        ImageObject imageObject = new ImageObject();
        Bitmap bitmap = BitmapFactory.decodeFile(imagePath);
        if (bitmap == null) {
            return null;
        }

        // The whole decoded bitmap is handed to the ImageObject; no scaling or compression happens
        // here.
        imageObject.setImageObject(bitmap);
        return imageObject;
    }
}
