/*
 * Stand-in for Google Play in-app billing, which cannot be had here. It answers every purchase
 * unpaid: nothing is owned unless a test's own call adds it with addOwnedPurchase.
 */
package com.elberex.plugin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class IabHelper {
	private static final String TAG = "IabHelper";
	private static final String[] RESPONSE_DESC = { "OK", "user canceled", "unknown error",
			"billing unavailable", "item unavailable", "developer error", "error",
			"item already owned", "item not owned" };
	private static final List<Purchase> sOwned = new ArrayList<Purchase>();
	private int mRequestCode = -1;

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase info);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inv);
	}

	public interface OnConsumeFinishedListener {
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	public IabHelper(Context context, String base64PublicKey) {
	}

	/** For a test's own call only: the user now owns this purchase. */
	public static void addOwnedPurchase(Purchase purchase) {
		sOwned.add(purchase);
	}

	public void startSetup(OnIabSetupFinishedListener listener) {
		listener.onIabSetupFinished(new IabResult(0, "Setup successful."));
	}

	public void launchPurchaseFlow(Activity act, String sku, int requestCode,
			OnIabPurchaseFinishedListener listener, String extraData) {
		Log.i(TAG, "purchase flow for " + sku + ", payload " + extraData);
		mRequestCode = requestCode;
		// Reports a cancel at once with no purchase. The Google Play sample helper instead starts
		// the purchase screen and answers through handleActivityResult.
		listener.onIabPurchaseFinished(new IabResult(1, "User canceled."), null);
	}

	/** Every operation here ends before it returns, so no asynchronous one is left to end. */
	public void flagEndAsync() {
	}

	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		return requestCode == mRequestCode;
	}

	public int getResponseCodeFromIntent(Intent i) {
		Object o = i.getExtras() == null ? null : i.getExtras().get("RESPONSE_CODE");
		return o == null ? 0 : ((Number) o).intValue();
	}

	public static String getResponseDesc(int code) {
		return code >= 0 && code < RESPONSE_DESC.length ? RESPONSE_DESC[code] : "response " + code;
	}

	public void queryInventoryAsync(QueryInventoryFinishedListener listener) {
		Inventory inv = new Inventory();
		for (Purchase p : sOwned) {
			inv.addPurchase(p);
		}
		listener.onQueryInventoryFinished(new IabResult(0, "Inventory refresh successful."), inv);
	}

	public void consumeAsync(Purchase purchase, OnConsumeFinishedListener listener) {
		sOwned.removeIf(p -> p.getOriginalJson().equals(purchase.getOriginalJson()));
		listener.onConsumeFinished(purchase, new IabResult(0, "Successful consume of sku " + purchase.getSku()));
	}
}
