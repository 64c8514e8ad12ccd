/*
 * Receives the billing helper's callback after a purchase has been consumed, keeping the billing
 * manager it was created for and reading the consumed purchase's product id.
 */
package com.elvivik.paleochallenge.utils;

class ConsumeHandler implements ConsumeListener {
	final InAppBillingManager manager;

	ConsumeHandler(final InAppBillingManager context) {
		this.manager = context;
	}
    
    // called when consumption is complete
    @Override
    public void onConsumeFinished(Purchase purchase, BillingResult result) {
    	String sku = purchase.getSku();
    	if(sku.equals(InAppBillingManager.com_elvivik_challenge_purchase_challenge)){
		} else if(sku.equals(InAppBillingManager.com_elvivik_challenge_purchase_join_challenge)){
			
		}
    }
}
