/*
 * Records a completed purchase in preferences according to its product id. A null or failed result
 * is ignored. For a known product id, the matching marker value and the purchased flag are
 * committed together in one edit. Challenge purchases are then consumed, reporting to the
 * manager's consumeListener, and unknown product ids change nothing.
 */
package com.elvivik.paleochallenge.utils;

class PurchaseHandler implements PurchaseListener {
	final InAppBillingManager manager;
	PurchaseHandler(final InAppBillingManager context) {
		this.manager = context;
	}
	// Called when purchase finished
	@Override
    public void onPurchaseFinished(BillingResult result, Purchase purchase) {
		
        if (result == null || result.isFailure()) {
            return;
        }
		
        if (purchase != null) {
        	final String sku = purchase.getSku();
        	
        	AppPreferences appPreferences = AppPreferences.getInstance();
        	
        	if(sku.equals(InAppBillingManager.com_elvivik_challenge_purchase_seven_day_meal_plan)){
        		appPreferences.getEditor().putString(InAppBillingManager.user_seven_day_meal_plan_purchase_val , "11" + InAppBillingManager.user_seven_day_meal_plan_purchase_val + "99").putBoolean(InAppBillingManager.user_purchased_key, true).commit();
        	} else if(sku.equals(InAppBillingManager.com_elvivik_challenge_purchase_thirty_day_meal_plan)){
        		appPreferences.getEditor().putString(InAppBillingManager.user_thirty_day_meal_plan_purchase_val , "11" + InAppBillingManager.user_thirty_day_meal_plan_purchase_val + "99").putBoolean(InAppBillingManager.user_purchased_key, true).commit();
        	} else if(sku.equals(InAppBillingManager.com_elvivik_challenge_purchase_challenge)){
        		appPreferences.getEditor().putString(InAppBillingManager.user_create_challenge_purchase_val , "14" + InAppBillingManager.user_create_challenge_purchase_val + "234").putBoolean(InAppBillingManager.user_purchased_key, true).commit();
        		
        		// The preference is committed before consumption starts, so the record does not
        		// depend on the consume outcome.
        		manager.billingHelper.consumeAsync(purchase, manager.consumeListener);
        	} else if(sku.equals(InAppBillingManager.com_elvivik_challenge_purchase_join_challenge)){
        		appPreferences.getEditor().putString(InAppBillingManager.user_join_challenge_purchase_val , "123" + InAppBillingManager.user_join_challenge_purchase_val + "246").putBoolean(InAppBillingManager.user_purchased_key, true).commit();
        		
        		manager.billingHelper.consumeAsync(purchase, manager.consumeListener);
        	}

        }
    }
}
