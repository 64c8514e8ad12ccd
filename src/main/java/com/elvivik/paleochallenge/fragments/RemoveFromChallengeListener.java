/*
 * Positive button of the removal confirmation. It sends the stored user id and the challenge id to
 * the given URL through the activity's sendRequest, with a progress text about removing the user.
 */
package com.elvivik.paleochallenge.fragments;

import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;

import com.elvivik.paleochallenge.R;
import com.elvivik.paleochallenge.callbacks.MainCallbacks;
import com.elvivik.paleochallenge.utils.AppPreferences;

import org.json.JSONObject;

class RemoveFromChallengeListener implements OnClickListener {

	final JoinChallengeFragment fragment;
	final int id;
	final String url;

	RemoveFromChallengeListener(JoinChallengeFragment fragment,
			int challengeId, String url) {
		this.fragment = fragment;
		id = challengeId;
		this.url = url;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Any exception while building or sending is printed, including ClassCastException when
		// the activity is not a MainCallbacks, and the click then does nothing more.
		try {
			JSONObject params = new JSONObject();
			// The user id is -1 when none is stored, and it is sent as is.
			params.put("user_id",
					AppPreferences.getPreferences().getInt(
							"user_id_key", -1));
			params.put("challenge_id", id);
			MainCallbacks callbacks = (MainCallbacks) fragment.getActivity();
			callbacks.sendRequest(url, params, null, false,
					null, fragment.getActivity().getString(
							R.string.removing_you_from_this_challenge_), "-1");
		} catch (Exception exc) {
			exc.printStackTrace();
		}
	}

}
