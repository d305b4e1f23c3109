/*
 * Contract for a payment plugin, tagged PluginType 3, which IAPGooglePay implements to pay for
 * products and retry missed orders.
 */
package com.elberex.plugin;

import java.util.HashMap;

public interface InterfaceIAP
{
  public static final int PluginType = 3;

  public void setDebugMode(boolean debug);

  public void configDeveloperInfo(HashMap<String, String> cpInfo);

  public void payForProduct(HashMap<String, String> info);

  public String getSDKVersion();

  public String getPluginVersion();

  public void processMissedOrder();
}
