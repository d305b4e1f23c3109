/*
 * Checks that two notify calls leave a single notification under the app_name resource id. That
 * notification shows the later text, the app icon and the raw "dog" sound, and its content intent
 * opens Unity3DMainActivity.
 */
package com.elberex.petcartoon;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class NotifierTest {
    @Test
    public void notifyPostsOneNotificationThatOpensTheGame() {
        Unity3DMainActivity activity = Robolectric.setupActivity(Unity3DMainActivity.class);
        new Notifier(activity).notify("Pet Cartoon", "Your pet is hungry");
        new Notifier(activity).notify("Pet Cartoon", "Your pet is bored");

        ShadowNotificationManager manager = shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE));
        // Only one remains because the second notify reuses the same id and replaces the first.
        assertEquals(1, manager.size());
        int appName = activity.getResources().getIdentifier("app_name", "string", activity.getPackageName());
        // The notification id is the app_name string's resource id, looked up at runtime.
        Notification n = manager.getNotification(appName);
        assertEquals("Your pet is bored", n.tickerText.toString());
        assertEquals(activity.getResources().getIdentifier("app_icon", "drawable", activity.getPackageName()), n.icon);
        // The sound is an android.resource URI built from the package name and the raw resource
        // id.
        assertEquals("android.resource://com.elberex.petcartoon/"
                + activity.getResources().getIdentifier("dog", "raw", activity.getPackageName()), n.sound.toString());
        Intent opened = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(Unity3DMainActivity.class.getName(), opened.getComponent().getClassName());
    }
}
