/*
 * Button click handler that closes a dialog and then hides the soft keyboard using the clicked
 * view, as the team-name dialog's cancel button does.
 */
package com.elvivik.paleochallenge.navigation;

import android.app.Dialog;
import android.view.View;

import com.elvivik.paleochallenge.utils.ImageUtils;

class DismissClickListener implements View.OnClickListener {
    final LandingFragment landing;
    final Dialog dialog;
    DismissClickListener(LandingFragment frag, Dialog d) {
        landing = frag;
        dialog = d;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        ImageUtils.hideKeyboard(landing.getActivity(), v);
    }
}
