/*
 * Shows the fragment's notes list as rows, each with a day title and the note text. It reads
 * fragment.notes on every count and on every row, so a replaced list appears after
 * notifyDataSetChanged. A row view is inflated once and given a NoteRowHolder in its tag. Later
 * calls reuse that row and only rebind its text.
 */
package com.elvivik.paleochallenge.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.elvivik.paleochallenge.R;
import com.elvivik.paleochallenge.customViews.PCTextView;
import com.elvivik.paleochallenge.model.TextPair;

class NotesAdapter extends BaseAdapter {

	final NotesFragment fragment;
	private Activity activity;
	private LayoutInflater inflater=null;

	public NotesAdapter(NotesFragment fragment, Activity activity, Resources res) {
		this.fragment = fragment;
		this.activity = activity;
		inflater = (LayoutInflater)this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		// fragment.notes must be non-null before the list asks for a count. onActivityCreated and
		// refreshNotes assign it.
		return fragment.notes.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		NoteRowHolder holder = null;
		View noteListItem = null;

		noteListItem = convertView;
		// A null convertView means there is no row to recycle, so a new row is inflated and its
		// holder is stored in the tag. A recycled row already carries its holder.
		if (noteListItem == null) {
			noteListItem = inflater.inflate(R.layout.pc_note_frag_listitem_layout, null);

			holder = new NoteRowHolder(this);

			holder.titleText = (PCTextView) noteListItem.findViewById(R.id.noteListItemTitleTV);
			holder.contentText = (PCTextView) noteListItem.findViewById(R.id.noteListItemContentTV);
			holder.image = (ImageView) noteListItem.findViewById(R.id.editNoteImage);


			noteListItem.setTag(holder);
		}

		holder = (NoteRowHolder) noteListItem.getTag();

		// Each entry is a TextPair whose first value is the day and whose second value is the note
		// text.
		TextPair note = (TextPair) fragment.notes.get(position);

		// Example: first value "3" gives the day_ string followed by "3:".
		holder.titleText.setText(fragment.getString(R.string.day_) + note.getFirst() + ":");
		holder.contentText.setText(note.getSecond());

		return noteListItem;
	}

}
