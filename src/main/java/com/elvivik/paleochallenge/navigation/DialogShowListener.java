/*
 * Dialog show callback that raises the soft keyboard for a given edit field once the dialog is
 * visible, so the team-name dialog can be typed into at once.
 */
package com.elvivik.paleochallenge.navigation;

import android.content.DialogInterface;

import com.elvivik.paleochallenge.customViews.PCEditText;
import com.elvivik.paleochallenge.utils.ImageUtils;

class DialogShowListener implements DialogInterface.OnShowListener {
    final LandingFragment landing;
    final PCEditText editText;

    DialogShowListener(LandingFragment frag, PCEditText edittext) {
        landing = frag;
        editText = edittext;
    }

    @Override
    public void onShow(DialogInterface dialog) {
        ImageUtils.showKeyboard(landing.getActivity(), editText);
    }
}
