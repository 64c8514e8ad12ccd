/*
 * Stand-in for Google Play's in-app billing service, which can't be had here. BillingHelper
 * (com.elvivik.paleochallenge.utils) talks to it directly as a plain Java object.
 * It answers unpaid: billing is available, nothing is owned, and the purchase screen started
 * from getPurchaseIntent has nobody behind it, so the flow ends cancelled, without a purchase.
 * Only a test's own call to markBought makes an item owned. It holds no signing key, so the
 * purchase data it gives is unsigned.
 */
package stubs.billing;

import android.content.Intent;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class PlayBillingStandIn {
	// extras of a purchase screen's result
	public static final String INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
	public static final String INAPP_DATA_SIGNATURE = "INAPP_DATA_SIGNATURE";

	public static final String ACTION_PURCHASE = "stubs.billing.PURCHASE";
	public static final String EXTRA_SKU = "sku";

	private static final PlayBillingStandIn instance = new PlayBillingStandIn();

	// skus marked bought and not consumed
	private final Set<String> owned = new LinkedHashSet<String>();

	public static PlayBillingStandIn getInstance() {
		return instance;
	}

	public boolean isBillingSupported() {
		return true;
	}

	// {purchase data (JSON), signature} of each owned item; the signature is empty (nothing is signed)
	public synchronized List<String[]> getOwnedItems() {
		List<String[]> items = new ArrayList<String[]>();
		for (String sku : owned) {
			items.add(new String[] { purchaseData(sku), "" });
		}
		return items;
	}

	// Intent of the purchase screen for sku; nothing answers it, so it comes back cancelled
	public Intent getPurchaseIntent(String sku) {
		return new Intent(ACTION_PURCHASE).putExtra(EXTRA_SKU, sku);
	}

	// For tests: the data a purchase screen gives back for sku; purchase data only if sku is marked bought, else null
	public synchronized Intent getPurchaseResult(String sku) {
		if (!owned.contains(sku)) {
			return null;
		}
		return new Intent().putExtra(INAPP_PURCHASE_DATA, purchaseData(sku));
	}

	public synchronized void consume(String sku) {
		owned.remove(sku);
	}

	// For tests only: marks sku bought (nothing in the app calls it)
	public synchronized void markBought(String sku) {
		owned.add(sku);
	}

	// For tests only: forgets every item marked bought
	public synchronized void reset() {
		owned.clear();
	}

	private static String purchaseData(String sku) {
		return "{\"productId\":" + JSONObject.quote(sku) + "}";
	}
}
