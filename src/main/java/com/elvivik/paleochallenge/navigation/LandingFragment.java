/*
 * Hosts a paged set of challenge screens whose Slot list comes from ChallengeManager for the
 * section given in the arguments. ChallengePagerAdapter builds the pages into fragmentCache,
 * LandingPageListener keeps the dot indicator and tabs in step, and handleResult routes results
 * from the activity to the header images, the current page or a full page rebuild. Section 0 also
 * shows a header with the challenge picture, title and user picture and name, and its title and
 * picture open the rename and picture dialogs. Arguments must be present at onCreate, and the
 * activity must implement PictureSourceListener and is cast to MainCallbacks wherever requests are
 * sent.
 */
package com.elvivik.paleochallenge.navigation;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.elvivik.paleochallenge.R;
import com.elvivik.paleochallenge.base.BaseFragment;
import com.elvivik.paleochallenge.callbacks.FragmentFactory;
import com.elvivik.paleochallenge.callbacks.IndexListener;
import com.elvivik.paleochallenge.callbacks.MainCallbacks;
import com.elvivik.paleochallenge.callbacks.PictureSourceListener;
import com.elvivik.paleochallenge.customViews.PCButtonView;
import com.elvivik.paleochallenge.customViews.PCEditText;
import com.elvivik.paleochallenge.customViews.PCPageIndicatorView;
import com.elvivik.paleochallenge.customViews.PCProfileImageView;
import com.elvivik.paleochallenge.customViews.PCTextView;
import com.elvivik.paleochallenge.customViews.PCViewPager;
import com.elvivik.paleochallenge.fragments.ChallengeStatsFragment;
import com.elvivik.paleochallenge.model.Challenge;
import com.elvivik.paleochallenge.model.ObjectEntry;
import com.elvivik.paleochallenge.model.UserProfile;
import com.elvivik.paleochallenge.utils.AppPreferences;
import com.elvivik.paleochallenge.utils.ChallengeManager;
import com.elvivik.paleochallenge.utils.ImageFileCache;
import com.elvivik.paleochallenge.utils.ImageUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class LandingFragment extends BaseFragment implements View.OnClickListener,
        IndexListener {
    /**
     * Page fragments keyed by pager position, filled by ChallengePagerAdapter and replaced whole
     * in handleResult to force every page to be rebuilt.
     */
    HashMap fragmentCache;
    PCViewPager viewPager;
    /**
     * Bundle given to every page fragment ChallengePagerAdapter builds; it starts as this
     * fragment's own arguments.
     */
    Bundle pageArgs;
    /**
     * 0 shows the challenge header with its rename and picture actions; any other value hides the
     * header, and 1 also lets LandingPageListener drive the activity's tabs.
     */
    int section;
    /**
     * Picture id of the active challenge, set in bindHeader; it matches returned images and names
     * the upload target.
     */
    private String challengePictureId;
    /**
     * Shown in the header and prefilled in the rename dialog; SaveNameClickListener overwrites it.
     */
    String teamName;

    /**
     * The attached activity, set in onAttach; it receives the gallery and camera requests.
     */
    PictureSourceListener controller;
    private PCProfileImageView profileImage;
    private PCProfileImageView challengeImage;
    private PCTextView titleView;
    private PCTextView dateView;
    /**
     * Start page for section 0, where -1 opens page 1; Bundle.getInt gives 0 for a missing key, so
     * an absent value opens page 0.
     */
    private int startFromKey;
    private PCTextView userNameView;
    private ChallengePagerAdapter pagerAdapter;
    /**
     * Slot list for the section, loaded in onCreate; its size is both the page count and the dot
     * count.
     */
    ArrayList pages;
    private PCPageIndicatorView pageIndicator;
    private Typeface typeface;

    /**
     * Created with the fragment, so it exists before onCreateView attaches it.
     */
    public ViewPager.OnPageChangeListener pageListener = new LandingPageListener(this);

    /**
     * Returns the fragment currently shown by the pager.
     */
    final Fragment currentFragment() {
        // Null when the current position has no cached page yet, for example right after
        // handleResult swaps in a new cache.
        return (Fragment) fragmentCache.get(viewPager.getCurrentItem());
    }

    void updatePageIndicator(int selection) {
        // Null only before onCreateView has assigned it, so earlier calls are ignored.
        if (pageIndicator == null) {
            return;
        }
        // Pager positions start at 0 while the indicator counts from 1, so position 0 becomes page
        // 1.
        pageIndicator.setCurrentPage(selection + 1);
    }

    private void showNameDialog() {
        // A new dialog is built on each click, prefilled with the current teamName, and its Cancel
        // and Set buttons each get a handler that dismisses it.
        Dialog dialog = new Dialog(getActivity());
        dialog.setContentView(R.layout.pc_dialog_create_challenge_team_name_layout);
        dialog.setTitle(R.string.challenge_title);
        PCEditText teamNameET = (PCEditText) dialog.findViewById(R.id.teamNameET);
        teamNameET.setText(teamName);
        PCButtonView cancelBTN = (PCButtonView) dialog.findViewById(R.id.cancelBTN);
        PCButtonView setBTN = (PCButtonView) dialog.findViewById(R.id.setBTN);
        // force the keyboard to show when the dialog opens
        dialog.setOnShowListener(new DialogShowListener(this, teamNameET));

        cancelBTN.setOnClickListener(new DismissClickListener(this, dialog));

        setBTN.setOnClickListener(new SaveNameClickListener(this, teamNameET, dialog));
        dialog.show();
    }

    /**
     * Stores arguments for passing into page fragments
     *
     * @param args the arguments to set
     */
    private void storeArguments(Bundle args) {
        pageArgs = args;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.pc_pager_landing_layout, container, false);

        // Loaded on every view creation and applied only to the section-0 title.
        typeface = Typeface.createFromAsset(getActivity()
                .getAssets(), "fonts/" + "HelveticaNeueLTStd_BdCn" + ".ttf");

        viewPager = (PCViewPager) v.findViewById(R.id.pcViewPager);
        // The adapter is given the activity's fragment manager, so page fragments live there
        // rather than as children of this fragment.
        pagerAdapter = new ChallengePagerAdapter(this, getActivity().getSupportFragmentManager());

        viewPager.setAdapter(pagerAdapter);

        // Attached before any setCurrentItem below, so the first page change also reaches
        // LandingPageListener.
        viewPager.setOnPageChangeListener(pageListener);

        // margin is ImageUtils.dpToPx of marginDp 4 and spaces the indicator dots.
        int marginDp = 4, margin;
        margin = ImageUtils.dpToPx(getActivity(), marginDp);
        ChallengeManager challengeManager = ChallengeManager.getInstance();
        // challengeImage, profileImage, titleView and the other header views are assigned only
        // here, so they stay null in other sections.
        if (section == 0) {
            challengeImage = (PCProfileImageView) v.findViewById(R.id.imageChallengeImage);
            titleView = (PCTextView) v.findViewById(R.id.textChallengeTitle);
            profileImage = (PCProfileImageView) v.findViewById(R.id.imageUserProfileImage);
            userNameView = (PCTextView) v.findViewById(R.id.userProfileTV);
            v.findViewById(R.id.userInfoBlockUserName).setVisibility(View.GONE);
            v.findViewById(R.id.linearLayoutStartDate).setVisibility(View.VISIBLE);
            dateView = (PCTextView) v.findViewById(R.id.userInfoBlockDate);
            titleView.setTypeface(typeface);
            titleView.setOnClickListener(this);
            challengeImage.setOnClickListener(this);

            // Must follow the view lookups above, since bindHeader writes to all four header
            // views.
            bindHeader(challengeManager);

            pageIndicator = (PCPageIndicatorView) v.findViewById(R.id.imageDots);
            layoutIndicator((LinearLayout.LayoutParams)pageIndicator.getLayoutParams(), margin);
            updatePageIndicator(0);
            // A limit equal to the page count keeps every built page attached while swiping.
            viewPager.setOffscreenPageLimit(pages.size());
            if (pagerAdapter != null) {
                pagerAdapter.notifyDataSetChanged();
            }
            // With startFromKey 2 the pager opens on the third page; with -1 it opens on the
            // second.
            if (startFromKey == -1) {
                viewPager.setCurrentItem(1);
            } else {
                viewPager.setCurrentItem(startFromKey);
            }
        } else {
            // hide the header block
            View vv = v.findViewById(R.id.parentLL);
            // Other sections use a separate indicator view, foodGuidePagerDotsPIV, made visible
            // here.
            vv.setVisibility(View.GONE);

            pageIndicator = (PCPageIndicatorView) v.findViewById(R.id.foodGuidePagerDotsPIV);

            pageIndicator.setVisibility(View.VISIBLE);
            layoutIndicator((RelativeLayout.LayoutParams)pageIndicator.getLayoutParams(), margin);

            updatePageIndicator(0);
            // No setCurrentItem follows here, so these sections start on page 0.
            viewPager.setOffscreenPageLimit(pages.size());
            if (pagerAdapter != null) {
                pagerAdapter.notifyDataSetChanged();
            }
        }

        return v;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The activity must implement PictureSourceListener. Otherwise the ClassCastException is
            // rethrown with the activity in its message.
            controller = (PictureSourceListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement PictureSourceListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        Bundle args = getArguments();
        // getArguments must not be null; missing keys read as 0, so section then defaults to the
        // header layout.
        section = args.getInt("section");
        startFromKey = args.getInt("startFromKey");
        // Loaded before any view exists because onCreateView and the adapter both read pages.
        pages = ChallengeManager.getInstance().getGroups(section);

        // A fresh cache per creation; the stored arguments go to every page until handleResult
        // replaces them.
        fragmentCache = new HashMap();
        storeArguments(args);
    }

    public void layoutIndicator(LinearLayout.LayoutParams pp, int margin) {
        int height = pageIndicator.getLayoutParams().height;
        // For n pages and margin m this equals m*(3n - 1): with 3 pages and m = 8 px, 5*16 - 2*8 =
        // 64 px.
        pp.width = (pages.size() + pages.size() - 1) * (2 * margin) - (pages.size() - 1) * margin;
        pageIndicator.setLayoutParams(pp);
        // Dot size is half the indicator's layout height, which itself is left as the layout set
        // it.
        pageIndicator.configureSimple(pages.size(), height / 2, margin, true);
    }

    /**
     * Same computation for a RelativeLayout parent; the cast at the call site picks the overload.
     */
    public void layoutIndicator(RelativeLayout.LayoutParams pp, int margin) {
        int height = pageIndicator.getLayoutParams().height;
        pp.width = (pages.size() + pages.size() - 1) * (2 * margin) - (pages.size() - 1) * margin;
        pageIndicator.setLayoutParams(pp);
        pageIndicator.configureSimple(pages.size(), height / 2, margin, true);
    }

    public void bindHeader(ChallengeManager challengeManager) {
        AppPreferences prefs = AppPreferences.getInstance();
        Challenge challenge = challengeManager.getActiveChallenge();
        // Needs an active challenge; its picture id decides which cached file or request backs the
        // header image.
        challengePictureId = challenge.getPictureId();
        String profileImageId = "-1";
        // Any error reading the preference leaves "-1", the value that means no profile picture.
        try {
            profileImageId = prefs.getString
                    ("user_profile_image_id_key", "-1");
        } catch (Exception e) {
        }
        // 90 and 70 are the sizes passed for the challenge and profile views.
        ImageUtils.setProfileImageSize(getActivity(), challengeImage, 90);
        ImageUtils.setProfileImageSize(getActivity(), profileImage, 70);
        // the profile image
        String fileKey = "paleoChallenge_" + profileImageId;
        // Files are keyed "paleoChallenge_" plus the picture id, and each view's tag holds that
        // same key.
        boolean isSaved =
                ImageUtils.fileExists(getActivity(), fileKey);
        profileImage.setTag(fileKey);
        // A cached file is shown directly; otherwise a request is sent only for a real id, and
        // handleResult's HashMap branch matches returned images by that id.
        if (isSaved) {
            // read it from the file system
            ImageFileCache.getInstance().display(fileKey, getActivity(),
                    profileImage);
        } else {
            // don't get the template default
            if (!profileImageId.equals("-1")) {
                ((MainCallbacks) getActivity()).sendRequest("https://www.service.example/v1.5/api/getPicture/"
                                + profileImageId, new JSONObject(), null, true, null, "",
                        profileImageId);
            }
        }

        // the challenge image
        fileKey = "paleoChallenge_" + challengePictureId;
        // The challenge picture goes through the same file check, with its own key replacing the
        // profile one.
        isSaved =
                ImageUtils.fileExists(getActivity(), fileKey);
        challengeImage.setTag(fileKey);
        if (isSaved) {
            // read from the cached file
            ImageFileCache.getInstance().display(fileKey, getActivity(),
                    challengeImage);
        } else {
            // only requested when the challenge has a picture
            if (!challengePictureId.equals("-1")) {
                ((MainCallbacks) getActivity()).sendRequest(
                        "https://www.service.example/v1.5/api/getPicture/" + challengePictureId,
                        new JSONObject(), null, true, null, "",
                        challengePictureId);
            }
        }
        // Missing names default to empty strings, leaving blank lines in the name block.
        String firstName = prefs.getString
                ("user_first_name_key", "");
        String lastName = prefs.getString
                ("user_last_name_key", "");
        teamName = challenge.getName();
        titleView.setText(teamName);

        // First and last name are stacked on two lines in bold.
        userNameView.setText(Html.fromHtml("<strong>" + firstName
                + "<br />" + lastName + "</strong>"));
    }

    @Override
    public void handleResult(Object info) {
        // Strings not starting with "/" are passed to the current page; strings starting with "/"
        // skip this branch and reach the last one as file paths.
        if (info instanceof String && !((String) info).startsWith("/")) {
            ((FragmentFactory) currentFragment()).handleResult(info);
            // When the stats page class name comes back in section 0, the header title and creator
            // date are reread from the active challenge.
            if (((String) info).equals(ChallengeStatsFragment.class.getName()) && section == 0) {
                Challenge challenge = ChallengeManager.getInstance()
                        .getActiveChallenge();
                titleView.setText(challenge.getName());
                UserProfile creator = challenge.getCreator();
                // With no creator the date shown before stays.
                if (creator != null) {
                    String date = ImageUtils.formatDate(creator.getTimestamp());
                    dateView.setText(date);
                }

            }
        } else if (info instanceof ObjectEntry) {
            ObjectEntry entry = (ObjectEntry) info;
            // ObjectEntry values that aren't a Bundle are ignored.
            if (entry.getValue() instanceof Bundle) {
                // got the page args back - update this fragment and recreate all its children
                storeArguments((Bundle) entry.getValue());
                // The pages around the current one are built first and read the plan, so the new
                // plan is loaded before page 0 is. A fresh cache plus POSITION_NONE in
                // ChallengePagerAdapter makes every page get built again with the new arguments.
                ChallengeManager.getInstance().loadPlan(pageArgs.getInt("type"));
                fragmentCache = new HashMap();
                if (pagerAdapter != null)
                    pagerAdapter.notifyDataSetChanged();
                // The pager returns to the first page after the rebuild.
                viewPager.setCurrentItem(0);
            }
        } else if (info instanceof HashMap) {
            // an image has returned
            HashMap map = (HashMap) info;
            // The challenge picture is checked first; challengeImage is null outside section 0, so
            // there only the profile picture or the current page can take the map, and maps
            // matching neither header id go to the current page.
            AppPreferences prefs = AppPreferences.getInstance();
            String profileImageId = prefs.getString
                    ("user_profile_image_id_key", "-1");
            // see which image was received
            if (challengeImage != null && map.containsKey(challengePictureId)) {
                challengeImage.setImage((Bitmap) map.get(challengePictureId));
            } else if (!profileImageId.equals("-1") && map.containsKey(profileImageId))
                profileImage.setImage((Bitmap) map.get(profileImageId));
             else {
                ((FragmentFactory) currentFragment()).handleResult(info);
            }
        } else if (info instanceof Uri || info instanceof String) {
            // SaveImageTask hands back the picked image as a file path
            Uri uri = info instanceof Uri ? (Uri) info : Uri.fromFile(new File((String) info));
            Bitmap bm = ImageUtils.getRotatedBitmapFromUri(getActivity(), uri);

            // The temporary file name must match the one passed to uploadPicture together with
            // challengePictureId.
            ImageUtils.saveBitmap(getActivity(), "paleoChallengeTemp.jpeg", bm);
            ((MainCallbacks) getActivity()).uploadPicture(challengePictureId, "paleoChallengeTemp.jpeg");
            // The header shows the new picture at once, without waiting on the upload.
            challengeImage.setImage(bm);
        }
    }

    @Override
    public void onDetach() {
        // clear the stored plan
        ChallengeManager.getInstance().setPlan(null);
        // The plan is cleared before the superclass detaches, so it doesn't outlive this fragment.
        super.onDetach();
    }

    @Override
    public void onItemChanged(int index) {
        // Scrolls with animation to the requested page.
        viewPager.setCurrentItem(index, true);
    }

    @Override
    public void onClick(View v) {
        // These are separate checks, not else-if; since the ids differ, a click matches at most
        // one.
        if (v.getId() == R.id.textChallengeTitle) {
            showNameDialog();
        }
        if (v.getId() == R.id.imageChallengeImage) {
            // The item order fixes the indexes ImageChoiceListener switches on: 0 for the gallery,
            // 1 for the camera.
            CharSequence[] items = {getString(R.string.browse_gallery),
                    getString(R.string.take_photo)};

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(R.string.please_choose_from_);
            builder.setItems(items, new ImageChoiceListener(this));
            builder.setNegativeButton(getString(R.string.cancel), new CancelClickListener(this));
            AlertDialog alert = builder.create();
            alert.show();
        }

        if (v.getId() == R.id.navBackBtn) {
            // The page opened depends only on whether an active challenge exists.
            if (ChallengeManager.getInstance().getActiveChallenge() != null) {
                ((MainCallbacks) getActivity()).openPage(9, null);
            } else {
                ((MainCallbacks) getActivity()).openPage(7, null);
            }
        }
    }
}
