/*
 * Stand-in for the Unity engine (com.unity3d.player), which cannot be had here: it keeps the
 * activity the plug-ins use and logs, under the tag "Unity", each message the game would receive.
 */
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer {
    public static Activity currentActivity;

    /**
     * This only logs, whereas Unity delivers the message to the named object's method.
     */
    public static void UnitySendMessage(String gameObject, String method, String message) {
        Log.i("Unity", gameObject + "." + method + "(" + message + ")");
    }
}
