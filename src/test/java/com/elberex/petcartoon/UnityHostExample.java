/*
 * Calls each plug-in in the order a game script would, printing what each one shows or sends
 * instead of asserting. It covers the More Games list, a notification, a Google Play order against
 * a local GameServer, a Facebook share, and a statistics event written to its log. The messages
 * the plug-ins logged under the "Unity" tag are printed last.
 */
package com.elberex.petcartoon;

import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.elberex.MoreGame.MoreGameActivity;
import com.elberex.MoreGame.MoreGameManager;
import com.elberex.plugin.IAPGooglePay;
import com.elberex.plugin.ShareFacebook;
import com.elberex.server.GameServer;
import com.fentenix.statistics.tracer.StatisticsTracer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowSystemClock;

import java.nio.file.Files;
import java.time.Duration;
import java.util.HashMap;

/** Does the game scripts' part: starts the game, then calls each plug-in as Unity would. */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {
    @Test
    public void playTheGame() throws Exception {
        Unity3DMainActivity game = Robolectric.setupActivity(Unity3DMainActivity.class);

        MoreGameManager moreGames = new MoreGameManager();
        moreGames.Init();
        moreGames.SetLanguageData("More Games", "Close", "Recommended", "This game", "Installed", "New",
                "Download", "Open", "Community", "Help", "Mail");
        // These entries carry no icon or picture, and only the language strings and names show on
        // screen.
        moreGames.AddRecommendData("com.pet.dino", "", "Pet Dino", "Raise a dinosaur", "http://dl.example/dino", "", "");
        moreGames.AddNormalData("com.pet.cat", "", "Pet Cat", "Raise a cat", "http://dl.example/cat", "", "");
        moreGames.Open();
        // Robolectric only records the intent that Open starts, so the screen is built from it
        // here.
        MoreGameActivity screen = Robolectric.buildActivity(MoreGameActivity.class,
                shadowOf(game).getNextStartedActivity()).setup().get();
        ListView list = screen.findViewById(MoreGameManager.GetResourceId(screen, "id", "MoreGame_List"));
        System.out.println("More Games screen: " + ((TextView) screen.findViewById(
                MoreGameManager.GetResourceId(screen, "id", "MoreGame_TitleLabel"))).getText());
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            TextView name = row.findViewById(MoreGameManager.GetResourceId(screen, "id", "MoreGame_NameLabel"));
            // Header rows have no name label, so they are printed in brackets using their own
            // text.
            System.out.println("  " + (name == null ? "[" + ((TextView) row).getText() + "]" : name.getText()));
        }

        new Notifier(game).notify("Pet Cartoon", "Your pet misses you");
        NotificationManager notifications = (NotificationManager) game.getSystemService(Context.NOTIFICATION_SERVICE);
        System.out.println("Notification: " + shadowOf(notifications).getAllNotifications().get(0).tickerText);

        // GameServer answers the verify URL from the cache folder and is stopped once the order
        // has been placed.
        GameServer server = new GameServer(game.getCacheDir());
        IAPGooglePay pay = new IAPGooglePay(game);
        HashMap<String, String> info = new HashMap<String, String>();
        info.put("GooglePayPublicKey", "BASE64KEY");
        info.put("GooglePayVerifyUrl", server.url("/verify"));
        pay.configDeveloperInfo(info);
        // Idling runs the setup that configDeveloperInfo posted to the main thread. The billing
        // test shows that paying before setup only reports "google setup failed".
        shadowOf(Looper.getMainLooper()).idle();
        HashMap<String, String> order = new HashMap<String, String>();
        order.put("productID", "bone_pack");
        order.put("orderID", "order-1");
        pay.payForProduct(order);
        server.stop();

        ShareFacebook facebook = new ShareFacebook(game);
        HashMap<String, String> share = new HashMap<String, String>();
        share.put("FacebookAppID", "1234");
        facebook.configDeveloperInfo(share);
        share.put("SharedText", "Come and play with my pet!");
        facebook.share(share);
        // Idles again so that anything the share posted to the main thread runs before moving on.
        shadowOf(Looper.getMainLooper()).idle();

        // Registers StatFs figures for the data folder, so the tracer's free-space check has a
        // partition to read.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 100000, 10000, 10000);
        // The context comes first, and null is passed for the three objects after it.
        StatisticsTracer.init(game, null, null, null);
        StatisticsTracer.trackEvent("game_start", "example", null);
        // Moving the clock past the 10-second flush interval lets the tracer write its buffer. The
        // loop then waits up to about two seconds (100 checks, 20 ms apart) for the file to fill.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(11));
        for (int i = 0; i < 100 && StatisticsTracer.getLogFile().length() == 0; i++) {
            Thread.sleep(20);
        }
        System.out.print("Statistics log: " + new String(Files.readAllBytes(StatisticsTracer.getLogFile().toPath())));

        for (ShadowLog.LogItem message : ShadowLog.getLogsForTag("Unity")) {
            System.out.println("Unity got " + message.msg);
        }
    }
}
