/*
 * Maps each sku to the Purchase that owns it. Adding a purchase whose sku is already present
 * replaces the earlier entry.
 */
package com.elvivik.paleochallenge.utils;

import java.util.HashMap;
import java.util.Map;

// The items the billing service says are owned, by sku
public class Inventory {
	Map<String, Purchase> purchases = new HashMap<String, Purchase>();

	void addPurchase(Purchase purchase) {
		purchases.put(purchase.getSku(), purchase);
	}

	// Returns null if the item is not owned
	public Purchase getPurchase(String sku) {
		return purchases.get(sku);
	}
}
