/*
 * Keeps Google Play's purchase JSON and signature exactly as given, and reads the sku and
 * developer payload out of that JSON once, in the constructor.
 */
package com.elberex.plugin;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A purchase as Google Play reports it: the purchase JSON and its signature.
 */
public class Purchase {
	private final String mItemType;
	private final String mOriginalJson;
	private final String mSignature;
	private final String mSku;
	private final String mDeveloperPayload;

	public Purchase(String itemType, String json, String signature) throws JSONException {
		mItemType = itemType;
		mOriginalJson = json;
		mSignature = signature;
		// Malformed JSON throws JSONException here, so no Purchase is ever built from data that
		// does not parse.
		JSONObject o = new JSONObject(json);
		// optString gives an empty string rather than null when a field is absent, so both getters
		// return non-null values for parsed JSON.
		mSku = o.optString("productId");
		mDeveloperPayload = o.optString("developerPayload");
	}

	public String getSku() {
		return mSku;
	}

	public String getDeveloperPayload() {
		return mDeveloperPayload;
	}

	public String getSignature() {
		return mSignature;
	}

	public String getOriginalJson() {
		return mOriginalJson;
	}

	public String toString() {
		return "Purchase(type:" + mItemType + "): " + mOriginalJson;
	}
}
