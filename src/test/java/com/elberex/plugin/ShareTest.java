/*
 * Drives ShareFacebook, ShareWeiXin and ShareWeibo through InterfaceShare.share with a map of
 * SharedText and SharedImagePath. The main looper is then idled and the outcome is read from the
 * newest log line of a tag. Each plugin reports on the "Unity" tag as
 * ShareManager.OnShareResult(class;code;message). Every test starts a new Unity3DMainActivity with
 * a 300x200 PNG in its cache dir and no active Session. The static Session state a test changes is
 * put back after it.
 */
package com.elberex.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.elberex.petcartoon.Unity3DMainActivity;
import com.facebook.Session;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ShareTest {
    private Unity3DMainActivity activity;
    private String image;

    @Before
    public void startGame() throws Exception {
        activity = Robolectric.setupActivity(Unity3DMainActivity.class);
        // The image is written into this activity's cache dir, so each test gets its own copy.
        image = new File(activity.getCacheDir(), "pet.png").getPath();
        try (FileOutputStream out = new FileOutputStream(image)) {
            // A blank 300x200 ARGB bitmap saved as PNG. PNG ignores the quality value of 100.
            Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Any Session left active by an earlier test is dropped, so each test starts logged out.
        Session.setActiveSession(null);
    }

    @After
    public void forgetFriends() {
        // Session's static fields outlive a test. Publish permission is granted again, and the
        // friends array is emptied from the front until its length is 0.
        Session.grantsPublishPermissions = true;
        while (Session.ACCOUNT_FRIENDS.length() > 0) {
            Session.ACCOUNT_FRIENDS.remove(0);
        }
    }

    /**
     * Pairs up alternating keys and values. An odd count would make the last key read past the end
     * of the array.
     */
    private static HashMap<String, String> map(String... keysAndValues) {
        HashMap<String, String> map = new HashMap<String, String>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    /**
     * Idling the main looper lets anything the plugin posted to the main thread run before the
     * test reads the logs.
     */
    private static void share(InterfaceShare plugin, String text, String imagePath) {
        plugin.share(map("SharedText", text, "SharedImagePath", imagePath));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Message of the newest entry for the tag, or null when the tag has none.
     */
    private static String last(String tag) {
        List<ShadowLog.LogItem> items = ShadowLog.getLogsForTag(tag);
        return items.isEmpty() ? null : items.get(items.size() - 1).msg;
    }

    /**
     * For example, result(ShareWeibo.class, "1;Network error!") gives
     * ShareManager.OnShareResult(com.elberex.plugin.ShareWeibo;1;Network error!).
     */
    private static String result(Class<?> plugin, String codeAndMessage) {
        return "ShareManager.OnShareResult(" + plugin.getName() + ";" + codeAndMessage + ")";
    }

    /** Sets the active network and returns the one before. */
    private NetworkInfo setNetwork(NetworkInfo network) {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo before = cm.getActiveNetworkInfo();
        // Passing null makes the device look offline. Callers put back the returned value so later
        // shares see a network again.
        shadowOf(cm).setActiveNetworkInfo(network);
        return before;
    }

    @Test
    public void facebookUploadsImagesAndInvitesFriendsWithoutTheApp() throws Exception {
        ShareFacebook facebook = new ShareFacebook(activity);
        facebook.configDeveloperInfo(map("FacebookAppID", "1234"));
        // An upload reports code 0, and the FacebookRequest log carries the shared text as
        // message.
        share(facebook, "Look at my pet", image);
        assertEquals(result(ShareFacebook.class, "0;upload success."), last("Unity"));
        assertTrue(last("FacebookRequest").contains("message=Look at my pet"));
        // A path with no file behind it reports code 1, "image does not exist".
        share(facebook, "Gone", image + ".missing");
        assertEquals(result(ShareFacebook.class, "1;image does not exist"), last("Unity"));

        // An empty image path turns the share into a friend invite. With no friends it reports
        // code 4, and with only friends marked installed it reports code 5. Once a friend without
        // installed is added it reports code 6, and the dialog suggests that friend, id 12.
        share(facebook, "Play with me", "");
        assertEquals(result(ShareFacebook.class, "4;user dont have friends"), last("Unity"));
        Session.ACCOUNT_FRIENDS.put(new JSONObject().put("id", "11").put("installed", true));
        share(facebook, "Play with me", "");
        assertEquals(result(ShareFacebook.class, "5;user don't have uninstall app friends."), last("Unity"));
        Session.ACCOUNT_FRIENDS.put(new JSONObject().put("id", "12"));
        share(facebook, "Play with me", "");
        assertEquals(result(ShareFacebook.class, "6;invite friends success"), last("Unity"));
        assertTrue(last("WebDialog").contains("suggestions=12"));

        // After logout, a cancelled reauthorisation result and withheld publish permission make an
        // image share end in code 2.
        facebook.logout();
        assertNull(Session.getActiveSession());
        ShareFacebook.handleActivity(ShareFacebook.REAUTH_ACTIVITY_CODE, Activity.RESULT_CANCELED, null);
        Session.grantsPublishPermissions = false;
        share(facebook, "Look at my pet", image);
        assertEquals(result(ShareFacebook.class, "2;publish permission not granted"), last("Unity"));

        // With no FacebookAppID configured, login fails with code 1. The active Session is
        // replaced by a new one that is not opened.
        ShareFacebook noAppId = new ShareFacebook(activity);
        noAppId.configDeveloperInfo(map());
        Session failed = Session.getActiveSession();
        share(noAppId, "Play with me", "");
        assertEquals(result(ShareFacebook.class, "1;login failed"), last("Unity"));
        assertNotSame(failed, Session.getActiveSession());
        assertFalse(Session.getActiveSession().isOpened());
    }

    @Test
    public void weChatGetsTextsForChatsAndImagesForTheTimeline() {
        ShareWeiXin weChat = new ShareWeiXin(activity);
        weChat.configDeveloperInfo(map("WeiXinAppID", "wx-id"));
        // Offline, the share stops with code 1, "network error".
        NetworkInfo network = setNetwork(null);
        share(weChat, "Hi", "");
        assertEquals(result(ShareWeiXin.class, "1;network error"), last("Unity"));
        setNetwork(network);

        // Online but with no WeiXin package installed, the share shows the weixin_is_not_installed
        // toast and reports code 1.
        share(weChat, "Hi", "");
        assertEquals(activity.getString(Utils.getResourceId(activity, "string", "weixin_is_not_installed")),
                ShadowToast.getTextOfLatestToast());
        assertEquals(result(ShareWeiXin.class, "1;weixin app is not installed."), last("Unity"));

        PackageInfo weChatApp = new PackageInfo();
        weChatApp.packageName = "com.tencent.mm";
        // Once the package is installed, text goes to scene 0 tagged INVITE and an image goes to
        // scene 1 tagged SHARE with a 100x100 thumbnail. The \d+ matches a per-send number the
        // test does not pin down.
        shadowOf(activity.getPackageManager()).installPackage(weChatApp);
        share(weChat, "Hi", "");
        assertTrue(last("WXAPI"), last("WXAPI").matches("send to scene 0 \\(\\d+;INVITE\\): text \"Hi\""));
        share(weChat, "", image);
        assertTrue(last("WXAPI"), last("WXAPI").matches(
                "send to scene 1 \\(\\d+;SHARE\\): image " + image + ", thumbnail 100x100"));
        // A missing image file reports code 1 instead of sending.
        share(weChat, "", image + ".missing");
        assertEquals(result(ShareWeiXin.class, "1;share failed. image file does not exists."), last("Unity"));
    }

    @Test
    public void weiboSignsInOnceAndSendsTextAndImageTogether() {
        ShareWeibo weibo = new ShareWeibo(activity);
        NetworkInfo network = setNetwork(null);
        // This share runs before configDeveloperInfo yet reports the network error, so the network
        // is checked before setup.
        share(weibo, "Hi", "");
        assertEquals(result(ShareWeibo.class, "1;Network error!"), last("Unity"));
        setNetwork(network);
        share(weibo, "Hi", "");
        assertEquals(result(ShareWeibo.class, "1;Initialize failed!"), last("Unity"));

        // With app key and redirect URL set and no stored token, the first share signs in and
        // stores a token through AccessTokenKeeper. It then sends the text as INVITE with that
        // token.
        weibo.configDeveloperInfo(map("WeiboAppKey", "weibo-key", "WeiboRedirectUrl", "http://redirect.example/cb"));
        assertNull(AccessTokenKeeper.readAccessToken(activity));
        share(weibo, "Hi", "");
        assertTrue(ShadowLog.getLogsForTag("WeiboShareSDK").stream()
                .anyMatch(item -> item.msg.equals("signed in to app weibo-key")));
        String token = AccessTokenKeeper.readAccessToken(activity).getToken();
        assertTrue(last("WeiboShareSDK").matches("send \\d+;INVITE with token " + token + ": text \"Hi\""));
        // The image share adds exactly one WeiboShareSDK line, the send, so the stored token is
        // reused without a second sign-in. Text and image travel together as one SHARE whose byte
        // count is not zero.
        int signIns = ShadowLog.getLogsForTag("WeiboShareSDK").size();
        share(weibo, "Look", image);
        assertEquals("no second sign-in", signIns + 1, ShadowLog.getLogsForTag("WeiboShareSDK").size());
        assertTrue(last("WeiboShareSDK"), last("WeiboShareSDK").matches(
                "send \\d+;SHARE with token " + token + ": text \"Look\" and image of [1-9]\\d* bytes"));
    }
}
