/*
 * Negative button handler of the remove from team dialog; it only dismisses the dialog and never
 * uses its parent.
 */
package com.elvivik.paleochallenge.fragments;

import android.content.DialogInterface;

class RemoveCancelListener implements DialogInterface.OnClickListener{

    final RemoveMemberClickListener parent;

    RemoveCancelListener(RemoveMemberClickListener parent){
        this.parent = parent;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

}
