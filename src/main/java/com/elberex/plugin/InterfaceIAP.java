package com.elberex.plugin;

import java.util.HashMap;

public abstract interface InterfaceIAP
{
  public static final int PluginType = 3;

  public abstract void setDebugMode(boolean paramBoolean);

  public abstract void configDeveloperInfo(HashMap<String, String> paramHashMap);

  public abstract void payForProduct(HashMap<String, String> paramHashMap);

  public abstract String getSDKVersion();

  public abstract String getPluginVersion();

  public abstract void processMissedOrder();
}
