/*
 * Shows one colored section of a food plan as an expandable list. The slot's position picks the
 * section and its header color and text, and the "type" argument or the active challenge picks the
 * level shown in the title bar. The entries come from the plan ChallengeManager currently holds,
 * so a plan must already be loaded when this view is created. GroupClickListener handles group
 * clicks, and the info buttons read level and levelType from this fragment.
 */
package com.elvivik.paleochallenge.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;

import com.elvivik.paleochallenge.R;
import com.elvivik.paleochallenge.base.BaseFragment;
import com.elvivik.paleochallenge.customViews.PCTextView;
import com.elvivik.paleochallenge.model.Slot;
import com.elvivik.paleochallenge.utils.ChallengeManager;

import java.util.ArrayList;

public class FoodPlanListFragment extends BaseFragment {

	/**
	 * Must be set through newInstance or setLevel before onCreateView, which reads its position.
	 */
	Slot level;
	ArrayList groups;
	private PCTextView titleTV;
	/**
	 * Resolved in onCreateView and read later by InfoButtonClickListener to pick the page name.
	 */
	int levelType;
	private final int upArrowRes = R.drawable.paleo_challenge_up_arrow_white,
			downArrowRes = R.drawable.paleo_challenge_down_arrow_white;

	static FoodPlanListFragment newInstance(Slot level) {
		FoodPlanListFragment fragment = new FoodPlanListFragment();
		fragment.setLevel(level);
		return fragment;
	}

	@Override
	public Fragment createFragment(Context context, Slot item) {
		return FoodPlanListFragment.newInstance(item);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		int typeIndex = level.getPosition();

		View view = inflater.inflate(R.layout.pc_food_plan_list_frag_layout,
				null);
		titleTV = (PCTextView) view.findViewById(R.id.titleBarTV);
		titleTV.setGravity(Gravity.CENTER);
		// A missing argument defaults to -1 here, unlike FoodPlanFragment, so it falls back to the
		// active challenge's level.
		levelType = getArguments().getInt("type", -1);
		if (levelType == -1)
			levelType = ChallengeManager.getInstance().getActiveChallenge()
					.getPaleoLevel();
		if (levelType == 1)
			titleTV.setText(R.string.paleo_level_pure);
		else if (levelType == 2)
			titleTV.setText(R.string.paleo_level_primal);
		else
			titleTV.setText(R.string.paleo_level_intro);
		LinearLayout layout = (LinearLayout) view
				.findViewById(R.id.foodPlanDescription);
		// This local titleTV is the description header; it hides the title-bar field of the same
		// name for the rest of the method.
		PCTextView titleTV = (PCTextView) view
				.findViewById(R.id.foodPlandDescriptionTitleTV);
		PCTextView textTV = (PCTextView) view
				.findViewById(R.id.foodPlandDescriptionTextTV);

		// Positions 1, 2 and 3 give green, orange and red headers; other positions leave the
		// layout's defaults.
		if (typeIndex == 1) {
			layout.setBackgroundResource(R.drawable.pc_gradient_green);
			titleTV.setText(R.string.food_plan_description_title_1);
			textTV.setText(R.string.food_plan_description_1);
		} else if (typeIndex == 2) {
			layout.setBackgroundResource(R.drawable.pc_gradient_orange);
			titleTV.setText(R.string.food_plan_description_title_2);
			textTV.setText(R.string.food_plan_description_2);
		} else if (typeIndex == 3) {
			layout.setBackgroundResource(R.drawable.pc_gradient_red);
			titleTV.setText(R.string.food_plan_description_title_3);
			textTV.setText(R.string.food_plan_description_3);

		}
		// Sections are zero-based while positions start at 1, so position 2 reads section 1.
		// Position 0 would ask for index -1 and throw.
		groups = (ArrayList) ChallengeManager.getInstance()
				.getPlan().getSections().get(typeIndex - 1);
		FoodPlanListAdapter adapter = new FoodPlanListAdapter(this,
				getActivity(), groups);
		ExpandableListView listView = (ExpandableListView) view
				.findViewById(R.id.foodPlanExpandableLV);
		listView.setAdapter(adapter);
		// Removes the built-in indicator so the group layout's own arrow is the only one shown.
		listView.setGroupIndicator(null);

		listView.setOnGroupClickListener(new GroupClickListener(this));
		return view;
	}

	public void setLevel(Slot level) {
		this.level = level;
	}
}
