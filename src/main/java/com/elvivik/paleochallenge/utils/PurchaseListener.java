/*
 * Single callback that takes the result first and the purchase second, the reverse of
 * ConsumeListener.
 */
package com.elvivik.paleochallenge.utils;

// Called when a purchase flow started by BillingHelper.launchPurchaseFlow has ended
public interface PurchaseListener {
	void onPurchaseFinished(BillingResult result, Purchase purchase);
}
