/*
 * Stand-in for the Facebook SDK (com.facebook.android), which cannot be had here: keeps the
 * context the SDK works in.
 */
package com.facebook.android;

import android.content.Context;

public class Util {
    static Context sContext;

    public static void SetContext(Context context) {
        sContext = context;
    }
}
