/*
 * Sends shares to WeChat via the Tencent SDK and reports each result through ShareWrapper.
 * configDeveloperInfo must run first, because it creates and registers the static wxApi that share
 * uses. share rejects the request when there is no network or when the WeChat app is missing;
 * otherwise text goes to a chat-session request and an image goes to a timeline request with a
 * 100x100 JPEG thumbnail. Each request's transaction joins the send time in milliseconds with a
 * SHARE_TYE name. The static getters and shareResult let other code reach the last constructed
 * instance and its API object.
 */
package com.elberex.plugin;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXImageObject;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXTextObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.HashMap;

public class ShareWeiXin implements InterfaceShare{
	/**
	 * These statics are replaced by each construction or configuration, so every instance shares
	 * the same context, adapter and API object.
	 */
	private static ShareWeiXin mAdapter = null;
	private static Context mContext = null;
	private static IWXAPI wxApi = null;
	
	private static String LOG_TAG = "ShareWeiXin";
	private static boolean mDebug = false;
	
	private String APP_ID = "";
	public final static String KEY_TEXT = "SharedText";
	public final static String KEY_IMAGE_PATH = "SharedImagePath";
	private HashMap<String, String> mShareInfo = null;

	public ShareWeiXin(Context context)	{
		mContext = context;
		mAdapter = this;
	}
	
	public static ShareWeiXin getInstance()
	{
		return mAdapter;
	}
	
	public static IWXAPI getWXAPI()
	{
		return wxApi;
	}
	
	protected static void LogD(String msg) {
		if (mDebug) {
			Log.d(LOG_TAG, msg);
		}
	}

	protected static void LogE(String msg, Exception e) {
		Log.e(LOG_TAG, msg, e);
		e.printStackTrace();
	}
	
	@Override
	public void configDeveloperInfo(HashMap<String, String> cpInfo) {
		LogD("initDeveloperinfo invoked " + cpInfo.toString());
		try 
		{
			// Writes to the last constructed instance rather than to this one; the same value is
			// then used to create and register the API.
			mAdapter.APP_ID = cpInfo.get("WeiXinAppID");
			wxApi = WXAPIFactory.createWXAPI(mContext, mAdapter.APP_ID, true);
			wxApi.registerApp(mAdapter.APP_ID);
		} 
		catch (Exception e) 
		{
			LogE("init developer info failed", e);
		}
	}

	@Override
	public void share(HashMap<String, String> cpInfo) {
		LogD("share invoked " + cpInfo.toString());
		mShareInfo = cpInfo;
		// No active network, or the check throwing an exception, both count as unreachable and
		// report SHARERESULT_FAIL.
		if (!networkReachable()) 
		{
			shareResult(ShareWrapper.SHARERESULT_FAIL, "network error");
			return;
		}

		// wxApi exists only after configDeveloperInfo has succeeded.
		if (!wxApi.isWXAppInstalled()) 
		{
			PluginWrapper.runOnMainThread(new Runnable()
			{
				@Override
				public void run()
				{
					// The message is looked up by resource name at runtime through
					// Utils.getResourceId.
					Toast.makeText(mContext, mContext.getString(Utils.getResourceId(mContext, "string", "weixin_is_not_installed")), Toast.LENGTH_LONG).show();
				}
			});
			// The failure is reported right away, without waiting for the toast posted to the main
			// thread.
			shareResult(ShareWrapper.SHARERESULT_FAIL, "weixin app is not installed.");
		}else
		{
			shareToWeiXin();
		}
	}

	@Override
	public void setDebugMode(boolean debug) {
		mDebug = debug;
	}
	
	@Override
	public String getSDKVersion()
	{
		return null;
	}

	@Override
	public String getPluginVersion()
	{
		return null;
	}

	/**
	 * Returns false when there is no active network, when the network is not available, or when
	 * the check throws.
	 */
	private boolean networkReachable()
	{
		boolean bResult = false;
		try 
		{
			ConnectivityManager conn = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo netInfo = conn.getActiveNetworkInfo();
			if (netInfo == null) 
			{
				bResult = false;
			}
			else
			{
				bResult = netInfo.isAvailable();
			}
		} 
		catch (Exception e) 
		{
			LogE("Fail to check network status", e);
		}
		LogD("network reachable : " + bResult);
		return bResult;
	}
	
	/**
	 * Static, so code holding no instance can still report a result against the current adapter.
	 */
	public static void shareResult(int ret, String msg)
	{
		ShareWrapper.onShareResult(mAdapter, ret, msg);
		LogD("ShareWeiXin result : " + ret + ",msg : " + msg);
	}

	/**
	 * Compresses to JPEG at quality 100. With needRecycle set, the bitmap is recycled once
	 * compressed and must not be used by the caller afterwards.
	 */
	public static byte[] bmpToByteArray(final Bitmap bmp,
			final boolean needRecycle) {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		bmp.compress(Bitmap.CompressFormat.JPEG, 100, output);
		if (needRecycle) {
			bmp.recycle();
		}

		byte[] result = output.toByteArray();
		try {
			output.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * Synchronous exceptions become SHARERESULT_FAIL, with the exception's message appended to
	 * "share error".
	 */
	private void shareToWeiXin()
	{
		LogD("shareToWeiXin");

		try 
		{
			String sharedText = mShareInfo.get(KEY_TEXT);
			String sharedImagePath = mShareInfo.get(KEY_IMAGE_PATH);
			if (TextUtils.isEmpty(sharedImagePath)) {
				shareText(sharedText);
			} else {
				shareImage(sharedImagePath);
			}
		} 
		catch (Exception e) 
		{
			LogE("shareToWeiXin failed: ", e);
			ShareWrapper.onShareResult(mAdapter, ShareWrapper.SHARERESULT_FAIL, "share error" + e.getLocalizedMessage());
		}
	}

	/**
	 * The text serves as both the content and the description. It goes to a chat session, with a
	 * transaction such as 12345;INVITE.
	 */
	private void shareText(final String text)
	{
		LogD("shareText");
		WXTextObject textObj = new WXTextObject(text);
		WXMediaMessage msg = new WXMediaMessage(textObj);
		msg.description = text;

		SendMessageToWX.Req sendRequest = new SendMessageToWX.Req();
		sendRequest.message = msg;
		sendRequest.transaction = String.valueOf(System.currentTimeMillis()) +";"+ShareWrapper.SHARE_TYE.INVITE.toString() ;
		sendRequest.scene = SendMessageToWX.Req.WXSceneSession;
		wxApi.sendReq(sendRequest);
	}
	
	/**
	 * A missing file reports failure and stops. If the file exists but cannot be decoded,
	 * decodeFile returns null, scaling throws, and shareToWeiXin reports SHARERESULT_FAIL.
	 */
	private void shareImage(String path)
	{
		LogD("shareImage");
		File file = new File(path);

		if (!file.exists()) 
		{
			shareResult(ShareWrapper.SHARERESULT_FAIL, "share failed. image file does not exists.");
			return;
		}

		WXImageObject imageObj = new WXImageObject();
		// The full image is passed by path; only the thumbnail is embedded as bytes.
		imageObj.setImagePath(path);
		Bitmap tmp = BitmapFactory.decodeFile(path);

		// Scales to exactly 100x100 whatever the aspect ratio, so a 400x200 image becomes a
		// stretched 100x100 thumbnail.
		Bitmap bmp = Bitmap.createScaledBitmap(tmp, 100, 100, true);
		// tmp is recycled right after scaling, unless scaling returned tmp itself, and bmp by
		// bmpToByteArray, so neither bitmap can be used afterwards.
		if (bmp != tmp) {
			tmp.recycle();
		}
		byte[] imageData = bmpToByteArray(bmp, true);

		WXMediaMessage msg = new WXMediaMessage(imageObj);

		SendMessageToWX.Req sendRequest = new SendMessageToWX.Req();
		sendRequest.message = msg;
		msg.thumbData = imageData;
		sendRequest.transaction = String.valueOf(System.currentTimeMillis()) +";"+ ShareWrapper.SHARE_TYE.SHARE.toString();
		// Image shares go to the timeline scene, with a transaction such as 12345;SHARE.
		sendRequest.scene = SendMessageToWX.Req.WXSceneTimeline;
		wxApi.sendReq(sendRequest);
	}
}
