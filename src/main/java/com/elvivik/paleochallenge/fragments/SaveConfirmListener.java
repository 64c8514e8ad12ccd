/*
 * Positive-button handler for the save-changes dialog: any click makes the scoreboard send its
 * points request.
 */
package com.elvivik.paleochallenge.fragments;

import android.content.DialogInterface;

class SaveConfirmListener implements DialogInterface.OnClickListener {
  final ScoreboardFragment owner;

  SaveConfirmListener(ScoreboardFragment owner) {
    this.owner = owner;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    owner.sendPoints();
  }
}
