/*
 * Builds a Purchase whose JSON has only productId set to the quoted sku and passes it, with an OK
 * result, to a new PurchaseHandler over the InAppBillingManager instance.
 */
package com.elvivik.paleochallenge.utils;

import org.json.JSONException;
import org.json.JSONObject;

/** A test's own call behind the signature check: the app's purchase listener gets a purchase the test builds. */
public class OwnPurchase {
    public static void hand(String sku) throws JSONException {
        new PurchaseHandler(InAppBillingManager.getInstance()).onPurchaseFinished(
                new BillingResult(BillingResult.OK, "Purchase successful."), new Purchase("{\"productId\":" + JSONObject.quote(sku) + "}"));
    }
}
