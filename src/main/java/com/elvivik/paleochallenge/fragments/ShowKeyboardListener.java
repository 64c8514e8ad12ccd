/*
 * When the dialog is shown, opens the soft keyboard on the given edit text, using
 * CreateChallengeFragment's activity.
 */
package com.elvivik.paleochallenge.fragments;

import android.content.DialogInterface;

import com.elvivik.paleochallenge.customViews.PCEditText;
import com.elvivik.paleochallenge.utils.ImageUtils;

class ShowKeyboardListener implements DialogInterface.OnShowListener
{
    final CreateChallengeFragment owner;
    final PCEditText editText;

    ShowKeyboardListener(CreateChallengeFragment f, PCEditText e)
    {
        owner = f;
        editText = e;
    }

    @Override
    public void onShow(DialogInterface dialogInterface)
    {
        // This runs from the dialog's show callback, after the dialog is on screen, rather than
        // when the listener is created.
        ImageUtils.showKeyboard(owner.getActivity(), editText);
    }
}
