/*
 * Save button handler of the team-name dialog: it rejects an empty name, otherwise stores it in
 * LandingFragment.teamName and sends an edit request through the activity with the active
 * challenge, the user id and the new name. For any non-empty entry the dialog is then closed and
 * the keyboard hidden.
 */
package com.elvivik.paleochallenge.navigation;

import android.app.Dialog;
import android.view.View;

import com.elvivik.paleochallenge.R;
import com.elvivik.paleochallenge.callbacks.MainCallbacks;
import com.elvivik.paleochallenge.customViews.PCEditText;
import com.elvivik.paleochallenge.utils.AppPreferences;
import com.elvivik.paleochallenge.utils.ChallengeManager;
import com.elvivik.paleochallenge.utils.ImageUtils;

import org.json.JSONException;
import org.json.JSONObject;

class SaveNameClickListener implements View.OnClickListener {
    final LandingFragment landing;
    final PCEditText editText;
    final Dialog dialog;
    SaveNameClickListener(LandingFragment frag, PCEditText textET, Dialog d) {
        landing = frag;
        editText = textET;
        dialog = d;
    }

    @Override
    public void onClick(View v) {
        // Only the empty string is rejected; whitespace passes. A rejected name keeps teamName and
        // leaves the dialog open for correction.
        String name =
                editText
                        .getText().toString();

        if (name.equals("")) {
            ((MainCallbacks) landing.getActivity()).showError(landing.getActivity().getString
                    (R.string.please_enter_challenge_name));
            return;
        } else {
            // teamName changes before the request is built, so it stays changed even when a
            // JSONException stops the request.
            landing.teamName = name;
            try {
                JSONObject param = new JSONObject();
                // challenge_id is filled from the active challenge's getType, so an active
                // challenge is required here.
                param
                        .put("challenge_id", ChallengeManager.getInstance()
                                .getActiveChallenge().getType());

                // A missing stored user id is sent as -1.
                param.put("user_id", AppPreferences.getInstance()
                        .getInt("user_id_key", -1));

                param.put("name",
                        landing.teamName);
                ((MainCallbacks) landing.getActivity()).sendRequest(
                        "https://www.service.example/v1.5/api/editChallenge",
                        param, null, false, landing.teamName,
                        landing.getActivity().getString(R.string.updating_challenge_name), "-1");
            } catch (JSONException e) {
                // A JSONException is only printed. The dialog closes whether or not the request
                // was sent.
                e.printStackTrace();
            }
        }
        // Reached for every non-empty name, whether or not the request was sent; the clicked
        // button's view is then used to hide the keyboard.
        dialog.dismiss();
        ImageUtils.hideKeyboard(landing.getActivity(), v);
    }
}
