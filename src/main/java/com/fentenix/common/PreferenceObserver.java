package com.fentenix.common;

import android.content.SharedPreferences;

/**
 * Observes the statistics preferences, once PreferenceRegistry has registered it.
 */
public interface PreferenceObserver extends SharedPreferences.OnSharedPreferenceChangeListener {
}
