/*
 * Contract a host activity implements so dialogs can ask for a camera capture or a gallery pick,
 * with separate entry points for account pictures.
 */
package com.elvivik.paleochallenge.callbacks;

/**
 * Asks the host to take a picture with the camera or pick one from the gallery; the account
 * screens use the Account pair.
 */
public interface PictureSourceListener {
    public void takePicture(int type);
    public void takeAccountPicture(int type);
    public void pickPicture();
    public void pickAccountPicture();
}
