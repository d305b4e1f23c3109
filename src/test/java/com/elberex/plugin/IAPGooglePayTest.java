/*
 * Robolectric tests of the Google Play purchase flow. A local GameServer answers the verify URL
 * and records each verify request. Results are read from log lines: the "Unity" tag carries the
 * OnPayResult messages meant for the game, and the "IabHelper" tag carries the purchase flow with
 * its payload. Purchases come back through the activity's onActivityResult, and
 * IabHelper.addOwnedPurchase seeds what processMissedOrder finds.
 */
package com.elberex.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.elberex.petcartoon.Unity3DMainActivity;
import com.elberex.server.GameServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.HashMap;
import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class IAPGooglePayTest {
    /**
     * Every result message starts with this prefix, followed by a code (0 for success, 1 for
     * failure), a semicolon, the text and a closing parenthesis.
     */
    private static final String PAY_RESULT = "PurchaseManager.OnPayResult(com.elberex.plugin.IAPGooglePay;";
    private Unity3DMainActivity activity;
    private GameServer server;
    private IAPGooglePay iap;

    @Before
    public void startGame() throws Exception {
        activity = Robolectric.setupActivity(Unity3DMainActivity.class);
        server = new GameServer(activity.getCacheDir());
        iap = new IAPGooglePay(activity);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private void configure(String verifyUrl) {
        HashMap<String, String> info = new HashMap<String, String>();
        info.put("GooglePayPublicKey", "BASE64KEY");
        info.put("GooglePayVerifyUrl", verifyUrl);
        iap.configDeveloperInfo(info);
        // Setup is posted to the main looper, so the looper is idled before any payment.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static List<String> unityMessages() {
        return ShadowLog.getLogsForTag("Unity").stream().map(item -> item.msg).collect(Collectors.toList());
    }

    private static String lastUnityMessage() {
        List<String> messages = unityMessages();
        return messages.get(messages.size() - 1);
    }

    /**
     * Builds a purchase JSON around the given payload. Its productId is what Purchase.getSku
     * returns.
     */
    private static String purchaseData(String payload) throws Exception {
        return new JSONObject().put("orderId", "GPA.1").put("productId", "bone_pack")
                .put("developerPayload", payload).toString();
    }

    private void handBack(int resultCode, Intent data) {
        // Goes through Unity3DMainActivity.onActivityResult, so the routing by request code is
        // exercised too.
        shadowOf(activity).callOnActivityResult(IAPGooglePay.GOOGLEPAYREQUEST, resultCode, data);
    }

    @Test
    public void purchaseIsVerifiedByTheServerBeforeItCounts() throws Exception {
        HashMap<String, String> order = new HashMap<String, String>();
        order.put("gameID", "7");
        order.put("productID", "bone_pack");
        order.put("productPrice", "0.99");
        order.put("orderID", "order-42");
        iap.payForProduct(order);
        // Before configDeveloperInfo, paying fails at once with "google setup failed".
        assertEquals(PAY_RESULT + "1;google setup failed)", lastUnityMessage());

        configure(server.url("/verify"));
        iap.payForProduct(order);
        // Here the launch ends in "purchase fail", but the flow's last IabHelper line still
        // carries the payload it built.
        assertTrue(lastUnityMessage().startsWith(PAY_RESULT + "1;purchase fail: "));
        List<ShadowLog.LogItem> flows = ShadowLog.getLogsForTag("IabHelper");
        // replaceFirst drops everything up to and including ", payload ", which leaves the JSON
        // payload with the order id under OrderID and the product under GoodsID.
        String payload = flows.get(flows.size() - 1).msg.replaceFirst(".*, payload ", "");
        assertEquals("order-42", new JSONObject(payload).getString("OrderID"));
        assertEquals("bone_pack", new JSONObject(payload).getString("GoodsID"));

        String data = purchaseData(payload);
        // Mimics Google Play's result intent: response code 0, the purchase JSON and its
        // signature.
        Intent paid = new Intent().putExtra("RESPONSE_CODE", 0)
                .putExtra("INAPP_PURCHASE_DATA", data).putExtra("INAPP_DATA_SIGNATURE", "c2lnbmF0dXJl");
        handBack(Activity.RESULT_OK, paid);
        // The server rejects purchases at first. The recorded request holds the payload as JSON
        // under "content", the purchase JSON in web-safe Base64 under "purchase", and the
        // signature unchanged.
        assertTrue(unityMessages().contains(PAY_RESULT + "1;google pay verify faile)"));
        assertEquals(new JSONObject().put("content", new JSONObject(payload))
                .put("purchase", Base64.encodeGoogle(data.getBytes()))
                .put("signature", "c2lnbmF0dXJl").toString(), new JSONObject(server.verifyRequests.get(0)).toString());

        // Once the server accepts and the purchase is owned, the same result reports success.
        server.acceptPurchases();
        IabHelper.addOwnedPurchase(new Purchase("inapp", data, "c2lnbmF0dXJl"));
        handBack(Activity.RESULT_OK, paid);
        assertEquals(PAY_RESULT + "0;pay success!)", lastUnityMessage());
        // processMissedOrder sends nothing new. The count stays at the rejected request plus the
        // accepted one, because the verified purchase was consumed.
        iap.processMissedOrder();
        assertEquals("consumed, so no longer owned", 2, server.verifyRequests.size());

        // A cancel maps to IAB response -1005 and a null intent maps to -1002, and both are
        // reported as purchase fail.
        handBack(Activity.RESULT_CANCELED, new Intent());
        assertEquals(PAY_RESULT + "1;purchase fail: IabResult: User canceled. (response -1005))", lastUnityMessage());
        handBack(Activity.RESULT_OK, null);
        assertEquals(PAY_RESULT + "1;purchase fail: IabResult: Null data in IAB result (response -1002))", lastUnityMessage());
    }

    @Test
    public void missedOrdersAreVerifiedAndConsumed() throws Exception {
        // Without setup, processMissedOrder logs nothing for Unity.
        iap.processMissedOrder();
        assertTrue(unityMessages().isEmpty());

        GameServer down = new GameServer(activity.getCacheDir());
        down.stop();
        // With the verify URL pointing at a stopped server, the owned purchase ends in
        // "QueryInventory failed.".
        configure(down.url("/verify"));
        String data = purchaseData("{\"OrderID\":\"order-9\"}");
        IabHelper.addOwnedPurchase(new Purchase("inapp", data, "c2ln"));
        iap.processMissedOrder();
        assertEquals(PAY_RESULT + "1;QueryInventory failed.)", lastUnityMessage());

        // setVerifyURL switches to the live server without a second setup. The missed purchase is
        // then sent once, encoded in standard Base64 rather than the web-safe form used in the
        // paid flow.
        iap.setVerifyURL(server.url("/verify"));
        iap.processMissedOrder();
        assertEquals(1, server.verifyRequests.size());
        JSONObject sent = new JSONObject(server.verifyRequests.get(0));
        assertEquals("order-9", sent.getJSONObject("content").getString("OrderID"));
        assertEquals(Base64.encode(data.getBytes()), sent.getString("purchase"));
        // A second run sends nothing more, because the verified purchase was consumed.
        iap.processMissedOrder();
        assertEquals("consumed, so no longer owned", 1, server.verifyRequests.size());
    }
}
