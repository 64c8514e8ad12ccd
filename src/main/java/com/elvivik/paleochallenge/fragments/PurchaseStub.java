package com.elvivik.paleochallenge.fragments;

/**
 * Package-private class with an empty constructor and no members.
 */
class PurchaseStub {

	PurchaseStub() {

	}

}
