/*
 * Binds the fragment's challenge list to list rows. Count, items and row content are read live
 * from the fragment's challenges field, so a replaced list shows after notifyDataSetChanged. Rows
 * are inflated once and reused through a ChallengeViewHolder kept in the view tag. Each bind
 * writes the position into the row and button ids so the click listener can find the challenge
 * again.
 */
package com.elvivik.paleochallenge.fragments;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.elvivik.paleochallenge.R;
import com.elvivik.paleochallenge.customViews.PCButtonView;
import com.elvivik.paleochallenge.customViews.PCTextView;
import com.elvivik.paleochallenge.model.Challenge;
import com.elvivik.paleochallenge.utils.ImageUtils;

class ChallengeListAdapter extends BaseAdapter {
	private LayoutInflater inflater = null;
	final FindChallengesFragment fragment;

	public ChallengeListAdapter(FindChallengesFragment fragment) {
		super();
		this.fragment = fragment;
		// Needs the fragment to be attached, since the inflater comes from its activity;
		// FindChallengesFragment builds the adapter in onActivityCreated.
		inflater = (LayoutInflater) fragment.getActivity().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return fragment.challenges.size();
	}

	@Override
	public Object getItem(int position) {
		return fragment.challenges.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are always 0 here; rows are located by the position stored in view ids instead.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View vi = convertView;
		// Only a fresh inflate looks up child views; a recycled row reuses the holder already
		// stored in its tag.
		if (vi == null) {
			vi = inflater.inflate(
					R.layout.pc_find_challenges_list_item_layout, null);
			ChallengeViewHolder viewHolder = new ChallengeViewHolder(this);
			viewHolder.nameTV = (PCTextView) vi.findViewById(R.id.challengeNameTV);
			viewHolder.typeTV = (PCTextView) vi.findViewById(R.id.challengeTypeTV);
			viewHolder.typeLabelTV = (PCTextView) vi.findViewById(R.id.challengeTypeLableTV);
			viewHolder.formatTV = (PCTextView) vi.findViewById(R.id.challengeFormatTV);
			viewHolder.startTV = (PCTextView) vi.findViewById(R.id.challengeStartTV);
			viewHolder.startLabelTV = (PCTextView) vi.findViewById(R.id.challengeStartLableTV);
			viewHolder.viewButton = (PCButtonView) vi.findViewById(R.id.viewChallengeBTN);
			vi.setTag(viewHolder);
		}
		// Ids are rewritten on every bind because a recycled row may have shown another position
		// before.
		vi.setId(position);

		Challenge challenge = (Challenge) fragment.challenges.get(position);
		String date = ImageUtils.formatDate((challenge.getStartDate()));

		ChallengeViewHolder vh = (ChallengeViewHolder) vi.getTag();
		vh.nameTV.setText(challenge.getName().toUpperCase());
		vh.typeTV.setText(ImageUtils.getPaleoLevelName(fragment.getActivity(),
				challenge.getPaleoLevel()));
		vh.formatTV.setText(ImageUtils.getChallengeFormatName(
				fragment.getActivity(), challenge.getFormat()));
		vh.startTV.setText(date);

		// Interaction
		vh.viewButton.setTag(position);
		// ChallengeClickListener reads this id as the index into the challenges list, so it must
		// match the position bound here.
		vh.viewButton.setId(position);
		vh.viewButton.setOnClickListener(new ChallengeClickListener(this));
		return vi;

	}
}
