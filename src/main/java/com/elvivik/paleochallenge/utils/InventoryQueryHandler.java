/*
 * Handles the inventory result that SetupHandler requests once billing setup succeeds. The result
 * is ignored when the manager's helper has been disposed, and a failed query is shown as an error
 * through the manager's activity. Otherwise, owned create- and join-challenge purchases are
 * consumed with no callback. Each meal plan's preference value is then written as its marker
 * string when owned, or as an empty string when not. This query therefore also clears plans that
 * are no longer in the inventory.
 */
package com.elvivik.paleochallenge.utils;

class InventoryQueryHandler implements QueryInventoryListener {
	final InAppBillingManager manager;

	InventoryQueryHandler(final InAppBillingManager context) {
		this.manager = context;
	}
	
	// Consumes owned challenge purchases and stores the meal plan purchase state
	@Override
	public void onQueryInventoryFinished(final BillingResult result, final Inventory inventory) {
		
		AppPreferences appPreferences = AppPreferences.getInstance();

		// Skips a result that arrives after dispose has cleared billingHelper.
		if( manager.billingHelper != null ){
		    if (result.isFailure()) {
		        // Handle failure to query inventory.
		        manager.activity.showError("Failed to query inventory: " + result);
		        return;
		    }
		    
			else {
				
				// Check if challenge purchases exist in the inventory
		        Purchase challengeJoinPurchase = inventory.getPurchase(InAppBillingManager.com_elvivik_challenge_purchase_join_challenge);
		        Purchase challengeCreatePurchase = inventory.getPurchase(InAppBillingManager.com_elvivik_challenge_purchase_challenge);
		
		        // Consume recognized challenge purchases
		        if (challengeJoinPurchase != null && manager.isRecognizedPurchase(challengeJoinPurchase)) {
		            // The null listener means this consumption has no follow-up, unlike
		            // consumption after a fresh purchase.
		            manager.billingHelper.consumeAsync(challengeJoinPurchase, null);
		        }
		        if (challengeCreatePurchase != null && manager.isRecognizedPurchase(challengeCreatePurchase)) {
		            manager.billingHelper.consumeAsync(challengeCreatePurchase, null);
		        }
		        
		        Purchase productSevenDayMealPlanPurchase = inventory.getPurchase(InAppBillingManager.com_elvivik_challenge_purchase_seven_day_meal_plan);
		        Purchase productThirtyDayMealPlanPurchase = inventory.getPurchase(InAppBillingManager.com_elvivik_challenge_purchase_thirty_day_meal_plan);
		
		        if (productSevenDayMealPlanPurchase != null && manager.isRecognizedPurchase(productSevenDayMealPlanPurchase)) {
		        	// commit writes synchronously. The value matches what PurchaseHandler stores
		        	// for the same product.
		        	appPreferences.getEditor().putString(InAppBillingManager.user_seven_day_meal_plan_purchase_val , "11" + InAppBillingManager.user_seven_day_meal_plan_purchase_val + "99").commit();
		        } else {
		        	appPreferences.getEditor().putString(InAppBillingManager.user_seven_day_meal_plan_purchase_val , "").commit();
		        }
		        if (productThirtyDayMealPlanPurchase != null && manager.isRecognizedPurchase(productThirtyDayMealPlanPurchase)) {
		        	appPreferences.getEditor().putString(InAppBillingManager.user_thirty_day_meal_plan_purchase_val , "11" + InAppBillingManager.user_thirty_day_meal_plan_purchase_val + "99").commit();
		        } else {
		        	appPreferences.getEditor().putString(InAppBillingManager.user_thirty_day_meal_plan_purchase_val , "").commit();
		        }
		        
			}
		}
	}
}
