/*
 * Item handler for the image-source list built by CreateChallengeTwoFragment. It forwards the
 * chosen item to the fragment's PictureSourceListener callback, passing capture type 1 for the
 * camera, and then dismisses the list.
 */
package com.elvivik.paleochallenge.fragments;

import android.content.DialogInterface;

class ChallengeImageSourceListener implements DialogInterface.OnClickListener  {
	final CreateChallengeTwoFragment owner;
	
	ChallengeImageSourceListener(CreateChallengeTwoFragment owner) {
		this.owner = owner;
	}
	
	/**
	 * The index follows the order of items in showImageSourceDialog: 0 is gallery, 1 is camera.
	 * Any other index does nothing.
	 */
	public void onClick(DialogInterface dialog, int item) {
	    switch(item) {
	    case 0: //gallery
	    	owner.callback.pickPicture();
			dialog.dismiss();
	    	break;
	    case 1: //camera
	    	owner.callback.takePicture(1);
			dialog.dismiss();
	    	break;
	    }
	}

}
