/*
 * Toggles a food plan group on click, keeping the arrow icon and the entry's read flag in step
 * with whether the group is expanded.
 */
package com.elvivik.paleochallenge.fragments;

import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;

import com.elvivik.paleochallenge.R;
import com.elvivik.paleochallenge.model.FoodPlanEntry;

class GroupClickListener implements ExpandableListView.OnGroupClickListener {
    final FoodPlanListFragment fragment;

    GroupClickListener(FoodPlanListFragment fragment) {
        this.fragment = fragment;
    }

	@Override
	public boolean onGroupClick(ExpandableListView parent, View v,
			int groupPosition, long id) {
		FoodPlanEntry message = ((FoodPlanEntry) fragment.groups.get(groupPosition));
		ImageView arrowButton = ((ImageView) v
				.findViewById(R.id.foodPlanGroupExpandIndicatorIV));
		// Collapsing marks the entry unread and expanding marks it read, so FoodPlanListAdapter
		// redraws the same arrow and info-button state when the row is rebound.
		if (parent.isGroupExpanded(groupPosition)) {
			parent.collapseGroup(groupPosition);
			arrowButton
					.setImageResource(R.drawable.paleo_challenge_up_arrow_white);
			message.setRead(false);
		} else {
			parent.expandGroup(groupPosition);
			arrowButton
					.setImageResource(R.drawable.paleo_challenge_down_arrow_white);
			message.setRead(true);
		}
		// Returning true consumes the click, so the list does not toggle the group a second time
		// after this handler has.
		return true;
	}
}
