/*
 * Stand-in for the Unity engine's player activity (com.unity3d.player), which cannot be had here:
 * it only makes itself UnityPlayer.currentActivity, as the engine does when the game starts.
 */
package com.unity3d.player;

import android.app.Activity;
import android.os.Bundle;

public class UnityPlayerActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UnityPlayer.currentActivity = this;
    }
}
