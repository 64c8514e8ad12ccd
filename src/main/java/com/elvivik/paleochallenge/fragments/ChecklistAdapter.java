/*
 * Shows the owning PurchaseFragment's checklistItems array as a list of PCTextView rows, one per
 * string. The adapter keeps no copy and reads the array on every call, so the fragment has to
 * replace checklistItems and then call notifyDataSetChanged before the rows change.
 */
package com.elvivik.paleochallenge.fragments;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.elvivik.paleochallenge.R;
import com.elvivik.paleochallenge.customViews.PCTextView;

class ChecklistAdapter extends BaseAdapter {

	final PurchaseFragment fragment;

	ChecklistAdapter(PurchaseFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public int getCount() {
		return fragment.checklistItems.length;
	}

	@Override
	public Object getItem(int position) {
		return fragment.checklistItems[position];
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ChecklistViewHolder viewHolder;

		// Only a fresh row is inflated and looked up; a recycled row already carries its holder as
		// its tag, so the getTag read after this block works in both cases.
		if (convertView == null) {
			convertView = fragment.getActivity().getLayoutInflater().inflate(R.layout.pc_purchase_wyg_list_item_layout, null);

			viewHolder = new ChecklistViewHolder();
			viewHolder.titleText = (PCTextView) convertView.findViewById(R.id.joinChallengeChecklistTitleTV);

			convertView.setTag(viewHolder);

		}

		viewHolder = (ChecklistViewHolder) convertView.getTag();
		viewHolder.titleText.setText(fragment.checklistItems[position]);

		return convertView;

	}
}
