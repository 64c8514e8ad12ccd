/*
 * Declares what a host screen provides to the rest of the app: uploading one picture or many,
 * sending requests with options for progress and tagging, showing info, detail and error pages,
 * selecting tabs, exposing the TabController, opening pages by type with a Bundle, and sharing a
 * challenge name on Twitter or Facebook.
 */
package com.elvivik.paleochallenge.callbacks;

import android.os.Bundle;

import com.elvivik.paleochallenge.navigation.TabController;

import java.util.ArrayList;

import org.json.JSONObject;

public interface MainCallbacks {

    public void uploadPicture(String pictureId, String path);

    public void sendRequest(String url, JSONObject params, ArrayList values, boolean silent, Object tag, String progressMsg, String idTag);

    public void uploadPictures(ArrayList items);

    public void showInfoPage(String page);

    public void showDetail(String detail);

    public void selectTab(int index);

    public TabController getNavigator();

    public void shareOnTwitter(String challengeName);

    public void openPage(int type, Bundle bundle);

    public void shareOnFacebook(String challengeName);
    
    public void showError(String message);
    
}
