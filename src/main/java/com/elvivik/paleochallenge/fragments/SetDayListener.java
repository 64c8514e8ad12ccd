/*
 * Handles the Set button of the day picker dialog. It loads the note stored at the picked day's
 * list position into the editor, or clears the editor when the list is shorter than that. It then
 * sets the title to the picked day's label and closes the dialog.
 */
package com.elvivik.paleochallenge.fragments;

import android.app.Dialog;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.NumberPicker;

import com.elvivik.paleochallenge.model.TextPair;

class SetDayListener implements OnClickListener {
	final NumberPicker picker;
	final Dialog dialog;
	final NotesFragment fragment;

	SetDayListener( NotesFragment fragment,  NumberPicker picker,  Dialog dialog) {
		super();
		this.fragment = fragment;
		this.picker = picker;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		// Picker values 1..30 become indices 0..29, which are valid for DAY_LABELS.
		int numberOfSelectedNote = picker.getValue() - 1;

		// The lookup is by list position. Example: with 3 notes and Day 5 picked, index 4 is not
		// less than 3, so the editor is cleared.
		if (numberOfSelectedNote < fragment.notes.size()) {
			TextPair note = (TextPair) fragment.notes.get(numberOfSelectedNote);

			fragment.contentEdit.setText(note.getSecond());
		} else {
			fragment.contentEdit.setText(null);
		}

		fragment.titleButton.setText(NotesFragment.DAY_LABELS[numberOfSelectedNote]);

		dialog.dismiss();
	}
}
