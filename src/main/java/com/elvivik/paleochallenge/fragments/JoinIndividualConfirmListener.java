/*
 * OK handler of the join individually confirmation dialog, which calls the fragment's
 * joinIndividually.
 */
package com.elvivik.paleochallenge.fragments;

import android.content.DialogInterface;

class JoinIndividualConfirmListener implements DialogInterface.OnClickListener{

    final ChallengeJoinFragment fragment;

    JoinIndividualConfirmListener(ChallengeJoinFragment parent){ this.fragment = parent;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        fragment.joinIndividually();
    }
}
