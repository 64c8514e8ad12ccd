/*
 * Holds the views of one winners board row and fills its points text and avatar. Points are shown
 * with the localized points suffix. The avatar is loaded locally first and otherwise requested
 * from the server.
 */
package com.elvivik.paleochallenge.fragments;

import com.elvivik.paleochallenge.R;
import com.elvivik.paleochallenge.customViews.PCProfileImageView;
import com.elvivik.paleochallenge.customViews.PCTextView;
import com.elvivik.paleochallenge.callbacks.MainCallbacks;
import com.elvivik.paleochallenge.utils.ImageUtils;

import org.json.JSONObject;

class WinnerViewHolder
{
    private final String pointsSuffix;
    public PCTextView rankView;
    public PCProfileImageView avatarView;
    public PCTextView nameView;
    public PCTextView pointsView;

    final WinnersAdapter adapter;

    WinnerViewHolder(WinnersAdapter a)
    {
        adapter = a;
        // The suffix is looked up once per holder; because holders are reused with their rows, the
        // lookup is not repeated for each bind.
        pointsSuffix = a.owner.getString(R.string.pts);
    }
    public void setPoints(int points)
    {
        // For example, 120 points is shown as 120 followed by the suffix string, with no space
        // added.
        pointsView.setText(points + pointsSuffix);
    }

    public void loadPicture(String pictureId)
    {
        // request the picture from the server when it is not available locally
        if (!ImageUtils.loadProfileImage(adapter.owner.getActivity(), avatarView, pictureId))
        {
            // "-1" marks a winner without a picture, so no request is sent for it.
            if (!pictureId.equals("-1"))
            {
                ((MainCallbacks)adapter.owner.getActivity()).sendRequest("https://www.service.example/v1.5/api/getPicture/" + pictureId, new JSONObject(), null, true, null, "", pictureId);
            }
        }
    }
}
