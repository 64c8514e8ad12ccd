/*
 * Stand-in for Google Play's in-app billing service, which can't be had here. BillingHelper
 * (com.elvivik.paleochallenge.utils) talks to it directly as a plain Java object.
 * It answers unpaid: billing is available and nothing is owned. The purchase screen intent from
 * getPurchaseIntent names no activity, so nothing runs it and nothing answers it; only what the
 * caller itself hands back to the app's onActivityResult ends the flow. It holds no signing key
 * and signs nothing, so no purchase passes the app's signature check.
 */
package stubs.billing;

import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

public class PlayBillingStandIn {
	// extras of a purchase screen's result
	public static final String INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
	public static final String INAPP_DATA_SIGNATURE = "INAPP_DATA_SIGNATURE";

	public static final String ACTION_PURCHASE = "stubs.billing.PURCHASE";
	public static final String EXTRA_SKU = "sku";

	private static final PlayBillingStandIn instance = new PlayBillingStandIn();

	public static PlayBillingStandIn getInstance() {
		return instance;
	}

	public boolean isBillingSupported() {
		return true;
	}

	// {purchase data (JSON), signature} of each owned item: none, nothing was paid
	public List<String[]> getOwnedItems() {
		return new ArrayList<String[]>();
	}

	// Intent of the purchase screen for sku
	public Intent getPurchaseIntent(String sku) {
		return new Intent(ACTION_PURCHASE).putExtra(EXTRA_SKU, sku);
	}

	// Nothing is owned, so there is nothing to consume
	public void consume(String sku) {
	}
}
