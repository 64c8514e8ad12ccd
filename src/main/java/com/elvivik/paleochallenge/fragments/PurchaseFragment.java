/*
 * Shows a purchase screen for one of three products, chosen by the type argument: 0 create
 * challenge, 1 join challenge, 2 meal plan. onCreateView fills checklistItems for ChecklistAdapter
 * and wires the buttons for that type. The main purchase button needs the terms box ticked and a
 * stored user id before it launches anything. For type 0, a version request sent during
 * onCreateView can switch that button to a free path that opens page 25. handleResult takes either
 * a Bundle carrying a new type, which rebuilds the view, or the version response. purchaseType is
 * static, so every instance shares it.
 */
package com.elvivik.paleochallenge.fragments;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.elvivik.paleochallenge.R;
import com.elvivik.paleochallenge.activities.PCParentActivity;
import com.elvivik.paleochallenge.base.CompatFragment;
import com.elvivik.paleochallenge.callbacks.MainCallbacks;
import com.elvivik.paleochallenge.customViews.PCButtonView;
import com.elvivik.paleochallenge.customViews.PCTextView;
import com.elvivik.paleochallenge.model.ObjectEntry;
import com.elvivik.paleochallenge.utils.AppPreferences;
import com.elvivik.paleochallenge.utils.InAppBillingManager;

import org.json.JSONObject;

public class PurchaseFragment extends CompatFragment implements OnClickListener {

	// 0 = create challenge, 1 = join challenge, 2 = meal plan
	private static int purchaseType = 0;
	private RelativeLayout joinBottomLayout;
	private RelativeLayout mealPlanBottomLayout;

	private PCTextView tryOneDayFreeText;
	private PCButtonView purchase7DaysButton;
	private PCButtonView purchase30DaysButton;
	private PCTextView termsText;
	private PCTextView privacyText;
	private PCTextView titleBarText;

	private ChecklistAdapter checklistAdapter;

	/**
	 * Starts empty, so the adapter reports no rows until onCreateView loads the array for the
	 * current type.
	 */
	String[] checklistItems = new String[]{};

	private PCButtonView termsCheckBox;
	private PCButtonView purchaseButton;
	/**
	 * An instance field, so it keeps its value across the detach/attach rebuild.
	 */
	private boolean termsAccepted = false;

	/**
	 * Sent only for type 0. handleResult reads the version field from an ObjectEntry result.
	 */
	private void loadVersionInfo() {
		((MainCallbacks) getActivity()).sendRequest("https://www.service.example/v1.5/api/version", new JSONObject(), null, false, null, getResources().getString(R.string.check_version), "-1");
	}

	private void updateTermsCheckBox() {

		if (termsAccepted) {
			termsCheckBox.setBackgroundResource(R.drawable.paleo_create_challennge_tickbox_on);
		} else {
			termsCheckBox.setBackgroundResource(R.drawable.paleo_create_challennge_tickbox_off);
		}

	}

	/**
	 * Set only by handleResult. It stays false unless a version reply of exactly 1.0 arrives, so
	 * type 0 otherwise uses the paid purchase.
	 */
	private boolean hasFreeTrial = false;
	private boolean isFromDrawer = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// With no arguments, getInt("type") on the empty Bundle gives 0, which is the
		// create-challenge screen.
		Bundle args = getArguments();
		if (args == null) {
			args = new Bundle();
		}

		View rootView = inflater.inflate(R.layout.pc_purchase_layout, null);

		//Create and join challenge only
		joinBottomLayout = (RelativeLayout) rootView.findViewById(R.id.createJoinChallengeBottomRL);

		//Meal plan unique only
		mealPlanBottomLayout = (RelativeLayout) rootView.findViewById(R.id.purchaseFoodBottomRL);

		termsCheckBox = (PCButtonView) rootView.findViewById(R.id.termsCondCB);
		termsCheckBox.setOnClickListener(this);

		purchaseButton = (PCButtonView) rootView.findViewById(R.id.purchaseBtn);

		// Every view build overwrites the static type from the arguments; this is how the value
		// stored by onPurchaseTypeChanged takes effect.
		purchaseType = args.getInt("type");
		if(args.containsKey("isFromDrawer")) {
			isFromDrawer = args.getBoolean("isFromDrawer");
		}

		Typeface tf = Typeface.createFromAsset(getActivity().getAssets(), "fonts/" + "HelveticaNeueLTStd_BdCn" + ".ttf");

		// A type outside 0 to 2 leaves checklistItems unchanged and sets no title text.
		switch (purchaseType) {

			case 0:

				checklistItems = getResources().getStringArray(R.array.create_challenge_checklist_arr);

				//title and purchase button
				titleBarText = (PCTextView) rootView.findViewById(R.id.titleBarTV);
				titleBarText.setText(R.string.purchase_title_bar_create_challenge);
				titleBarText.setTypeface(tf);

				if (purchaseButton != null) {
					purchaseButton.setText(R.string.create_2_99);
					purchaseButton.setOnClickListener(this);
					purchaseButton.setTypeface(tf);
				}

				loadVersionInfo();

				break;

			case 1:

				checklistItems = getResources().getStringArray(R.array.join_challenge_checklist_arr);

				//title and purchase button
				titleBarText = (PCTextView) rootView.findViewById(R.id.titleBarTV);
				titleBarText.setText(R.string.purchase_title_bar_join_challenge);
				titleBarText.setTypeface(tf);

				if (purchaseButton != null) {
					purchaseButton.setText(R.string.join_2_99);
					purchaseButton.setOnClickListener(this);
					purchaseButton.setTypeface(tf);
				}

				break;

			case 2:

				checklistItems = getResources().getStringArray(R.array.purchase_food_checklist_arr);

				//title and purchase button
				titleBarText = (PCTextView) rootView.findViewById(R.id.titleBarTV);
				titleBarText.setText(R.string.purchase_title_bar_meal_plan);
				titleBarText.setTypeface(tf);

				// The meal plan hides the create/join bottom area and shows its own.
				// purchaseButton gets no listener in this case.
				joinBottomLayout.setVisibility(View.GONE);
				mealPlanBottomLayout.setVisibility(View.VISIBLE);

				tryOneDayFreeText = (PCTextView) rootView.findViewById(R.id.tryOneDayFreeTV);
				tryOneDayFreeText.setOnClickListener(this);

				purchase7DaysButton = (PCButtonView) rootView.findViewById(R.id.purchase7DaysBtn);
				purchase30DaysButton = (PCButtonView) rootView.findViewById(R.id.purchase30DaysBtn);
				purchase7DaysButton.setText(R.string._7_days_1_99_usd);
				purchase30DaysButton.setText(R.string._30_days_4_99_usd);

				purchase7DaysButton.setOnClickListener(this);
				purchase30DaysButton.setOnClickListener(this);

				break;

		}

		termsText = (PCTextView) rootView.findViewById(R.id.termsCondTV);
		privacyText = (PCTextView) rootView.findViewById(R.id.privacyTV);

		termsText.setOnClickListener(this);
		privacyText.setOnClickListener(this);

		// Draws the box from termsAccepted, which may already be true after a rebuild.
		updateTermsCheckBox();

		// onCreate made the adapter before this runs, so this refresh shows the items just loaded.
		if (checklistAdapter != null) {
			checklistAdapter.notifyDataSetChanged();
		}

		return rootView;
	}

	@Override
	public void handleResult(Object result) {

		if (result instanceof Bundle) {

			// A Bundle without a type entry reads as 0.
			int type = ((Bundle) result).getInt("type");

			// Rebuilds only when the type differs, so the same type never triggers a
			// detach/attach.
			if (purchaseType != type) {
				purchaseType = type;
				onPurchaseTypeChanged();
			}

		} else if (result instanceof ObjectEntry) {

			// Version replies are acted on only while type 0 is showing.
			if (purchaseType == 0) {

				try {
					JSONObject response = new JSONObject(((ObjectEntry) result).getValue().toString());
					// Only the exact string 1.0 turns on the free path; any other or missing
					// version turns it off. A parse failure is caught and leaves hasFreeTrial
					// unchanged.
					if (response.has("version") && response.getString("version").equals("1.0")) {
						hasFreeTrial = true;
						Typeface tf = Typeface.createFromAsset(getActivity().getAssets(), "fonts/" + "HelveticaNeueLTStd_BdCn" + ".ttf");
						purchaseButton.setText(getResources().getString(R.string.create_free));
						purchaseButton.setTypeface(tf);
					} else {
						hasFreeTrial = false;
					}
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

	/**
	 * Stores the new type in the arguments, which the purchase tab shares, and builds the views
	 * again for it.
	 */
	public void onPurchaseTypeChanged() {
		getArguments().putInt("type", purchaseType);
		// Detaching and reattaching recreates the view, so onCreateView runs again and reads the
		// stored type.
		getFragmentManager().beginTransaction().detach(this).attach(this).commit();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		// The adapter is in place before any onCreateView, which refreshes it after loading items.
		checklistAdapter = new ChecklistAdapter(this);
		setListAdapter(checklistAdapter);

		super.onCreate(savedInstanceState);
	}

	@Override
	public void onClick(View view) {

		if (view.getId() == R.id.termsCondTV) {
			((MainCallbacks) getActivity()).showInfoPage("other/terms.html");
		} else if (view.getId() == R.id.privacyTV) {
			((MainCallbacks) getActivity()).showInfoPage("other/privacy.html");
		} else if (view.getId() == R.id.tryOneDayFreeTV) {
			Bundle b = new Bundle();
			// isFromDrawer is passed on only when it is true.
			if (isFromDrawer) {
				b.putBoolean("isFromDrawer", true);
			}
			((MainCallbacks) getActivity()).openPage(1, b);
		} else if (view.getId() == R.id.purchase7DaysBtn) {
			InAppBillingManager.getInstance().launchPurchase((PCParentActivity) getActivity(), "com.elvivik.challenge.purchase.seven_day_meal_plan");
		} else if (view.getId() == R.id.purchase30DaysBtn) {
			InAppBillingManager.getInstance().launchPurchase((PCParentActivity) getActivity(), "com.elvivik.challenge.purchase.thirty_day_meal_plan");
		}
		else if (view.getId() == R.id.termsCondCB) {

			if (termsAccepted) {
				termsAccepted = false;
			} else {
				termsAccepted = true;
			}

			updateTermsCheckBox();

		} else if (view.getId() == R.id.purchaseBtn) {

			// If the checkbox view is missing, the terms check is skipped.
			if (termsCheckBox != null && !termsAccepted) {
				((MainCallbacks) getActivity()).showError(getResources().getString(R.string.purchase_agree_tac_privacy_error));
			} else {

				// Without a stored user id (-1), the click does nothing and shows no message.
				if (AppPreferences.getInstance().getInt("user_id_key", -1) != -1) {

					// disable purchase button until the fragment resumes
					purchaseButton.setEnabled(false);

					// Only types 0 and 1 launch anything from here.
					switch (purchaseType) {

						case 0:

							// hasFreeTrial opens page 25 instead of billing; it depends on the
							// version reply having arrived before the click.
							if (hasFreeTrial) {
								((MainCallbacks) getActivity()).openPage(25, new Bundle());
							} else {
								InAppBillingManager.getInstance().launchPurchase((PCParentActivity) getActivity(), "com.elvivik.challenge.purchase.challenge");
							}

							break;

						case 1:
							InAppBillingManager.getInstance().launchPurchase((PCParentActivity) getActivity(), "com.elvivik.challenge.purchase.join_challenge");
							break;

					}

				}

			}

		}

	}

	@Override
	public void onResume() {
		// renable purchase button on resume
		if(purchaseButton != null) {
			purchaseButton.setEnabled(true);
		}
		super.onResume();
	}

}
