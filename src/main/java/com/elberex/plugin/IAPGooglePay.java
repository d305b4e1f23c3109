/*
 * Runs Google Play in-app purchases for the game and reports each outcome through
 * IAPWrapper.onPayResult. configDeveloperInfo must be called first: it builds the IabHelper and
 * starts setup on the main thread. payForProduct and processMissedOrder only proceed once that
 * setup has succeeded. payForProduct packs the order into a JSON payload and launches the purchase
 * flow. The host activity must then pass its result to handleActivityResult, which parses the
 * purchase, posts it to the verify URL and hands an IabResult to mPurchaseFinishedListener. The
 * activity, adapter, debug flag and verify URL are static, so the latest instance and
 * configuration are shared by every caller.
 */
package com.elberex.plugin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class IAPGooglePay implements InterfaceIAP
{
	  /**
	   * Request code passed to launchPurchaseFlow, so the purchase activity's result comes back to
	   * the host activity with this code.
	   */
	  public static final int GOOGLEPAYREQUEST = 120201;
	  /**
	   * Static, so each new instance replaces the activity used by all instances; the constructor
	   * casts, so the Context given must be an Activity.
	   */
	  private static Activity mContext = null;
	  private static boolean mDebugLog = false;
	  private static String LOG_TAG = "IAPGooglePay";
	  /**
	   * Set by the constructor to the newest instance; payResult reports on behalf of this one,
	   * whichever instance triggered it.
	   */
	  public static IAPGooglePay mAdapter = null;
	  /**
	   * Endpoint that both new purchases and missed orders are posted to; holds whichever of
	   * configDeveloperInfo or setVerifyURL ran last.
	   */
	  public static String mGooglePayVerifyUrl = null;

	  /**
	   * Null until configDeveloperInfo runs, and handleActivityResult and processMissedOrder
	   * dereference it, so configuration must come first.
	   */
	  private IabHelper mHelper = null;
	  private String mSignatureBase64 = null;
	  /**
	   * Order from the last payForProduct; verifyPurchaseByServer sends it as the message content,
	   * so a purchase result must follow the payForProduct that built it.
	   */
	  private JSONObject mOrderJson = null;
	  private String mPurchaseData = null;
	  private String mDataSignature = null;
	  /**
	   * String form of mOrderJson, sent to Google as developer payload and later compared with the
	   * payload on the returned purchase.
	   */
	  private String mPayload = null;
	  /**
	   * Set only from the setup callback on success; it stays false while setup is pending or
	   * after it fails, so early payForProduct calls fail at once.
	   */
	  private boolean mGooglePlaySetupDone = false;

	  public IAPGooglePay(Context context)
	  {
	    mContext = ((Activity)context);
	    mAdapter = this;
	  }

	  public static IAPGooglePay getInstance() {
	    return mAdapter;
	  }

	  protected static void LogD(String msg) {
	    // Debug output appears only after setDebugMode(true); the LogE variants always print.
	    if (mDebugLog)
	      Log.d(LOG_TAG, msg);
	  }

	  protected static void LogE(String msg) {
	    Log.e(LOG_TAG, "In-app billing error: " + msg);
	  }

	  protected static void LogE(String msg, Exception e) {
	    Log.e(LOG_TAG, msg);
	    e.printStackTrace();
	  }

	  public void configDeveloperInfo(HashMap<String, String> cpInfo)
	  {
	    LogD("init google pay DeveloperInfo invoked" + cpInfo.toString());
	    try {
	      // Keys are case-sensitive, and a missing key yields null.
	      this.mSignatureBase64 = cpInfo.get("GooglePayPublicKey");
	      mGooglePayVerifyUrl = cpInfo.get("GooglePayVerifyUrl");
	      this.mHelper = new IabHelper(mContext, this.mSignatureBase64);

	      // Setup runs on the main thread and finishes later, so mGooglePlaySetupDone is still
	      // false right after this method returns.
	      PluginWrapper.runOnMainThread(new Runnable()
	      {
	        public void run() {
	          IAPGooglePay.this.mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener()
	          {
	            public void onIabSetupFinished(IabResult result)
	            {
	              IAPGooglePay.LogD("Setup finished.");

	              if (!result.isSuccess())
	              {
	                IAPGooglePay.LogE("Problem setting up in-app billing: " + result);
	              }
	              else
	              {
	                IAPGooglePay.this.mGooglePlaySetupDone = true;
	              }
	            }
	          });
	        }
	      });
	    }
	    catch (Exception e) {
	      LogE("Developer info is wrong!", e);
	    }
	  }

	  public void setVerifyURL(String url)
	  {
	    mGooglePayVerifyUrl = url;
	  }

	  public void processMissedOrder()
	  {
	    // Missed orders are found through an inventory query; mGotInventoryListener posts each
	    // owned purchase to the server and consumes it.
	    if (this.mGooglePlaySetupDone)
	      this.mHelper.queryInventoryAsync(this.mGotInventoryListener);
	    else
	      Log.d(LOG_TAG, "google play not setup success, so process missed order failed!");
	  }

	  public void payForProduct(HashMap<String, String> info)
	  {
	    LogD("payForProduct invoked " + info.toString());
	    // Fails fast instead of launching a flow the helper has not been set up for.
	    if (!this.mGooglePlaySetupDone) {
	      payResult(IAPWrapper.PAYRESULT_FAIL, "google setup failed");
	      return;
	    }
	    try {
	      // A fresh object each call replaces the previous order, so only the latest order can be
	      // verified.
	      this.mOrderJson = new JSONObject();
	      this.mOrderJson.put("GameID", info.get("gameID"));
	      this.mOrderJson.put("ZoneID", info.get("zoneID"));
	      this.mOrderJson.put("GameAccount", info.get("gameAccount"));
	      this.mOrderJson.put("GameUserID", info.get("gameUserID"));
	      this.mOrderJson.put("GoodsID", info.get("productID"));
	      this.mOrderJson.put("BuyerIdForFinance", "");
	      // Each purchase is for one unit; TotalFee is the caller's productPrice string as given.
	      this.mOrderJson.put("BuyNum", "1");
	      this.mOrderJson.put("TotalFee", info.get("productPrice"));
	      this.mOrderJson.put("OrderID", info.get("orderID"));
	      // The payload string is kept so verifyDeveloperPayload can compare the returned purchase
	      // against it.
	      this.mPayload = this.mOrderJson.toString();

	      this.mHelper.launchPurchaseFlow(mContext, info.get("productID"), GOOGLEPAYREQUEST, this.mPurchaseFinishedListener, this.mPayload);
	    } catch (IllegalStateException e) {
	      LogD("Please retry in a few seconds.");
	      // Per the log text, this case is treated as retryable: the helper is told its async
	      // operation ended before the failure is reported.
	      this.mHelper.flagEndAsync();
	      payResult(IAPWrapper.PAYRESULT_FAIL, "pay asyn state error");
	    } catch (Exception e) {
	      LogE("pay for product failed.", e);
	      payResult(IAPWrapper.PAYRESULT_FAIL, "pay for product failed");
	    }
	  }

	  public void setDebugMode(boolean debug)
	  {
	    mDebugLog = debug;
	  }

	  public String getSDKVersion() {
	    return null;
	  }

	  public String getPluginVersion() {
	    return null;
	  }

	  /**
	   * The host activity must call this from onActivityResult. The helper sees the result first,
	   * then this method reads the same intent itself and reports through
	   * mPurchaseFinishedListener.
	   */
	  public void handleActivityResult(int requestCode, int resultCode, Intent data)
	  {
	    Log.d(LOG_TAG, "handleActivityResult");
	    this.mHelper.handleActivityResult(requestCode, resultCode, data);
	    // Null data is reported as code -1002 before any extra is read.
	    if (data == null) {
	      Log.e(LOG_TAG, "Null data in IAB activity result.");
	      IabResult result = new IabResult(-1002, "Null data in IAB result");
	      if (this.mPurchaseFinishedListener != null)
	        this.mPurchaseFinishedListener.onIabPurchaseFinished(result, null);
	      return;
	    }
	    int responseCode = this.mHelper.getResponseCodeFromIntent(data);
	    // Stored in fields because verifyPurchaseByServer reads the purchase JSON and signature
	    // from there.
	    this.mPurchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
	    this.mDataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");
	    // Success needs both RESULT_OK from the activity and billing response 0; RESULT_OK with
	    // any other response falls to the next branch.
	    if ((resultCode == Activity.RESULT_OK) && (responseCode == 0)) {
	      Log.d(LOG_TAG, "Successful resultcode from purchase activity.");
	      Log.d(LOG_TAG, "Purchase data: " + this.mPurchaseData);
	      Log.d(LOG_TAG, "Data signature: " + this.mDataSignature);
	      Log.d(LOG_TAG, "Extras: " + data.getExtras());
	      // Code -1008 is reported when either string is missing.
	      if ((this.mPurchaseData == null) || (this.mDataSignature == null)) {
	        Log.e(LOG_TAG, "BUG: either purchaseData or dataSignature is null.");
	        Log.d(LOG_TAG, "Extras: " + data.getExtras().toString());
	        IabResult result = new IabResult(-1008, "IAB returned null purchaseData or dataSignature");
	        if (this.mPurchaseFinishedListener != null) {
	          this.mPurchaseFinishedListener.onIabPurchaseFinished(result, null);
	        }
	        return;
	      }
	      Purchase purchase = null;
	      try {
	        purchase = new Purchase("inapp", this.mPurchaseData, this.mDataSignature);
	        String sku = purchase.getSku();
	        // Server verification sends a pay result and starts consumption itself before
	        // returning here.
	        boolean result = verifyPurchaseByServer(purchase);
	        if (!result)
	        {
	          Log.e(LOG_TAG, "Purchase signature verification FAILED for sku " + sku);
	          IabResult result1 = new IabResult(-1003, "Signature verification failed for sku " + sku);
	          if (this.mPurchaseFinishedListener != null) {
	            this.mPurchaseFinishedListener.onIabPurchaseFinished(result1, null);
	          }
	          return;
	        }
	        Log.d(LOG_TAG, "Purchase signature successfully verified.");
	      } catch (JSONException e) {
	        Log.e(LOG_TAG, "Failed to parse purchase data.");
	        e.printStackTrace();
	        IabResult result = new IabResult(-1002, "Failed to parse purchase data.");
	        if (this.mPurchaseFinishedListener != null) {
	          this.mPurchaseFinishedListener.onIabPurchaseFinished(result, null);
	        }
	        return;
	      }

	      if (this.mPurchaseFinishedListener != null)
	        this.mPurchaseFinishedListener.onIabPurchaseFinished(new IabResult(0, "Success"), purchase);
	    }
	    else if (resultCode == Activity.RESULT_OK)
	    {
	      // The billing responseCode is passed through unchanged so the listener's failure message
	      // carries it.
	      Log.d(LOG_TAG, "Result code was OK but in-app billing response was not OK: " + IabHelper.getResponseDesc(responseCode));
	      if (this.mPurchaseFinishedListener != null) {
	        IabResult result = new IabResult(responseCode, "Problem purchashing item.");
	        this.mPurchaseFinishedListener.onIabPurchaseFinished(result, null);
	      }
	    } else if (resultCode == Activity.RESULT_CANCELED)
	    {
	      // Cancellation maps to -1005; any other activity result code maps to -1006 below.
	      Log.d(LOG_TAG, "Purchase canceled - Response: " + IabHelper.getResponseDesc(responseCode));
	      IabResult result = new IabResult(-1005, "User canceled.");
	      if (this.mPurchaseFinishedListener != null)
	        this.mPurchaseFinishedListener.onIabPurchaseFinished(result, null);
	    }
	    else {
	      Log.e(LOG_TAG, "Purchase failed. Result code: " + Integer.toString(resultCode) + ". Response: " + IabHelper.getResponseDesc(responseCode));
	      IabResult result = new IabResult(-1006, "Unknown purchase response.");
	      if (this.mPurchaseFinishedListener != null)
	        this.mPurchaseFinishedListener.onIabPurchaseFinished(result, null);
	    }
	  }

	  /**
	   * Receives every outcome from handleActivityResult. Failures are reported as PAYRESULT_FAIL
	   * with the result text. On success, the only further step is the developer payload check,
	   * because success was already reported during server verification.
	   */
	  IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener()
	  {
	    public void onIabPurchaseFinished(IabResult result, Purchase info)
	    {
	      IAPGooglePay.LogD("Purchase finished: " + result + ", purchase :" + info);

	      if (result.isFailure())
	      {
	        IAPGooglePay.LogE("Error purchasing: " + result);
	        IAPGooglePay.payResult(IAPWrapper.PAYRESULT_FAIL, "purchase fail: " + result);

	        return;
	      }
	      // A payload mismatch is reported as a failure even though server verification has
	      // already reported success.
	      if (!IAPGooglePay.this.verifyDeveloperPayload(info)) {
	        IAPGooglePay.LogE("Error purchasing. Authenticity verification failed.");
	        IAPGooglePay.payResult(IAPWrapper.PAYRESULT_FAIL, "Authenticity verification failed.");

	        return;
	      }
	    }
	  };
	  /**
	   * Handles the inventory query started by processMissedOrder, posting each owned purchase to
	   * mGooglePayVerifyUrl.
	   */
	  private IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener()
	  {
	    public void onQueryInventoryFinished(IabResult result, Inventory inv)
	    {
	      IAPGooglePay.LogD("Query inventory finished.");

	      if (result.isFailure())
	      {
	        IAPGooglePay.LogE("Failed to query inventory: " + result);
	        return;
	      }

	      // Owned SKUs and purchases are read as parallel lists: the count comes from the SKU list
	      // and indexes the purchase list.
	      List<String> skuList = inv.getAllOwnedSkus();
	      List<Purchase> purchaseList = inv.getAllPurchases();
	      int purchaseCount = skuList.size();
	      if (purchaseCount != 0) {
	        for (int i = 0; i < purchaseCount; i++) {
	          Purchase pur = purchaseList.get(i);
	          String payload = pur.getDeveloperPayload();
	          String signature = pur.getSignature();
	          byte[] dataByte = pur.getOriginalJson().getBytes();
	          String dataStr = Base64.encode(dataByte);
	          // The message has the same shape as in verifyPurchaseByServer, but content is the
	          // purchase's stored payload and the JSON is encoded with Base64.encode rather than
	          // encodeGoogle.
	          String messageToServer = "{\"content\":" + payload + "," + "\"purchase\":" + "\"" + dataStr + "\"," + "\"signature\":" + "\"" + signature + "\"" + "}";
	          IAPGooglePay.LogD("Inventory : " + messageToServer);
	          try {
	            JSONObject results = IAPGooglePay.this.httpToServer(messageToServer, IAPGooglePay.mGooglePayVerifyUrl);
	            // The purchase is consumed whatever Result the server returns. An exception,
	            // including a null reply from httpToServer, skips consumption and reports
	            // PAYRESULT_FAIL for that purchase, then the loop goes on.
	            if (results.getString("Result").equalsIgnoreCase("1"))
	              IAPGooglePay.this.mHelper.consumeAsync(pur, IAPGooglePay.this.mConsumeFinishedListener);
	            else {
	              IAPGooglePay.this.mHelper.consumeAsync(pur, IAPGooglePay.this.mConsumeFinishedListener);
	            }
	          }
	          catch (Exception e) {
	            IAPGooglePay.payResult(IAPWrapper.PAYRESULT_FAIL, "QueryInventory failed.");
	            e.printStackTrace();
	          }
	        }
	      }
	    }
	  };
	  /**
	   * Only logs the consumption outcome; no pay result is sent from here.
	   */
	  IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener()
	  {
	    public void onConsumeFinished(Purchase purchase, IabResult result)
	    {
	      IAPGooglePay.LogD("Consumption finished. Purchase: " + purchase + ", result: " + result);

	      if (result.isSuccess())
	      {
	        IAPGooglePay.LogD("Consumption successful. Provisioning.");
	      }
	      else
	      {
	        IAPGooglePay.LogE("Error while consuming: " + result);
	      }

	      IAPGooglePay.LogD("End consumption flow.");
	    }
	  };

	  /**
	   * Always attributes the result to mAdapter, the most recently constructed instance.
	   */
	  private static void payResult(int ret, String msg)
	  {
	    IAPWrapper.onPayResult(mAdapter, ret, msg);
	    LogD("google pay : " + ret + ",msg : " + msg);
	  }

	  /**
	   * Posts the message as a UTF-8 body and parses the URL-decoded reply as JSON; any failure is
	   * printed and null is returned.
	   */
	  private JSONObject httpToServer(String messageToServer, String url) {
	    JSONObject object = null;
	    LogD("Json : " + messageToServer + ", URL : " + url);
	    try {
	      HttpPost request = new HttpPost(url);
	      StringEntity se = new StringEntity(messageToServer, "UTF-8");
	      request.setEntity(se);
	      DefaultHttpClient httpClient = new DefaultHttpClient();

	      HttpResponse httpResponse = httpClient.execute(request);
	      String ret_src = EntityUtils.toString(httpResponse.getEntity());
	      // URLDecoder also turns '+' into a space, so a plus sign in the reply has to arrive as
	      // %2B.
	      String JSON = URLDecoder.decode(ret_src);
	      object = new JSONObject(JSON);
	    } catch (Exception e) {
	      e.printStackTrace(System.out);
	    }
	    return object;
	  }

	  /**
	   * Returns true only when the reply's Result equals "1", ignoring case; a failed request
	   * leaves false. When a reply arrives, the pay result is reported and the purchase consumed
	   * here, before the listener runs.
	   */
	  private boolean verifyPurchaseByServer(Purchase purchase)
	  {
	    JSONObject results = null;
	    boolean checkResult = false;
	    try {
	      LogD("orderJson is " + this.mOrderJson.toString());
	      byte[] purchaseByte = this.mPurchaseData.getBytes();
	      String purchaseJson = Base64.encodeGoogle(purchaseByte);
	      // With order {"GameID":"7"} and signature S the body is
	      // {"content":{"GameID":"7"},"purchase":"<Base64 of purchase JSON>","signature":"S"}.
	      String messageToServer = "{\"content\":" + this.mOrderJson.toString() + "," + "\"purchase\":" + "\"" + purchaseJson + "\"," + "\"signature\":" + "\"" + this.mDataSignature + "\"" + "}";

	      results = httpToServer(messageToServer, mGooglePayVerifyUrl);
	      if (results.getString("Result").equalsIgnoreCase("1")) {
	        checkResult = true;
	        payResult(IAPWrapper.PAYRESULT_SUCCESS, "pay success!");
	        this.mHelper.consumeAsync(purchase, this.mConsumeFinishedListener);
	      } else {
	        checkResult = false;
	        payResult(IAPWrapper.PAYRESULT_FAIL, "google pay verify faile");
	        this.mHelper.consumeAsync(purchase, this.mConsumeFinishedListener);
	      }
	    }
	    catch (Exception e) {
	      e.printStackTrace(System.out);
	    }
	    return checkResult;
	  }

	  /**
	   * Case-insensitive match against the payload of the last payForProduct; a purchase with a
	   * null payload gives false.
	   */
	  boolean verifyDeveloperPayload(Purchase p)
	  {
	    String payload = p.getDeveloperPayload();
	    return this.mPayload.equalsIgnoreCase(payload);
	  }
}
