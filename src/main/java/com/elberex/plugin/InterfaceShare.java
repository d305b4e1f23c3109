package com.elberex.plugin;

import java.util.HashMap;

public abstract interface InterfaceShare
{
  public static final int PluginType = 4;

  public abstract void setDebugMode(boolean paramBoolean);

  public abstract String getSDKVersion();

  public abstract String getPluginVersion();

  public abstract void configDeveloperInfo(HashMap<String, String> paramHashMap);

  public abstract void share(HashMap<String, String> paramHashMap);
}
