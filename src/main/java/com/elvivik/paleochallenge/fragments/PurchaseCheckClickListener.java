/*
 * Click listener that runs the fragment's purchase check, the same request its create and join
 * paths send.
 */
package com.elvivik.paleochallenge.fragments;

import android.view.View;

class PurchaseCheckClickListener implements View.OnClickListener {

    final ChallengeJoinFragment fragment;

    PurchaseCheckClickListener(ChallengeJoinFragment parent) { fragment = parent; }

    @Override
    public void onClick(View v){
        fragment.checkPurchase();
    }
}
