/*
 * Stand-in for the Weibo SDK (com.sina.weibo.sdk.exception), which cannot be had here: an error of
 * the SDK.
 */
package com.sina.weibo.sdk.exception;

public class WeiboException extends RuntimeException {
}
