/*
 * Saves only the token string of a Weibo OAuth2 token in a private preferences file, and rebuilds
 * a token from that string alone when it is read back.
 */
package com.elberex.plugin;

import android.content.Context;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;

/**
 * Keeps the Weibo access token in SharedPreferences between shares.
 */
public class AccessTokenKeeper {
	private static final String PREFERENCES_NAME = "com_weibo_sdk_android";
	private static final String KEY_ACCESS_TOKEN = "access_token";

	public static void writeAccessToken(Context context, Oauth2AccessToken token) {
		// commit writes synchronously, so a read right after this call already sees the new token.
		// A later write replaces the earlier one under the same key.
		context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).edit()
				.putString(KEY_ACCESS_TOKEN, token.getToken()).commit();
	}

	/** Returns null when no token is kept. */
	public static Oauth2AccessToken readAccessToken(Context context) {
		String token = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE)
				.getString(KEY_ACCESS_TOKEN, null);
		return token == null ? null : new Oauth2AccessToken(token);
	}
}
