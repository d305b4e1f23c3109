/*
 * Contract for an advertising plugin, tagged PluginType 1: configure it, show or hide ads with or
 * without options, and spend or query points.
 */
package com.elberex.plugin;

import java.util.HashMap;

public interface InterfaceAds
{
  public static final int PluginType = 1;

  public void setDebugMode(boolean debug);

  public String getSDKVersion();

  public String getPluginVersion();

  public void configDeveloperInfo(HashMap<String, String> cpInfo);

  public void showAds(HashMap<String, String> info);

  public void hideAds(HashMap<String, String> info);

  public void spendPoints(int points);

  public void showAds();

  public void hideAds();

  public void queryPoints();
}
