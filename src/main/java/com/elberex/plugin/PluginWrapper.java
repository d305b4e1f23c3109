package com.elberex.plugin;

import android.os.Handler;
import android.os.Looper;

public class PluginWrapper {
	/**
	 * Bound to the main looper whatever thread first loads the class.
	 */
	private static final Handler sMainHandler = new Handler(Looper.getMainLooper());

	/**
	 * Posts the task to the main thread, where dialogs, toasts and the SDK requests must start.
	 */
	public static void runOnMainThread(Runnable task) {
		// Always queued, even from the main thread; it never runs inline.
		sMainHandler.post(task);
	}
}
