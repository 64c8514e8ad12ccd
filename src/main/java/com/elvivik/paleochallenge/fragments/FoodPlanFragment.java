/*
 * Shows the food plan for one paleo level: a title for the level, eat and avoid lists from the
 * plan ChallengeManager loads for that level, and a meal-plan button. The button's label and
 * target depend on stored purchase values. The level comes from the "type" argument and falls back
 * to the active challenge's level when it is -1. The three colored icons report indexes 1 to 3 to
 * the activity's IndexListener, and every handled click is sent to the analytics tracker with a
 * type label. handleResult rebuilds the views, so it expects onCreateView to have set rootView.
 */
package com.elvivik.paleochallenge.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.elvivik.paleochallenge.R;
import com.elvivik.paleochallenge.base.BaseFragment;
import com.elvivik.paleochallenge.callbacks.IndexListener;
import com.elvivik.paleochallenge.callbacks.MainCallbacks;
import com.elvivik.paleochallenge.customViews.PCButtonView;
import com.elvivik.paleochallenge.customViews.PCTextView;
import com.elvivik.paleochallenge.model.Slot;
import com.elvivik.paleochallenge.utils.AnalyticsNames;
import com.elvivik.paleochallenge.utils.AppPreferences;
import com.elvivik.paleochallenge.utils.ChallengeManager;
import com.elvivik.paleochallenge.utils.InAppBillingManager;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class FoodPlanFragment extends BaseFragment implements
		View.OnClickListener {

	private Slot level;

	private ArrayList avoidItems;
	private ArrayList basicsItems;
	private ImageView greenIcon;
	private ImageView orangeIcon;
	private ImageView redIcon;
	private PCTextView titleTV;

	/**
	 * Reloads the plan for levelType each time, so it must run after onCreateView has resolved
	 * that value. The basics list and the eat sub-section show the same eat items.
	 */
	private void populateViews() {

		// Basics section
		PCTextView basicsHeadingTV = (PCTextView) rootView.findViewById(
				R.id.foodPlanBasicsHeadingLayout).findViewById(
				R.id.foodPlanSectionTitle);
		basicsHeadingTV.setText(R.string.food_plan_basic);

		ChallengeManager cm = ChallengeManager.getInstance();
		cm.loadPlan(levelType);
		basicsItems = cm.getPlan().getEatItems();
		// Avoid Sub Section
		avoidItems = cm.getPlan().getAvoidItems();

		View avoidSubSect = rootView.findViewById(R.id.foodPlanAvoidSubSection);
		setSection(avoidSubSect, R.string.food_plan_avoid,
				R.drawable.paleo_my_stats_cross);
		setItemList(avoidSubSect, avoidItems);

		// Eat Sub Section
		View eatSubSect = rootView.findViewById(R.id.foodPlanEatSubSection);
		setSection(eatSubSect, R.string.food_plan_eat,
				R.drawable.paleo_my_stats_tick);
		setItemList(eatSubSect, basicsItems);

		// Detail Section
		PCTextView detailHeadingTV = (PCTextView) rootView.findViewById(
				R.id.foodPlanDetailsHeadingLayout).findViewById(
				R.id.foodPlanSectionTitle);
		detailHeadingTV.setText(R.string.food_plan_detail);

		tryMealButton = (PCButtonView) rootView
				.findViewById(R.id.foodPlanTryAMealBtn);

		AppPreferences prefs = AppPreferences.getInstance();
		String sevenDayMealPlanVal = prefs.getString(
				"user_seven_day_meal_plan_purchase_val", "");
		String thirtyDayMealPlanVal = prefs.getString(
				"user_thirty_day_meal_plan_purchase_val", "");
		// The button reads as the user's meal plan when either stored value equals its expected
		// purchase marker, otherwise as an offer to try one. onClick repeats the same test, so the
		// label and the click target agree.
		if (sevenDayMealPlanVal.equals("11user_seven_day_meal_plan_purchase_val99")
				|| thirtyDayMealPlanVal.equals("11user_thirty_day_meal_plan_purchase_val99")) {
			tryMealButton.setText(R.string.my_meal_plan);
		} else {
			tryMealButton.setText(R.string.food_plan_try);
		}

		tryMealButton.setOnClickListener(this);

	}

	/**
	 * Joins the items, each cast to String, into one text with a dash prefix and a newline after
	 * each. For items Eggs and Fish it yields the lines "- Eggs" and "- Fish", each ending in a
	 * newline. An empty list leaves the text empty.
	 */
	private void setItemList(View parentView, ArrayList items) {
		PCTextView itemTV = (PCTextView) parentView
				.findViewById(R.id.foodPlanBasicSubsectionItemListTV);

		Iterator iter = items.iterator();
		String itemListText = "";
		while (iter.hasNext()) {
			itemListText += "- " + (String) iter.next() + "\n";
		}
		itemTV.setText(itemListText);

	}

	/**
	 * Both sub-sections share one layout, so the same view ids are looked up inside each parent to
	 * set its own title and icon.
	 */
	private void setSection(View parentView, int titleId, int iconId) {
		PCTextView sectionTitleTV = (PCTextView) parentView
				.findViewById(R.id.foodPlanBasicsSubSectionTitle);
		sectionTitleTV.setText(titleId);

		ImageView sectionIcon = (ImageView) parentView
				.findViewById(R.id.foodPanBasicsSubSectionImage);
		sectionIcon.setImageResource(iconId);
	}

	@Override
	public Fragment createFragment(Context context, Slot item) {
		// Delegates to newInstance with the slot as the level.
		return FoodPlanFragment.newInstance(item);
	}

	static FoodPlanFragment newInstance(Slot level) {
		FoodPlanFragment fragment = new FoodPlanFragment();
		fragment.setLevel(level);
		return fragment;
	}

	private PCButtonView tryMealButton;
	private int levelType;
	private View rootView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Bundle b = getArguments();
		// getInt returns 0 when the key is missing. That is not -1, so such a fragment shows the
		// intro title instead of falling back to the active challenge.
		levelType = b.getInt("type");
		View view = inflater.inflate(R.layout.pc_food_plan_frag_layout, null);
		rootView = view;
		titleTV = (PCTextView) view.findViewById(R.id.titleBarTV);
		titleTV.setGravity(Gravity.CENTER);
		// -1 asks for the active challenge's paleo level instead of an explicit one.
		if (levelType == -1)
			levelType = ChallengeManager.getInstance().getActiveChallenge()
					.getPaleoLevel();
		// 1 is pure, 2 primal, and every other value, including 0 and 3, shows the intro title.
		if (levelType == 1)
			titleTV.setText(R.string.paleo_level_pure);
		else if (levelType == 2)
			titleTV.setText(R.string.paleo_level_primal);
		else
			titleTV.setText(R.string.paleo_level_intro);
		greenIcon = (ImageView) view.findViewById(R.id.paleoGreenIB);
		orangeIcon = (ImageView) view.findViewById(R.id.paleoOrangeIB);
		redIcon = (ImageView) view.findViewById(R.id.paleoRedIB);

		greenIcon.setOnClickListener(this);
		orangeIcon.setOnClickListener(this);
		redIcon.setOnClickListener(this);

		// Runs last because it writes into rootView's children and needs levelType already
		// resolved.
		populateViews();
		return view;
	}

	@Override
	public void handleResult(Object obj) {
		populateViews();
	}

	public void setLevel(Slot level) {
		this.level = level;
	}

	@Override
	public void onClick(View v) {
		// Defaults to the green label; the try-meal button case does not change it, so that click
		// is tracked with the green label.
		String clickType = AnalyticsNames.green;
		switch (v.getId()) {
		case R.id.paleoGreenIB:
			((IndexListener) getActivity()).onItemChanged(1);
			break;
		case R.id.paleoOrangeIB:
			clickType = AnalyticsNames.yellow;
			((IndexListener) getActivity()).onItemChanged(2);
			break;
		case R.id.paleoRedIB:
			clickType = AnalyticsNames.red;
			((IndexListener) getActivity()).onItemChanged(3);
			break;
		case R.id.foodPlanTryAMealBtn:
			AppPreferences prefs = AppPreferences.getInstance();
			String sevenDayMealPlanVal = prefs.getString(
					"user_seven_day_meal_plan_purchase_val", "");
			String thirtyDayMealPlanVal = prefs.getString(
					"user_thirty_day_meal_plan_purchase_val", "");
			// Same purchase test as populateViews: purchased plans open page 1 with no arguments,
			// others open page 10 with type 2.
			if (sevenDayMealPlanVal.equals("11user_seven_day_meal_plan_purchase_val99")
					|| thirtyDayMealPlanVal.equals("11user_thirty_day_meal_plan_purchase_val99")) {
				((MainCallbacks) getActivity()).openPage(1, null);
			} else {
				Bundle bundle = new Bundle();
				bundle.putInt("type", 2);
				((MainCallbacks) getActivity()).openPage(10, bundle);
			}
			break;
		}
		try {
			// Runs for every click that reaches onClick, including ids with no matching case. The
			// properties text uses single quotes, which the org.json parser accepts.
			JSONObject properties = new JSONObject("{'"
					+ AnalyticsNames.typeLabel + "':'" + clickType + "'}");
			InAppBillingManager.getInstance().getMixpanel()
					.track(AnalyticsNames.typeKey, properties);
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

}
