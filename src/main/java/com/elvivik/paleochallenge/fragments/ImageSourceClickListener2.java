package com.elvivik.paleochallenge.fragments;

import android.content.DialogInterface;

class ImageSourceClickListener2 implements DialogInterface.OnClickListener  {
	final CreateChallengeFragment2 owner;
	
	ImageSourceClickListener2(CreateChallengeFragment2 owner) {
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
