/*
 * Stand-in for UnionPay's SDK class com.unionpay.mobile.android.views.order.OrderStyle, which
 * cannot be had here: the first and last order styles that TradeModel starts with.
 */
package com.unionpay.mobile.android.views.order;

public class OrderStyle {
    public static int start = 0;
    public static int end = 0;
}
