/*
 * Holds a billing response code and its message; any code other than zero is a failure. For
 * example, message "Done" with code 6 prints as "Done (response: 6)".
 */
package com.elvivik.paleochallenge.utils;

// Outcome of a billing operation: the billing service's response code and a readable message
public class BillingResult {
	static final int OK = 0;
	static final int USER_CANCELED = 1;
	static final int BILLING_UNAVAILABLE = 3;
	static final int ERROR = 6;

	int response;
	String message;

	BillingResult(int response, String message) {
		this.response = response;
		this.message = message;
	}

	public boolean isFailure() {
		// USER_CANCELED and BILLING_UNAVAILABLE count as failures too, because only OK passes.
		return response != OK;
	}

	@Override
	public String toString() {
		return message + " (response: " + response + ")";
	}
}
