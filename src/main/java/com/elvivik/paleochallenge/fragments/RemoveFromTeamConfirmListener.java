/*
 * Positive button handler of the remove from team dialog, which reaches the fragment through the
 * RemoveMemberClickListener that built it.
 */
package com.elvivik.paleochallenge.fragments;

import android.content.DialogInterface;

import com.elvivik.paleochallenge.R;
import com.elvivik.paleochallenge.callbacks.MainCallbacks;
import com.elvivik.paleochallenge.utils.AppPreferences;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends removeFromTeam with the stored user id and the fragment's challenge id. A JSON failure is only
 * logged, and the dialog is dismissed in both cases.
 */
class RemoveFromTeamConfirmListener implements DialogInterface.OnClickListener{

    final RemoveMemberClickListener parent;

    RemoveFromTeamConfirmListener(RemoveMemberClickListener parent){
        this.parent = parent;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        try {
            JSONObject params = new JSONObject();
            // The challenge id is read when OK is pressed, not when the dialog was built.
            params.put("challenge_id", parent.fragment.challengeId);
            // -1 is sent when no user id is stored.
            params.put("user_id", AppPreferences.getInstance().getInt("user_id_key", -1));
            ArrayList receivers = new ArrayList();
            // The participants endpoint is listed as a receiver, as in joinChallenge and
            // createTeam.
            receivers.add("https://www.service.example/v1.5/api/getChallengeParticipants");
            ((MainCallbacks) parent.fragment.getActivity()).sendRequest("https://www.service.example/v1.5/api/removeFromTeam",
                    params, receivers, false, parent.fragment.challengeId, parent.fragment.getActivity().getString(R.string.removing_from_team), "-1");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        dialog.dismiss();
    }
}
