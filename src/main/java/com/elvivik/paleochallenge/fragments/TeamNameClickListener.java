/*
 * Handles confirmation of the team name dialog. It copies the entered name into
 * CreateChallengeFragment.teamName and submits the challenge, unless the name is empty.
 */
package com.elvivik.paleochallenge.fragments;

import android.app.Dialog;
import android.view.View;

import com.elvivik.paleochallenge.R;
import com.elvivik.paleochallenge.callbacks.MainCallbacks;
import com.elvivik.paleochallenge.customViews.PCEditText;
import com.elvivik.paleochallenge.utils.ImageUtils;

class TeamNameClickListener implements View.OnClickListener
{
    final CreateChallengeFragment owner;
    final PCEditText nameEdit;
    final Dialog dialog;

    TeamNameClickListener(CreateChallengeFragment f, PCEditText e, Dialog d)
    {
        owner = f;
        nameEdit = e;
        dialog = d;
    }

    @Override
    public void onClick(View view)
    {
        // The name is written to the owner before any check, so an empty entry still overwrites an
        // earlier team name.
        owner.teamName = nameEdit.getText().toString();
        if (owner.teamName.equals(""))
        {
            ((MainCallbacks) owner.getActivity()).showError(owner.getActivity().getString(R.string.please_enter_team_name));
        } else
        {
            owner.submitChallenge();
        }
        // The dialog closes and the keyboard hides in both cases, so after an empty name the user
        // sees the error with the dialog already gone.
        dialog.dismiss();
        ImageUtils.hideKeyboard(owner.getActivity(), view);
    }
}
