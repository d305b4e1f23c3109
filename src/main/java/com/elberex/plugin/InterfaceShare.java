/*
 * Contract for a sharing plugin, tagged PluginType 4, configured with developer info and then
 * invoked with share options.
 */
package com.elberex.plugin;

import java.util.HashMap;

public interface InterfaceShare
{
  public static final int PluginType = 4;

  public void setDebugMode(boolean debug);

  public String getSDKVersion();

  public String getPluginVersion();

  public void configDeveloperInfo(HashMap<String, String> cpInfo);

  public void share(HashMap<String, String> cpInfo);
}
