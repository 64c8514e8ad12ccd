/*
 * Opens an info page for the tapped food plan group, building its path from the level, the color
 * section and the group position stored in the button id.
 */
package com.elvivik.paleochallenge.fragments;

import android.view.View;

import com.elvivik.paleochallenge.callbacks.MainCallbacks;

class InfoButtonClickListener implements View.OnClickListener {
    final FoodPlanListAdapter adapter;
    
    InfoButtonClickListener(FoodPlanListAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
        String name = "";
        // For example, slot position 2, levelType 1 and a button id of 3 give
        // "popups/PureModerateInfo3.html". An unmatched position or levelType adds an empty piece
        // to the path.
        String colorName = adapter.fragment.level.getPosition() == 1 ? "Green" : adapter.fragment.level.getPosition()
                == 2 ? "Moderate" : adapter.fragment.level.getPosition() == 3 ? "NoGo" : "";
        if (adapter.fragment.levelType == 1) {
            name = "Pure";
        } else if (adapter.fragment.levelType == 2) {
            name = "Primal";
        } else if (adapter.fragment.levelType == 3) {
            name = "Intro";
        }
        ((MainCallbacks) adapter.fragment.getActivity()).showInfoPage("popups/" + name + colorName + "Info" + v.getId() + ".html");
    }
}
