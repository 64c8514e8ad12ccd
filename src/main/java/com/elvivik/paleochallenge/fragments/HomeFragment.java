/*
 * Builds the home screen: a welcome title for signed-out users, or a profile panel with picture
 * and name for signed-in users. It also sets up buttons that lead to the create, join,
 * my-challenges and past pages. A user counts as signed in when the stored user id is not -1; this
 * is checked when the view is built and again in handleResult. The profile picture comes from the
 * image cache when its file exists, and is otherwise requested through the activity. A HashMap
 * result in handleResult clears the cache and redraws the picture. Buttons that need an account
 * first pass a number to ChallengeManager.setSortOrder and then open signup.
 */
package com.elvivik.paleochallenge.fragments;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.elvivik.paleochallenge.R;
import com.elvivik.paleochallenge.base.BaseFragment;
import com.elvivik.paleochallenge.callbacks.MainCallbacks;
import com.elvivik.paleochallenge.customViews.PCButtonView;
import com.elvivik.paleochallenge.customViews.PCProfileImageView;
import com.elvivik.paleochallenge.customViews.PCTextView;
import com.elvivik.paleochallenge.utils.AppPreferences;
import com.elvivik.paleochallenge.utils.ChallengeManager;
import com.elvivik.paleochallenge.utils.ImageFileCache;
import com.elvivik.paleochallenge.utils.ImageUtils;

import java.util.HashMap;

import org.json.JSONObject;

public class HomeFragment extends BaseFragment implements View.OnClickListener
{
    private PCTextView welcomeView;
    private PCTextView titleView;
    private PCProfileImageView profileImageView;
    private PCTextView nameView;

    private LinearLayout containerLayout;
    private RelativeLayout titleLayout;

    private ImageButton createButton;
    private ImageButton joinButton;
    private ImageButton myChallengesButton;
    private ImageButton pastButton;
    private PCButtonView whatIsButton;
    private PCButtonView learnMoreButton;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState)
    {
        final View view = inflater.inflate(R.layout.pc_home_frag_layout, null);

        // The fonts are loaded from assets each time the view is created, so these paths must
        // match files in the assets folder.
        final Typeface helvetica_thin_ttf = Typeface.createFromAsset(getActivity().getAssets(), "fonts/HelveticaNeueLTStd_Th.ttf");

        welcomeView = (PCTextView) view.findViewById(R.id.paleoWelcomTV);
        welcomeView.setTypeface(helvetica_thin_ttf);
        titleView = (PCTextView) view.findViewById(R.id.paleoPaleoChallengeTV);
        titleView.setTypeface(helvetica_thin_ttf);
        containerLayout = (LinearLayout) view.findViewById(R.id.linearLayoutContainer);
        containerLayout.setBackgroundColor(Color.TRANSPARENT);
        // 130 dp is converted to pixels for this device before being used as the container's
        // minimum height.
        int minContainerHeight = ImageUtils.dpToPx(getActivity(), 130);
        containerLayout.setMinimumHeight(minContainerHeight);
        titleLayout = (RelativeLayout) view.findViewById(R.id.paleoHomeTitleRL);
        // -1 is the default when no user id is stored, meaning signed out: the title is shown and
        // the profile container is hidden.
        if(AppPreferences.getInstance().getInt("user_id_key", -1) == -1)
        {
            containerLayout.setVisibility(View.GONE);
            titleLayout.setVisibility(View.VISIBLE);
        }
        else
        {
            containerLayout.setVisibility(View.VISIBLE);
            titleLayout.setVisibility(View.GONE);
        }

        profileImageView = (PCProfileImageView) view.findViewById(R.id.imageChallengeImage);
        profileImageView.setOnClickListener(this);
        nameView = (PCTextView)view.findViewById(R.id.textChallengeTitle);
        // updateProfile uses profileImageView and nameView, so it must stay after both lookups.
        updateProfile();


        createButton = (ImageButton) view.findViewById(R.id.homeCreateIB);
        joinButton = (ImageButton) view.findViewById(R.id.homeJoinIB);
        myChallengesButton = (ImageButton) view.findViewById(R.id.homeMyChallengeIB);
        pastButton = (ImageButton) view.findViewById(R.id.homePastIB);

        final Typeface helvetica_bold_ttf = Typeface.createFromAsset(getActivity().getAssets(), "fonts/HelveticaNeueLTStd_Bd.ttf");
        final Typeface helvetica_medium_ttf = Typeface.createFromAsset(getActivity().getAssets(), "fonts/HelveticaNeueLTStd_Md.ttf");
        whatIsButton = (PCButtonView
                ) view.findViewById(R.id.whatIsChallengeBTN);
        // The what-is button gets the medium weight and learn-more gets the bold weight.
        whatIsButton.setTypeface(helvetica_medium_ttf);
        learnMoreButton = (PCButtonView) view.findViewById(R.id.learnMoreBTN);
        learnMoreButton.setTypeface(helvetica_bold_ttf);

        // All of these buttons share this fragment as their listener, and onClick chooses the
        // action by view id.
        createButton.setOnClickListener(this);
        joinButton.setOnClickListener(this);
        myChallengesButton.setOnClickListener(this);
        pastButton.setOnClickListener(this);

        learnMoreButton.setOnClickListener(this);

        return view;
    }

    /**
     * Reads the name and picture id from preferences and sizes the image view. It then shows the
     * picture file if one exists. If there is no file but a picture id is stored, it asks the
     * activity to fetch the picture; the id "-1" means there is no picture and nothing is
     * requested. It is synchronized because onCreateView and handleResult both call it.
     */
    public synchronized void updateProfile()
    {
        final AppPreferences appPrefs = AppPreferences.getInstance();
        final String userFirstName = appPrefs.getString("user_first_name_key", "");
        final String userLastName = appPrefs.getString("user_last_name_key", "");
        final String userProfileImageId = appPrefs.getString("user_profile_image_id_key", "-1");

        ImageUtils.setProfileImageSize(getActivity(), profileImageView, 90);
        // The file name is the prefix plus the picture id; for example, id "42" gives
        // "paleoChallenge_42". The view's tag holds the same value.
        final String profileImagePath = "paleoChallenge_" + userProfileImageId;
        profileImageView.setTag(profileImagePath);
        final boolean fileExists = ImageUtils.fileExists(getActivity(), profileImagePath);

        if(fileExists)
        {
            ImageFileCache.getInstance().display(profileImagePath, getActivity(), profileImageView);
        }
        else if(!userProfileImageId.equals("-1"))
        {
            ((MainCallbacks) getActivity()).sendRequest("https://www.service.example/v1.5/api/getPicture/" + userProfileImageId, new JSONObject(), null, true, null, "", userProfileImageId);
        }
        // Shows first and last name in bold on two lines; a name that isn't stored shows as empty.
        nameView.setText(Html.fromHtml("<strong>" + userFirstName + "<br />" + userLastName + "</strong>"));
    }

    @Override
    public void handleResult(final Object resultObj)
    {
        // Any String result refreshes the profile and re-applies the signed-in or signed-out
        // layout, since the stored user id may have changed.
        if(resultObj != null && resultObj instanceof String)
        {
            updateProfile();
            if(AppPreferences.getInstance().getInt("user_id_key", -1) != -1)
            {
                containerLayout.setVisibility(View.VISIBLE);
                titleLayout.setVisibility(View.GONE);
            }
            else
            {
                containerLayout.setVisibility(View.GONE);
                titleLayout.setVisibility(View.VISIBLE);
            }
        }
        else if(resultObj != null && resultObj instanceof HashMap)
        {
            // Builds the same path that updateProfile uses; the cache is cleared before display so
            // the picture is drawn again from the file.
            final String profileImagePath = "paleoChallenge_" + AppPreferences.getInstance().getString("user_profile_image_id_key", "-1");
            profileImageView.setTag(profileImagePath);
            final ImageFileCache imageCache = ImageFileCache.getInstance();
            imageCache.clearCache();
            imageCache.display(profileImagePath, getActivity(), profileImageView);
        }
    }

    /**
     * Opens page 14 with the signup layout; the type and fromAccountKey values are passed to that
     * page unchanged.
     */
    public void showSignup()
    {
        final Bundle signup = new Bundle();
        signup.putInt("type", 1);
        signup.putInt("fromAccountKey", 7);
        signup.putInt("layoutId", R.layout.pc_signup_frag_layout);
        ((MainCallbacks) getActivity()).openPage(14, signup);
    }

    @Override
    public void onClick(View source)
    {
        switch (source.getId())
        {
            case R.id.homeCreateIB:
                // When signed out, 10 is passed to setSortOrder before signup opens.
                if(AppPreferences.getInstance().getInt("user_id_key", -1) == -1)
                {
                    ChallengeManager.getInstance().setSortOrder(10);
                    showSignup();
                }
                else
                {
                    // Page 25 opens only when the stored purchase value equals this exact string;
                    // any other value, including the empty default, opens page 10 with type 0.
                    final boolean hasPurchased = AppPreferences.getInstance().getString("user_create_challenge_purchase_val", "").equals("14user_create_challenge_purchase_val234");
                    if(hasPurchased == true)
                    {
                        ((MainCallbacks) getActivity()).openPage(25, new Bundle());
                    }
                    else
                    {
                        final Bundle createWarning = new Bundle();
                        createWarning.putInt("type", 0);
                        ((MainCallbacks) getActivity()).openPage(10, createWarning);
                    }
                }
                break;
            case R.id.homeJoinIB:
                //Change fragment Class
                ((MainCallbacks) getActivity()).openPage(21, null);
                break;
            case R.id.homeMyChallengeIB:
                // For a signed-in user, this sends a search request with the user id. Unlike the
                // other requests here, it passes false, the tag "toMyChallenges" and the
                // checking-challenges text.
                int userId = AppPreferences.getInstance().getInt("user_id_key", -1);
                if(userId == -1)
                {
                    ChallengeManager.getInstance().setSortOrder(23);
                    showSignup();
                }
                else
                {
                    try
                    {
                        JSONObject params = new JSONObject();
                        params.put("user_id", userId);
                        ((MainCallbacks) getActivity()).sendRequest("https://www.service.example/v1.5/api/searchChallenges", params, null, false, "toMyChallenges", getActivity().getString(R.string.checking_challenges), "-1");
                    }
                    catch (Exception e)
                    {
                        // A failure while building the parameters is only logged, and no request
                        // is sent.
                        e.printStackTrace();
                    }
                }
                break;
            case R.id.homePastIB:
                if(AppPreferences.getInstance().getInt("user_id_key", -1) == -1)
                {
                    // Same signup gate as create, using 5.
                    ChallengeManager.getInstance().setSortOrder(5);
                    showSignup();
                }
                else
                {
                    ((MainCallbacks) getActivity()).openPage(5, null);
                }
                break;
            case R.id.learnMoreBTN:
                ((MainCallbacks)getActivity()).showInfoPage("popups/faqs.html");
                break;
            default:
                break;
        }
    }
}
