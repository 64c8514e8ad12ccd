/*
 * Caches a note row's title, content and image views, so a recycled row skips the view lookups.
 */
package com.elvivik.paleochallenge.fragments;

import android.widget.ImageView;

import com.elvivik.paleochallenge.customViews.PCTextView;

class NoteRowHolder {
	final NotesAdapter adapter;
	public PCTextView titleText;
	public PCTextView contentText;
	public ImageView image;

	NoteRowHolder(NotesAdapter adapter) {
		super();
		this.adapter = adapter;
	}
}
