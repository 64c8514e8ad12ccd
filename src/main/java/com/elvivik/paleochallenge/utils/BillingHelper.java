/*
 * Wraps the billing service behind listener callbacks. startSetup must run first, since it assigns
 * the service the other calls use, and dispose clears it again. Owned items and purchase results
 * both pass through readPurchase, which keeps only data whose signature passes SignatureVerifier
 * with publicKey. A purchase flow stores its request code and listener, and handleActivityResult
 * takes the matching result at most once, reporting success, an OK result with no valid purchase,
 * or cancellation.
 */
package com.elvivik.paleochallenge.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import org.json.JSONException;

import stubs.billing.PlayBillingStandIn;

/**
 * Talks to the billing service (stubs.billing.PlayBillingStandIn stands in for Google Play's).
 * Setup, inventory query and consume run at once and call their listener before returning; the
 * purchase flow waits for its result in handleActivityResult.
 */
public class BillingHelper {
	/**
	 * The key text handed to SignatureVerifier for every purchase check; this class never parses
	 * it itself.
	 */
	String publicKey;
	/**
	 * Null before startSetup and after dispose. queryInventoryAsync, launchPurchaseFlow and
	 * consumeAsync use it without a null check, so setup must come first.
	 */
	PlayBillingStandIn service;

	// the purchase flow in progress; purchaseListener is null when there is none
	int requestCode;
	PurchaseListener purchaseListener;

	/**
	 * The context is not kept, and nothing connects until startSetup.
	 */
	public BillingHelper(Context context, String publicKey) {
		this.publicKey = publicKey;
	}

	// Connects to the billing service and reports whether billing is available
	public void startSetup(SetupListener listener) {
		service = PlayBillingStandIn.getInstance();
		if (!service.isBillingSupported()) {
			listener.onSetupFinished(new BillingResult(BillingResult.BILLING_UNAVAILABLE, "Billing service unavailable."));
			return;
		}
		listener.onSetupFinished(new BillingResult(BillingResult.OK, "Setup successful."));
	}

	// Builds the inventory from the items the service says are owned
	public void queryInventoryAsync(QueryInventoryListener listener) {
		Inventory inventory = new Inventory();
		// Each item is a pair: index 0 is the purchase data and index 1 its signature. Items that
		// fail verification are skipped, and the result is still reported OK.
		for (String[] item : service.getOwnedItems()) {
			Purchase purchase = readPurchase(item[0], item[1]);
			if (purchase != null) {
				inventory.addPurchase(purchase);
			}
		}
		listener.onQueryInventoryFinished(new BillingResult(BillingResult.OK, "Inventory refresh successful."), inventory);
	}

	// Starts the service's purchase screen; its result comes back through handleActivityResult
	public void launchPurchaseFlow(Activity activity, String sku, int requestCode, PurchaseListener listener) {
		// A new flow replaces any pending listener, so only the latest flow can be finished.
		this.requestCode = requestCode;
		this.purchaseListener = listener;
		activity.startActivityForResult(service.getPurchaseIntent(sku), requestCode);
	}

	// Finishes the purchase flow in progress; returns false for any other result
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		// A result with another request code, or one arriving after endAsyncOperation or dispose,
		// is left for other handlers.
		if (requestCode != this.requestCode || purchaseListener == null) {
			return false;
		}
		// The listener is copied out and cleared before it is called, so a second result with the
		// same code returns false instead of finishing the flow twice.
		PurchaseListener listener = purchaseListener;
		endAsyncOperation();

		Purchase purchase = null;
		// getStringExtra gives null for a missing signature extra, and that null goes on to the
		// verifier.
		if (resultCode == Activity.RESULT_OK && data != null && data.hasExtra(PlayBillingStandIn.INAPP_PURCHASE_DATA)) {
			purchase = readPurchase(data.getStringExtra(PlayBillingStandIn.INAPP_PURCHASE_DATA), data.getStringExtra(PlayBillingStandIn.INAPP_DATA_SIGNATURE));
		}

		// RESULT_OK with data that fails verification is reported as ERROR, and any other result
		// code is reported as USER_CANCELED.
		if (purchase != null) {
			listener.onPurchaseFinished(new BillingResult(BillingResult.OK, "Purchase successful."), purchase);
		} else if (resultCode == Activity.RESULT_OK) {
			listener.onPurchaseFinished(new BillingResult(BillingResult.ERROR, "Not paid: no valid purchase data in the result."), null);
		} else {
			listener.onPurchaseFinished(new BillingResult(BillingResult.USER_CANCELED, "User cancelled: not paid."), null);
		}
		return true;
	}

	// Tells the service the purchase is consumed, then calls the listener if there is one
	public void consumeAsync(Purchase purchase, ConsumeListener listener) {
		// The outcome given to the listener is always OK, built only from the purchase's sku.
		service.consume(purchase.getSku());
		if (listener != null) {
			listener.onConsumeFinished(purchase, new BillingResult(BillingResult.OK, "Consumed " + purchase.getSku() + "."));
		}
	}

	// Drops the purchase flow in progress, so its result is no longer taken
	public void endAsyncOperation() {
		purchaseListener = null;
	}

	public void dispose() {
		// Clearing the listener first means a late purchase result after dispose is ignored.
		endAsyncOperation();
		service = null;
	}

	// The purchase in the service's data, or null if the data is bad or does not pass the app's
	// signature check with the app's key; a key that can't be parsed passes nothing.
	Purchase readPurchase(String purchaseData, String signature) {
		// Both caught exceptions give null, so callers cannot tell malformed data from a failed
		// signature check.
		try {
			if (!SignatureVerifier.verifyPurchase(publicKey, purchaseData, signature)) {
				return null;
			}
			return new Purchase(purchaseData);
		} catch (IllegalArgumentException e) {
			return null;
		} catch (JSONException e) {
			return null;
		}
	}
}
