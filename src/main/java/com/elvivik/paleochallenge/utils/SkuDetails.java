/*
 * Parses one product's JSON description and keeps the raw text for toString. optString gives ""
 * for any missing field, and malformed JSON makes the constructor throw JSONException.
 */
package com.elvivik.paleochallenge.utils;

import org.json.JSONException;
import org.json.JSONObject;

public class SkuDetails {
	String itemType;
	String productId;
	String type;
	String price;
	String title;
	String description;
	String json;

	public SkuDetails(String itemType, String jsonSkuDetails)
			throws JSONException {
		this.itemType = itemType;
		this.json = jsonSkuDetails;
		JSONObject o = new JSONObject(this.json);
		productId = o.optString("productId");
		type = o.optString("type");
		price = o.optString("price");
		title = o.optString("title");
		description = o.optString("description");
	}

	public String getProductId() {
		return productId;
	}

	@Override
	public String toString() {
		return "SkuDetails:" + json;
	}
}
