/*
 * Intercepts web view navigation for MealPlanFragment. Print links trigger printing and are
 * consumed; every other link is recorded in pageUrls[1] and then loads normally, which arms the
 * fragment's back-button behaviour.
 */
package com.elvivik.paleochallenge.fragments;

import android.webkit.WebView;
import android.webkit.WebViewClient;

class MealPlanWebViewClient extends WebViewClient {
    final MealPlanFragment mealPlanFragment;

    MealPlanWebViewClient(MealPlanFragment mealPlanFragment) {
        this.mealPlanFragment = mealPlanFragment;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (url.contains("meal-plans/print") || url.contains("recipes/print")) {
            mealPlanFragment.printMealPlan();
            return true;
        }

        mealPlanFragment.pageUrls[1] = url;
        return super.shouldOverrideUrlLoading(view, url);
    }
}
