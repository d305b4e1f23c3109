/*
 * Exercises the Utils helpers on a Robolectric activity. They cover package lookup, background
 * detection from the running process list, resource ids looked up by name, and copying text to the
 * clipboard.
 */
package com.elberex.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.elberex.petcartoon.Unity3DMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {
    @Test
    public void pluginUtilities() {
        Unity3DMainActivity activity = Robolectric.setupActivity(Unity3DMainActivity.class);
        // Null, empty and unknown package names all report not installed. Only a package added to
        // the shadow package manager reports installed.
        assertFalse(Utils.checkAppInstalled(activity, null));
        assertFalse(Utils.checkAppInstalled(activity, ""));
        assertFalse(Utils.checkAppInstalled(activity, "com.example.unknown"));
        PackageInfo other = new PackageInfo();
        other.packageName = "com.example.other";
        shadowOf(activity.getPackageManager()).installPackage(other);
        assertTrue(Utils.checkAppInstalled(activity, "com.example.other"));

        // The process list holds only this app's own process. Its importance decides the answer:
        // BACKGROUND gives true, FOREGROUND false.
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo();
        process.processName = activity.getPackageName();
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND;
        ActivityManager am = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(am).setProcesses(Collections.singletonList(process));
        assertTrue(Utils.isAppOnBackground(activity));
        // The change is made on the same object handed to setProcesses, so the next call sees it
        // without setting the list again.
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        assertFalse(Utils.isAppOnBackground(activity));

        // getResourceId agrees with Resources.getIdentifier in the app's package, and gives 0 for
        // a name with no resource.
        assertEquals(activity.getResources().getIdentifier("app_name", "string", activity.getPackageName()),
                Utils.getResourceId(activity, "string", "app_name"));
        assertEquals(0, Utils.getResourceId(activity, "string", "no_such_string"));

        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        Utils.copy(activity, "PET-CODE-1");
        // The looper is idled before reading, so a copy posted to the main thread has taken place.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("PET-CODE-1", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }
}
