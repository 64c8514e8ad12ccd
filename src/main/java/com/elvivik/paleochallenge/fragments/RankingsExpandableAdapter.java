/*
 * Turns a challenge's submissions into an expandable leaderboard. Each Section is a group row
 * showing its id, title and summary, and each item in it is a child row showing a ChallengeImage's
 * name and points. Rows are inflated once and reused through holder objects kept as view tags.
 * Which of points text and score icon is visible, and where they sit, depends on the challenge
 * format, on a dash in place of a score, and on the fragment's challengeEnded flag. Icon clicks go
 * to one of two listeners that show an error through the activity.
 */
package com.elvivik.paleochallenge.fragments;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.elvivik.paleochallenge.R;
import com.elvivik.paleochallenge.customViews.PCTextView;
import com.elvivik.paleochallenge.model.Challenge;
import com.elvivik.paleochallenge.model.ChallengeImage;
import com.elvivik.paleochallenge.model.Section;

class RankingsExpandableAdapter extends BaseExpandableListAdapter {

	private LayoutInflater inflater = null;
	public OnClickListener teamClickListener = new TeamErrorClickListener(
			this);
	public OnClickListener errorClickListener = new RankingErrorClickListener(
			this);
	private Challenge rankData;
	private int teamMode;
	final LeaderBoardFragment fragment;

	public RankingsExpandableAdapter(LeaderBoardFragment fragment, FragmentActivity activity,
			Challenge data) {
		super();
		this.fragment = fragment;
		// A format of 1 selects the getGroupView branch with a rotating indicator; any other value
		// takes the right-aligned layout.
		teamMode = data.getFormat();
		inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		rankData = data;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// Groups and children index into the challenge's submissions list, and every entry must be
		// a Section.
		return ((Section) rankData.getSubmissions()
				.get(groupPosition)).getItems().get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Every child and group id is 0, and hasStableIds returns false.
		return 0;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		View view = convertView;
		RankChildViewHolder holder = null;

		if (view == null) {
			view = inflater.inflate(
					R.layout.pc_leader_board_frag_listitem_participants_layout,
					null);
			holder = new RankChildViewHolder(this);
			holder.nameView = (PCTextView) view
					.findViewById(R.id.participantNameTV);
			holder.pointsView = (PCTextView) view
					.findViewById(R.id.participantPointsTV);
			holder.scoreIcon = (ImageView) view
					.findViewById(R.id.leaderBoardListItemSetScoreIV);
			view.setTag(holder);
		}

		holder = (RankChildViewHolder) view.getTag();
		// Child text comes from the fragment's rankGroups while child counts come from rankData;
		// the two must hold the same sections or the index can go out of range.
		String score = ((ChallengeImage) (((Section) fragment.rankGroups
				.get(groupPosition))
						.getItems().get(childPosition)))
								.getPoints();
		holder.nameView
				.setText(((ChallengeImage) (((Section) fragment.rankGroups
						.get(groupPosition)).getItems()
								.get(childPosition)))
										.getName());
		// A dash means no score: points text is hidden, and the icon is VISIBLE only after the
		// challenge ended, otherwise INVISIBLE but still taking space.
		if (score.equals("-")) {
			holder.scoreIcon.setOnClickListener(errorClickListener);
			holder.pointsView.setVisibility(View.GONE);
			holder.scoreIcon
					.setVisibility(fragment.challengeEnded ? View.VISIBLE : View.INVISIBLE);
		} else {
			holder.pointsView.setText(score);
			holder.pointsView.setVisibility(View.VISIBLE);
			holder.scoreIcon.setVisibility(View.GONE);
		}
		return view;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return ((Section) rankData.getSubmissions().get(groupPosition)).getItems()
				.size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return rankData.getSubmissions().get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		// Any exception while reading the submissions, such as a null list, yields zero groups
		// instead of failing.
		int size = 0;
		try {
			size = rankData.getSubmissions().size();
		} catch (Exception e) {

		}
		return size;
	}

	@Override
	public long getGroupId(int groupPosition) {
		return 0;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		View view = convertView;
		RankGroupViewHolder holder = null;
		if (view == null) {
			view = inflater.inflate(
					R.layout.pc_leader_board_frag_listitem_layout, null);
			holder = new RankGroupViewHolder(this);
			holder.rankView = (PCTextView) view
					.findViewById(R.id.LeaderBoardListItemRankTV);
			holder.pointsView = (PCTextView) view
					.findViewById(R.id.LeaderBoardListItemPointsTV);
			holder.scoreIcon = (ImageView) view
					.findViewById(R.id.LeaderBoardListItemSetScoreIV);
			holder.indicatorIcon = (ImageView) view
					.findViewById(R.id.groupIndicatorIV);
			view.setTag(holder);
		}
		holder = (RankGroupViewHolder) view.getTag();
		Section section = (Section) (rankData.getSubmissions()
				.get(groupPosition));
		// The section id and title joined by a space, e.g. id 3 and title Wolves give "3 Wolves".
		String rankLabel = section.getId() + " " + section.getTitle();
		String description = section.getSummary();
		holder.rankView.setText(rankLabel);
		// Replaces the icon's layout id with the group position on every bind; the holder keeps
		// the reference, so later binds need no lookup.
		holder.scoreIcon.setId(groupPosition);
		holder.scoreIcon.setOnClickListener(errorClickListener);
		holder.indicatorIcon.setVisibility(View.VISIBLE);
		// Only the section whose title equals the stored user name is switched to the regular
		// font.
		if (section.getTitle().equals(fragment.userName)) {
			holder.rankView.setTypeface(fragment.regularFont);
		}

		// A dash summary marks the section as having no score.
		boolean isTie = false;
		if (description.equals("-")) {
			isTie = true;
		}
		if (teamMode == 1) {
			if (isTie) {
				holder.scoreIcon
						.setVisibility(fragment.challengeEnded ? View.VISIBLE : View.INVISIBLE);
				holder.pointsView.setVisibility(View.INVISIBLE);
				RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) holder.scoreIcon
						.getLayoutParams();

				// Rules added to layout params stay on the reused params object; this one places
				// the icon left of the indicator.
				p.addRule(RelativeLayout.LEFT_OF, R.id.groupIndicatorIV);
				holder.scoreIcon.setLayoutParams(p);
			} else {
				holder.scoreIcon.setVisibility(View.INVISIBLE);
				holder.pointsView.setVisibility(View.VISIBLE);
				holder.pointsView.setText(description);
			}
			holder.indicatorIcon.setVisibility(View.VISIBLE);
			// In format 1 the icon's click shows the team error, replacing the listener set above.
			holder.scoreIcon.setOnClickListener(teamClickListener);
			// The indicator keeps rotation 0 when expanded and turns 90 degrees when collapsed.
			if (isExpanded) {
				holder.indicatorIcon.setRotation(0);
			} else {
				holder.indicatorIcon.setRotation(90);
			}
		} else {
			// Other formats pin the points text, and a dash section's icon, to the parent's right
			// edge and hide the indicator while keeping its space.
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.pointsView
					.getLayoutParams();
			params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			holder.pointsView.setLayoutParams(params);
			holder.indicatorIcon
					.setVisibility(View.INVISIBLE);
			if (isTie) {
				RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) holder.scoreIcon
						.getLayoutParams();
				p.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				holder.scoreIcon.setLayoutParams(p);
				holder.pointsView.setVisibility(View.INVISIBLE);
			} else {
				holder.scoreIcon
						.setVisibility(fragment.challengeEnded ? View.INVISIBLE : View.VISIBLE);
				holder.pointsView.setText(description);
				holder.pointsView.setVisibility(View.VISIBLE);
			}
		}
		// Final override for group rows: while the challenge is still running every score icon is
		// INVISIBLE whatever the branches above chose.
		if(!fragment.challengeEnded){
			holder.scoreIcon.setVisibility(View.INVISIBLE);
		}
		return view;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return false;
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}

}
