/*
 * Shows one of three bundled HTML pages in a PCWebView. The page depends on which purchase marker
 * is stored in AppPreferences, and purchase buttons appear when neither marker is stored.
 * MealPlanWebViewClient writes each followed link into pageUrls and sends print links to
 * printMealPlan, so the back button first returns to the starting page and only then leaves the
 * screen. Purchases go through the InAppBillingManager singleton, which also holds the shared
 * analytics properties updated when a plan page is shown.
 */
package com.elvivik.paleochallenge.fragments;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.elvivik.paleochallenge.R;
import com.elvivik.paleochallenge.activities.PCParentActivity;
import com.elvivik.paleochallenge.base.BaseFragment;
import com.elvivik.paleochallenge.callbacks.MainCallbacks;
import com.elvivik.paleochallenge.customViews.PCButtonView;
import com.elvivik.paleochallenge.customViews.PCWebView;
import com.elvivik.paleochallenge.utils.AnalyticsNames;
import com.elvivik.paleochallenge.utils.AppPreferences;
import com.elvivik.paleochallenge.utils.ChallengeManager;
import com.elvivik.paleochallenge.utils.InAppBillingManager;

import org.json.JSONException;
import org.json.JSONObject;

public class MealPlanFragment extends BaseFragment implements View.OnClickListener {
    private PCWebView webView;
    private PCButtonView sevenDayButton;
    private PCButtonView thirtyDayButton;
    private ImageButton backButton;
    private LinearLayout mealPlanLayout;
    /**
     * Index 0 holds the page loaded in onCreateView and index 1 holds the last link followed
     * through MealPlanWebViewClient; an empty index 1 means the user is still on the starting
     * page.
     */
    String[] pageUrls = new String[]{"", ""};
    /**
     * Set from the "isFromDrawer" argument; when true, the back button always opens page 7 without
     * checking login or challenge state.
     */
    private boolean fromDrawer = false;

    /**
     * Package-private so MealPlanWebViewClient can call it when a print link is tapped. Printing
     * needs API 19 or later; on older devices an error is shown through the hosting MainCallbacks
     * activity instead.
     */
    final void printMealPlan() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            PrintManager printMgr = (PrintManager) getActivity().getSystemService(Context.PRINT_SERVICE);
            PrintDocumentAdapter printAdapter = webView.createPrintDocumentAdapter();
            // The job name joins the app name with the meal plan string, and the adapter prints
            // the page the web view currently shows.
            printMgr.print(getString(R.string.app_name) + getActivity().getString(R.string._meal_plan), printAdapter, new PrintAttributes.Builder().build());
        } else {
            ((MainCallbacks) getActivity()).showError(getActivity().getString(R.string.print_error));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        final Bundle arguments = getArguments();

        if (arguments != null && arguments.containsKey("isFromDrawer")) {
            fromDrawer = arguments.getBoolean("isFromDrawer");
        }

        View view = inflater.inflate(R.layout.pc_meal_frag_layout, null);

        webView = (PCWebView) view.findViewById(R.id.foodPlanWV);
        sevenDayButton = (PCButtonView) view.findViewById(R.id.sevenDayBtn);
        thirtyDayButton = (PCButtonView) view.findViewById(R.id.thirtyDayBtn);
        mealPlanLayout = (LinearLayout) view.findViewById(R.id.mealPlanLL);

        backButton = (ImageButton) view.findViewById(R.id.navBackBtn);
        // Switches the shared navigation bar to back-only mode: home and title are hidden, and
        // back is shown and handled by onClick.
        view.findViewById(R.id.navHomeBtn).setVisibility(View.GONE);
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(this);
        view.findViewById(R.id.navTitleTV).setVisibility(View.GONE);

        webView.setBackgroundColor(Color.WHITE);

        AppPreferences appPreferences = AppPreferences.getInstance();
        InAppBillingManager iabm = InAppBillingManager.getInstance();
        // The seven-day marker is checked first, so if both markers are stored the seven-day plan
        // is the one shown.
        if (appPreferences.getString("user_seven_day_meal_plan_purchase_val", "").equals("11user_seven_day_meal_plan_purchase_val99")) {
            // Meal Plan purchased
            webView.setupWebView("meal-plans/7_day_meal_plan.html");
            // Every branch must set the tag, because pageUrls[0] is read from it after the if
            // chain and getTag() would otherwise be null.
            webView.setTag("meal-plans/7_day_meal_plan.html");
            mealPlanLayout.setVisibility(View.GONE);
            try {
                // Records the plan type in the manager's shared properties and re-registers them
                // as super properties, so later events carry it; a JSONException only prints a
                // trace and the view still loads.
                iabm.getAnalyticsProperties().put(AnalyticsNames.mealPlanType, AnalyticsNames.sevenDayMealPlan);
                iabm.getMixpanel().registerSuperProperties(iabm.getAnalyticsProperties());
                iabm.getMixpanel().track(AnalyticsNames.mealPlans, new JSONObject());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (appPreferences.getString("user_thirty_day_meal_plan_purchase_val", "").equals("11user_thirty_day_meal_plan_purchase_val99")) {
            // Meal Plan purchased
            webView.setupWebView("meal-plans/30_day_meal_plan.html");
            webView.setTag("meal-plans/30_day_meal_plan.html");
            mealPlanLayout.setVisibility(View.GONE);
            try {
                iabm.getAnalyticsProperties().put(AnalyticsNames.mealPlanType, AnalyticsNames.thirtyDayMealPlan);
                iabm.getMixpanel().registerSuperProperties(iabm.getAnalyticsProperties());
                iabm.getMixpanel().track(AnalyticsNames.mealPlans, new JSONObject());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            // No plan bought: wire the purchase buttons, show the free page and make the purchase
            // layout visible.
            sevenDayButton.setOnClickListener(this);
            thirtyDayButton.setOnClickListener(this);

            sevenDayButton.setText(R.string.meal_plan_7_days_1_99_usd);
            thirtyDayButton.setText(R.string.meal_plan_30_days_4_99_usd);
            webView.setupWebView("meal-plans/1_day_meal_plan.html");
            webView.setTag("meal-plans/1_day_meal_plan.html");
            mealPlanLayout.setVisibility(View.VISIBLE);
            iabm.getMixpanel().track(AnalyticsNames.freeTrialMealPlan, new JSONObject());
        }

        pageUrls[0] = webView.getTag().toString();
        // From here on, every non-print link that is followed is stored in pageUrls[1].
        webView.setWebViewClient(new MealPlanWebViewClient(this));
        return view;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.sevenDayBtn) {
            InAppBillingManager.getInstance().launchPurchase((PCParentActivity) getActivity(), "com.elvivik.challenge.purchase.seven_day_meal_plan");
        } else if (view.getId() == R.id.thirtyDayBtn) {
            InAppBillingManager.getInstance().launchPurchase((PCParentActivity) getActivity(), "com.elvivik.challenge.purchase.thirty_day_meal_plan");
        } else if (pageUrls[1].length() > 0) {
            pageUrls[1] = "";
            webView.setupWebView(pageUrls[0]);
        } else {
            // Leaving the screen: a logged-in user (stored id other than -1) with an active
            // challenge gets page 17 with section 1, the default pager layout and type -1. Every
            // other case gets page 7 with no data.
            if (!fromDrawer) {
                if (AppPreferences.getInstance().getInt("user_id_key", -1) != -1) {
                    if (ChallengeManager.getInstance().getActiveChallenge() != null) {
                        Bundle data = new Bundle();
                        data.putInt("section", 1);
                        data.putInt("layoutId", R.layout.pc_pager_default_layout);
                        data.putInt("type", -1);
                        ((MainCallbacks) getActivity()).openPage(17, data);
                    } else {
                        ((MainCallbacks) getActivity()).openPage(7, null);
                    }
                } else {
                    ((MainCallbacks) getActivity()).openPage(7, null);
                }
            } else {
                ((MainCallbacks) getActivity()).openPage(7, null);
            }
        }
    }
}
