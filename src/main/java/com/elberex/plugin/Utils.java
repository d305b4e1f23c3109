/*
 * Static Android helpers that each take a Context. They check whether a package is installed, tell
 * whether this app's process is in the background, look up a resource id by name, and copy text to
 * the clipboard on the UI thread. No method keeps any state between calls.
 */
package com.elberex.plugin;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;
import android.util.Log;

import java.util.List;

public class Utils {
	private final static String TAG_LOG = "Elberex Plugin Utils";
	public static boolean checkAppInstalled(Context context, String pkgName){
	    // A null or empty name returns false before the package manager is queried.
	    if (pkgName == null || pkgName.isEmpty()) {
	      Log.w(TAG_LOG, "packageName is empty.");
	      return false;
	    }
	    PackageInfo packageInfo = null;
	    try {
	        packageInfo = context.getPackageManager().getPackageInfo(pkgName , 0);
	    } catch(PackageManager.NameNotFoundException e) {
	        e.printStackTrace();
	        packageInfo = null;
	    }
	    return packageInfo != null;
	}
	
	/**
	 * Finds the running process whose name equals this package name and reports true only for
	 * IMPORTANCE_BACKGROUND. Any other importance counts as foreground.
	 */
	public static boolean isAppOnBackground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(
                Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runningProcesses = am.getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo processInfo : runningProcesses) {
            if (processInfo.processName
                    .equals(context.getPackageName())) {
                boolean isInBackground = processInfo.importance == ActivityManager.RunningAppProcessInfo
                        .IMPORTANCE_BACKGROUND;
                String result = isInBackground ? "Background App:%s":"Foreground App:%s";
                Log.i("Elberex", String.format(result, processInfo.processName));
                return isInBackground;
            }
        }
        // 未找到本应用的进程
        return false;
    }
	
	 public static int getResourceId(Context context, String type, String name) {
	        Resources res = context.getResources();
	        // Resources.getIdentifier returns 0 when nothing matches, so callers must treat 0 as
	        // "not found".
	        return res.getIdentifier(name, type, context.getPackageName());
	    }
	 
	/**
	 * context must be an Activity, because of the cast, so that the clipboard write runs on its UI
	 * thread. The clip has a null label.
	 */
	public static void copy(final Context context, final String text) {
		final Activity activity = (Activity)context;
		activity.runOnUiThread(new Runnable() {
			@TargetApi(Build.VERSION_CODES.HONEYCOMB)
			@Override
			public void run() {
				ClipboardManager clipboard = (ClipboardManager)
						context.getSystemService(Context.CLIPBOARD_SERVICE); 
				ClipData clip = ClipData.newPlainText(null, text); 
				clipboard.setPrimaryClip(clip);
			}
		});
	}
}
