/*
 * Stand-in for UnionPay's SDK class com.unionpay.mobile.android.plugin.PluginInfo, which cannot be
 * had here: the plugin type that TradeModel reads.
 */
package com.unionpay.mobile.android.plugin;

public class PluginInfo {
    public int type;
}
