/*
 * Forwards payment outcomes to the Unity scene's PurchaseManager object as one semicolon-joined
 * OnPayResult message.
 */
package com.elberex.plugin;

import com.unity3d.player.UnityPlayer;

public class IAPWrapper
{
  public static final int PAYRESULT_SUCCESS = 0;
  public static final int PAYRESULT_FAIL = 1;
  public static final int PAYRESULT_CANCEL = 2;
  public static final int PAYRESULT_TIMEOUT = 3;

  public static void onPayResult(InterfaceIAP obj, int ret, String msg)
  {
    StringBuilder sBuilder = new StringBuilder();
    sBuilder.append(obj.getClass().getName());
    sBuilder.append(";");
    sBuilder.append(ret);
    sBuilder.append(";");
    sBuilder.append(msg);

    // For example "com.elberex.plugin.IAPGooglePay;1;google setup failed" for a failed setup.
    UnityPlayer.UnitySendMessage("PurchaseManager", "OnPayResult", sBuilder.toString());
  }
}
