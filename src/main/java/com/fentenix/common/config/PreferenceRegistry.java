package com.fentenix.common.config;

import android.content.Context;

import com.fentenix.common.AppEnv;
import com.fentenix.common.PreferenceObserver;

/**
 * The statistics preferences, such as the "upload_url" that logs are posted to.
 */
public final class PreferenceRegistry {
	public static final String PREFERENCES_NAME = "fentenix_statistics";

	public static void register(PreferenceObserver observer) {
		// AppEnv.init must run first. SharedPreferences holds listeners weakly, so the caller
		// keeps the observer referenced.
		AppEnv.getContext().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE)
				.registerOnSharedPreferenceChangeListener(observer);
	}
}
