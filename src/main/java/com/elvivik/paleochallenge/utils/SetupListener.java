package com.elvivik.paleochallenge.utils;

// Called when BillingHelper.startSetup has connected to the billing service (or failed to)
public interface SetupListener {
	void onSetupFinished(BillingResult result);
}
