package com.elvivik.paleochallenge.fragments;

import android.content.DialogInterface;

class InfoDialogClickListener implements DialogInterface.OnClickListener {
    final AccountFormFragment dialog;
    
    InfoDialogClickListener(AccountFormFragment dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (which) {
            case 0:
                ((AccountFormFragment) this.dialog).listener.pickAccountPicture();
                dialog.dismiss();
                break;

            case 1:
                ((AccountFormFragment) this.dialog).listener.takeAccountPicture(1);
                dialog.dismiss();
                break;
        }
    }
}
