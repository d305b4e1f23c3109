package com.elberex.plugin;

import java.util.HashMap;

public abstract interface InterfaceAds
{
  public static final int PluginType = 1;

  public abstract void setDebugMode(boolean paramBoolean);

  public abstract String getSDKVersion();

  public abstract String getPluginVersion();

  public abstract void configDeveloperInfo(HashMap<String, String> paramHashMap);

  public abstract void showAds(HashMap<String, String> paramHashMap);

  public abstract void hideAds(HashMap<String, String> paramHashMap);

  public abstract void spendPoints(int paramInt);

  public abstract void showAds();

  public abstract void hideAds();

  public abstract void queryPoints();
}
