/*
 * When billing setup finishes, shows a localized error on failure. Otherwise it starts the
 * asynchronous inventory query, whose result goes to the manager's inventoryListener.
 */
package com.elvivik.paleochallenge.utils;

import com.elvivik.paleochallenge.R;
import com.elvivik.paleochallenge.activities.PCParentActivity;

class SetupHandler implements SetupListener {
	final InAppBillingManager manager;
	final PCParentActivity activity;

	SetupHandler(final InAppBillingManager context, PCParentActivity activity) {
		this.manager = context;
		this.activity = activity;
	}
	
	@Override
	public void onSetupFinished(final BillingResult result) {
	    if (result.isFailure()) {
	        // There was a problem setting up billing
	    	activity.showError(activity.getString(R.string.problem_setting_up_in_app_billing_) + result);
	        return;
	    }
	    
        // Assumes billingHelper is still set, since no null check is done here.
        manager.billingHelper.queryInventoryAsync(manager.inventoryListener);
        
		
	}

}
