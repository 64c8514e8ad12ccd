/*
 * Single callback that receives the consumed purchase together with its billing result.
 */
package com.elvivik.paleochallenge.utils;

// Called when BillingHelper.consumeAsync has consumed a purchase
public interface ConsumeListener {
	void onConsumeFinished(Purchase purchase, BillingResult result);
}
