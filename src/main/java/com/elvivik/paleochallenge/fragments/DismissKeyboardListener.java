/*
 * On a button click, closes the given dialog and then hides the soft keyboard for the clicked
 * view, using CreateChallengeFragment's activity.
 */
package com.elvivik.paleochallenge.fragments;

import android.app.Dialog;
import android.view.View;

import com.elvivik.paleochallenge.utils.ImageUtils;

class DismissKeyboardListener implements View.OnClickListener
{
    final CreateChallengeFragment owner;
    final Dialog dialog;

    DismissKeyboardListener(CreateChallengeFragment f, Dialog dialog)
    {
        owner = f;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view)
    {
        dialog.dismiss();
        ImageUtils.hideKeyboard(owner.getActivity(), view);
    }
}
