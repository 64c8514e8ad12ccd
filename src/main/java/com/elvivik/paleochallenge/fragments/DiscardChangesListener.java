/*
 * Negative-button handler for the scoreboard save prompt. It closes the dialog and, when built for
 * a leave check, asks the activity's navigator to go back without sending the changes.
 */
package com.elvivik.paleochallenge.fragments;

import android.content.DialogInterface;

import com.elvivik.paleochallenge.callbacks.MainCallbacks;

/**
 * "No" in the save prompt drops the changes without sending them.
 */
class DiscardChangesListener implements DialogInterface.OnClickListener {
  final ScoreboardFragment owner;
  /**
   * When false, the user stays on the scoreboard after the dialog closes.
   */
  final boolean checkSave;

  DiscardChangesListener(ScoreboardFragment owner, boolean checkSave) {
    this.owner = owner;
    this.checkSave = checkSave;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    dialog.dismiss();
    // Goes back only when the prompt was raised by a leave check. confirmSave creates this
    // listener only with true.
    if (checkSave) {
      ((MainCallbacks) owner.getActivity()).getNavigator().goBack();
    }
  }
}
