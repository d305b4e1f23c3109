/*
 * Posts a status-bar notification with the app icon, a bundled sound and vibration, which reopens
 * Unity3DMainActivity when tapped. The constructor fetches the NotificationManager once, and
 * notify builds a fresh Notification on each call.
 */
package com.elberex.petcartoon;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.elberex.plugin.Utils;

public class Notifier
{
    private NotificationManager mNotificationManager;
    private Context mContext;

    public Notifier(Context ctx)
    {
        mContext = ctx;
        mNotificationManager = (NotificationManager) mContext
                .getSystemService(Context.NOTIFICATION_SERVICE);
    }

    public void notify(String title, String message)
    {
        Notification notification = new Notification();
        notification.icon = Utils.getResourceId(mContext,"drawable","app_icon");
        notification.sound = Uri.parse("android.resource://" + mContext.getPackageName()  + "/" + Utils.getResourceId(mContext,"raw","dog"));
        // Waits 0 ms, vibrates 100, pauses 200, then vibrates 300.
        notification.vibrate = new long[] { 0, 100, 200, 300 };
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        notification.when = System.currentTimeMillis();
        notification.tickerText = message;

        Intent intent = new Intent(mContext, Unity3DMainActivity.class);
        // SINGLE_TOP avoids starting a second copy when the activity is already on top.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // The app_name string id serves as the request code here and as the notification id below,
        // so each call reuses the same id: a new notification replaces the one shown, and
        // FLAG_UPDATE_CURRENT reuses the pending intent.
        PendingIntent pendingIntent = PendingIntent
                .getActivity(mContext, Utils.getResourceId(mContext,"string","app_name"),
                        intent, PendingIntent.FLAG_UPDATE_CURRENT);

        notification.setLatestEventInfo(mContext, title, message, pendingIntent);

        mNotificationManager.notify(Utils.getResourceId(mContext,"string","app_name"), notification);
    }
}
