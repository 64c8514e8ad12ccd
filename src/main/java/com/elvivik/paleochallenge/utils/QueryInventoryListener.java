/*
 * Single callback that delivers the billing result together with the inventory of owned items.
 */
package com.elvivik.paleochallenge.utils;

// Called when BillingHelper.queryInventoryAsync has the owned items
public interface QueryInventoryListener {
	void onQueryInventoryFinished(BillingResult result, Inventory inventory);
}
