/*
 * Parses the purchase JSON and keeps only its productId as the sku. A missing productId gives an
 * empty sku, and malformed JSON throws JSONException.
 */
package com.elvivik.paleochallenge.utils;

import org.json.JSONException;
import org.json.JSONObject;

// An owned item, read from the purchase data (JSON) the billing service gives
public class Purchase {
	String sku;

	Purchase(String jsonPurchaseInfo) throws JSONException {
		sku = new JSONObject(jsonPurchaseInfo).optString("productId");
	}

	public String getSku() {
		return sku;
	}
}
