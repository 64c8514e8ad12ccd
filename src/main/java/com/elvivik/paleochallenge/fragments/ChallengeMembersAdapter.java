/*
 * Feeds the join fragment's participants list into a list view, one row per entry, reading the
 * fragment's field directly on every call. A row is inflated only when no recycled view is passed
 * in; its child views are cached in a holder stored as the view tag and rebound on each call. The
 * remove icon is shown only on the row whose challenge id equals the stored user id. Clicking it
 * hands off to the fragment's removal confirmation dialog.
 */
package com.elvivik.paleochallenge.fragments;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.elvivik.paleochallenge.R;
import com.elvivik.paleochallenge.customViews.PCTextView;
import com.elvivik.paleochallenge.model.ChallengeImage;
import com.elvivik.paleochallenge.utils.AppPreferences;

class ChallengeMembersAdapter extends BaseAdapter {

	LayoutInflater inflater = null;
	final JoinChallengeFragment fragment;

	public ChallengeMembersAdapter(JoinChallengeFragment fragment) {
		super();
		this.fragment = fragment;
		// The fragment must already be attached, because its activity supplies the inflater.
		inflater = (LayoutInflater) fragment.getActivity().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return fragment.participants.size();
	}

	@Override
	public Object getItem(int position) {
		return fragment.participants.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The participant's challenge id serves as the row id; the list is raw, so an entry that
		// is not a ChallengeImage throws ClassCastException here.
		return ((ChallengeImage) fragment.participants.get(position))
				.getChallengeId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		ChallengeMemberViewHolder holder = null;

		if (view == null) {
			view = inflater
					.inflate(
							R.layout.pc_join_challenge_team_members_list_item_layout,
							null);
			holder = new ChallengeMemberViewHolder(this);
			holder.nameView = (PCTextView) view
					.findViewById(R.id.challengeTeamMemberNameTV);
			holder.removeIcon = (ImageView) view
					.findViewById(R.id.challengeParticipantCrossIV);
			holder.container = (RelativeLayout) view
					.findViewById(R.id.challengeTeamMembersContainerRL);
			holder.removeIcon.setTag(position);
			view.setTag(holder);
		}
		// Both fresh and recycled rows get their holder back from the tag, so the binding below
		// runs the same way for each.
		holder = (ChallengeMemberViewHolder) view.getTag();
		holder.nameView
				.setText(((ChallengeImage) fragment.participants.get(position))
						.getName());

		// The stored user id defaults to -1, so with nobody logged in the cross shows only on a
		// participant whose id is -1.
		if (((ChallengeImage) fragment.participants.get(position))
				.getChallengeId() == AppPreferences.getPreferences().getInt(
				"user_id_key", -1)) {
			holder.removeIcon.setVisibility(View.VISIBLE);
		} else {
			holder.removeIcon.setVisibility(View.GONE);
		}
		// A new listener is attached on every bind, replacing the one from the row's previous use.
		holder.removeIcon.setOnClickListener(new RemoveParticipantClickListener(this));
		return view;
	}

}
