/*
 * Cross icon click handler shared by all team rows. It shows a confirmation dialog whose OK sends
 * removeFromTeam and whose cancel only dismisses.
 */
package com.elvivik.paleochallenge.fragments;

import android.app.AlertDialog;
import android.view.View;

import com.elvivik.paleochallenge.R;

class RemoveMemberClickListener implements View.OnClickListener {

    final ChallengeJoinFragment fragment;

    RemoveMemberClickListener(ChallengeJoinFragment parent) { fragment = parent; }

    @Override
    public void onClick(View v){
        AlertDialog.Builder builder = new AlertDialog.Builder(fragment.getActivity());
        builder.setTitle("");
        // Not cancelable, so back or an outside tap cannot close it; only its two buttons do.
        builder.setCancelable(false);
        builder.setMessage(fragment.getResources().getString(R.string.join_challenge_remove_from_team_dialog_message));
        builder.setPositiveButton(fragment.getResources().getString(R.string.join_challenge_remove_from_team_dialog_ok), new RemoveFromTeamConfirmListener(this));
        builder.setNegativeButton(fragment.getResources().getString(R.string.join_challenge_remove_from_team_dialog_cancel), new RemoveCancelListener(this));
        AlertDialog dialog = builder.create();
        dialog.show();
    }
}
