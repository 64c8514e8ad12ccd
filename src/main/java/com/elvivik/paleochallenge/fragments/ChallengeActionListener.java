/*
 * Positive-button handler for the confirm dialog. It builds a JSON body from the stored user id
 * and the challenge value it was given, then asks the hosting activity to post that body to the
 * stored endpoint with the wait message. Any exception is caught and printed, including a failed
 * cast when the activity is not a MainCallbacks.
 */
package com.elvivik.paleochallenge.fragments;

import android.content.DialogInterface;

import org.json.JSONObject;

import com.elvivik.paleochallenge.callbacks.MainCallbacks;
import com.elvivik.paleochallenge.utils.AppPreferences;

class ChallengeActionListener implements DialogInterface.OnClickListener {

	final EditChallengesFragment owner;
	final int challengeId;
	final String url;
	final int messageRes;
	ChallengeActionListener(EditChallengesFragment owner, int challengeId, String url, int messageRes){
		this.owner = owner;
		this.challengeId = challengeId;
		this.url = url;
		this.messageRes = messageRes;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {

		try {
			JSONObject params = new JSONObject();
            // With no stored user id this sends -1, and the request still goes out.
            params.put("user_id", AppPreferences.getInstance().getInt("user_id_key", -1));
            params.put("challenge_id", challengeId);
            MainCallbacks callbacks = (MainCallbacks)owner.getActivity();
            // The wait message is resolved from its resource id at click time, so the fragment
            // must still be attached to an activity.
            callbacks.sendRequest(url, params, null, false, null, owner.getActivity().getString(messageRes), "-1");
			
		} 
		catch (Exception e) {
			e.printStackTrace();
		}
	}
}
