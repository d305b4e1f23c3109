package com.elberex.plugin;

import com.unity3d.player.UnityPlayer;

/**
	需要统一的分享结果
*/
public class ShareWrapper {
	public static final int SHARERESULT_SUCCESS 					= 0;
	public static final int SHARERESULT_FAIL 					 	= 1;
	public static final int SHARERESULT_CANCEL 					 	= 2;
	public static final int SHARERESULT_TIMEOUT 					= 3;
	public static final int SHARERESULT_NO_FRIENDS_FAIL 			= 4;
	public static final int SHARERESULT_NO_UNINSTALL_APP_FRIENDS_FAIL 	= 5;
	public static final int SHARERESULT_INVITE_SUCCESS					= 6;
	public static final int SHARERESULT_INVITE_FAIL 					= 7;	

	public enum SHARE_TYE {
		None,
		SHARE,
		INVITE;
	}

	/**
	 * 分享回复处理的入口函数，以"类名;结果码;结果信息"的格式发送给Unity
	 * @param share 分享实例，用于获取类名
	 * @param nRet 返回结果码
	 * @param strMsg 返回结果信息
	 */
	public static void onShareResult(InterfaceShare share, int nRet, String strMsg) {
		// Builds "className;code;message", for example "com.elberex.plugin.ShareWeibo;2;Share
		// Cancel!". A message containing ';' adds extra fields on the Unity side.
		String msg = share.getClass().getName() + ";" + nRet + ";" + strMsg;
        // The receiving Unity object must be named "ShareManager" and have an "OnShareResult"
        // method.
        UnityPlayer.UnitySendMessage("ShareManager", "OnShareResult", msg);
	}
	
}
