package com.fentenix.common;

import android.content.Context;

import java.io.File;

/**
 * The application environment the statistics module runs in; enabled once init has run.
 */
public final class AppEnv {
	private static volatile Context sContext;

	public static void init(Context context) {
		// The application context is kept, not the caller's, so no activity is held after it ends.
		sContext = context.getApplicationContext();
	}

	public static Context getContext() {
		return sContext;
	}

	public static boolean isEnabled() {
		return sContext != null;
	}

	/** The folder name of this app's logs: its package name. */
	public static String getLogDirName() {
		// Before init, this and getInternalDir throw NullPointerException; check isEnabled first.
		return sContext.getPackageName();
	}

	/** The app's own files folder. */
	public static File getInternalDir() {
		return sContext.getFilesDir();
	}
}
