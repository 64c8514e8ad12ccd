/*
 * Shows one of four dialog kinds inside a support DialogFragment, chosen by an integer type: a
 * progress dialog, an alert with one Ok button, an Ok/Cancel confirmation, or a full-screen web
 * page. The constructors only store settings. The dialog itself is built later in onCreateDialog,
 * which the framework calls and which first reads the settings back from saved state when the
 * fragment was recreated. The alert and confirm buttons all route to this fragment's onClick,
 * which only dismisses.
 */
package com.elvivik.paleochallenge.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;

import com.elvivik.paleochallenge.R;
import com.elvivik.paleochallenge.customViews.PCWebView;

public class MessageDialogFragment extends android.support.v4.app.DialogFragment implements DialogInterface.OnClickListener {
	
	private String webUrl;
	private int dialogType; // 0 progress dialog | 1 alert dialog | 2 confirm dialog
	private String title;
	private String message;
	private boolean cancelable;
	
	public MessageDialogFragment() {
		
	}
	
	/**
	 * Used for the web dialog, type 3. Title and message stay null, and cancelable keeps its
	 * default of false.
	 */
	public MessageDialogFragment(int dialogType, String webUrl) {
		this.dialogType = dialogType;
		this.webUrl = webUrl;
	}
	
	public MessageDialogFragment(int dialogType, String title, String message, boolean cancelable) {
		 	this.dialogType = dialogType;
		 	this.title = title;
		 	this.message = message;
		 	this.cancelable = cancelable;
		 	
		 	// Sets the fragment's own cancel flag, which DialogFragment applies to the dialog it
		 	// shows. The builders below also pass the same flag to each dialog directly.
		 	setCancelable(cancelable);
	}
	
	private Dialog createWebDialog() {
		LayoutInflater inflater = getActivity().getLayoutInflater();
		View dialogLayout = inflater.inflate(R.layout.pc_dialog_web_layout, null);
		
		ImageButton menuIB = (ImageButton) dialogLayout.findViewById(R.id.navOptionsBtn);
		ImageButton homeIB = (ImageButton) dialogLayout.findViewById(R.id.navHomeBtn);
		ImageButton backIB = (ImageButton) dialogLayout.findViewById(R.id.navBackBtn);
		
		PCWebView pcWV = (PCWebView) dialogLayout.findViewById(R.id.dialogWV);
		
		menuIB.setVisibility(View.GONE); //no need to show menu or home
		homeIB.setVisibility(View.GONE);
		backIB.setVisibility(View.VISIBLE);
		// Pressing the back image button dismisses the whole fragment and so closes the page.
		backIB.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MessageDialogFragment.this.dismiss(); //dismiss current dialog
			}
		});
		
        pcWV.setupWebView(webUrl);
		
       // Uses a full-screen theme without a title bar. requestWindowFeature has to come before
       // setContentView, or Android rejects it.
       Dialog dialog = new Dialog(getActivity(), android.R.style.Theme_Light_NoTitleBar_Fullscreen);
       dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
       dialog.setContentView(dialogLayout);
       
       // Forces the fragment to be non-cancelable, so the system back key leaves the page open.
       // The back image button above is the way to close it.
       setCancelable(false);
       
        return dialog;
	}
	
	public Dialog createAlertDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(title);
        builder.setMessage(message);
        // Passing this as the listener sends the Ok press to onClick below.
        builder.setPositiveButton("Ok", this);
        builder.setCancelable(cancelable);
        return builder.create();
	}
	
	public Dialog createProgressDialog() {
		// Has no title and no buttons. Only the message and the cancel flag are applied.
		ProgressDialog progressDialog = new ProgressDialog(getActivity());
    	progressDialog.setMessage(message);
    	progressDialog.setCancelable(cancelable);
    	return progressDialog;
	}
	
	public Dialog createConfirmDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton("Ok", this);
        // Both buttons go to the same onClick, which dismisses no matter which one was pressed.
        builder.setNegativeButton("Cancel", this);
        builder.setCancelable(cancelable);
        return builder.create();
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// A fragment rebuilt by the system comes back through the no-arg constructor, so its
		// settings are kept here and read back in onCreateDialog.
		outState.putInt("dialogType", dialogType);
		outState.putString("webUrl", webUrl);
		outState.putString("title", title);
		outState.putString("message", message);
		outState.putBoolean("cancelable", cancelable);
	}
	
	@Override
     public Dialog onCreateDialog(Bundle savedInstanceState) {
		// After recreation the fields hold only the no-arg constructor's defaults, so they must be
		// restored before the switch picks a builder.
		if (savedInstanceState != null) {
			dialogType = savedInstanceState.getInt("dialogType");
			webUrl = savedInstanceState.getString("webUrl");
			title = savedInstanceState.getString("title");
			message = savedInstanceState.getString("message");
			cancelable = savedInstanceState.getBoolean("cancelable");
		}
		Dialog result = null;
		// A fragment built with the no-arg constructor and no saved state has type 0, so it gets a
		// progress dialog with a null message. Any type outside 0 to 3 leaves the result null.
		switch(dialogType) {
		case 0: 
			result = createProgressDialog();
			break;
		case 1:
			result = createAlertDialog();
			break;
		case 2:
			result = createConfirmDialog();
			break;
		case 3: 
			result = createWebDialog();
			break;
		default:
			break;
		}
        
        return result;
     }

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
