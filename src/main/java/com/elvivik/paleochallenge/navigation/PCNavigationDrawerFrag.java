/*
 * Fragment that builds the side navigation drawer. Its header shows either the signed-in user's
 * avatar and name or a signed-out banner, and its list of destinations depends on whether a user
 * id is stored. A row click passes the row's fragment index to the host activity through
 * ItemSelectListener and closes the drawer. The activity must implement that listener and must
 * call setUp once the view exists, because setUp supplies the DrawerLayout and the toggle that
 * toggling, locking, menu handling and configuration changes rely on. refresh re-reads the stored
 * user data and rebuilds both header and list.
 */
package com.elvivik.paleochallenge.navigation;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.elvivik.paleochallenge.R;
import com.elvivik.paleochallenge.base.BaseFragment;
import com.elvivik.paleochallenge.customViews.PCProfileImageView;
import com.elvivik.paleochallenge.customViews.PCTextView;
import com.elvivik.paleochallenge.utils.AppPreferences;
import com.elvivik.paleochallenge.utils.ImageUtils;

public class PCNavigationDrawerFrag extends BaseFragment {

    private LinearLayout loggedInContainer;
    String[] titles;
    int[] fragIndexes;
    int[] iconResIds;
    DrawerLayout drawerLayout;
    private View drawerView;
    boolean drawerLearned;
    private boolean hasSavedState;
    private ListView drawerList;
    private RelativeLayout loggedOutHeader;
    private ItemSelectListener callbacks;
    private int selectedPosition = 0;
    ActionBarDrawerToggle drawerToggle;
    private int avatarSize;
    private PCProfileImageView profileImage;
    private PCTextView titleText;

    /**
     * Receives the fragment index stored in the clicked row's ViewHolder. That value is kept as
     * selectedPosition, saved across recreation and used as the checked row when the list is
     * rebuilt. The null checks let this run before setUp or after onDetach.
     */
    private void selectItem(int position) {
        selectedPosition = position;
        if (drawerList != null) {
            drawerList.setItemChecked(position, true);
        }
        if (drawerLayout != null) {
            drawerLayout.closeDrawer(drawerView);
        }
        if (callbacks != null) {
            callbacks.onItemSelected(position);
        }
    }

    /**
     * Opens or closes the right-hand drawer. Open state is read from drawerView, so setUp must
     * have run first, otherwise drawerLayout is null when opening.
     */
    public void toggleDrawer() {
        if (isDrawerOpen())
            drawerLayout.closeDrawer(Gravity.RIGHT);
        else {
            drawerLayout.openDrawer(Gravity.RIGHT);
        }
    }

    public void closeDrawer() {
        if (isDrawerOpen()) {
            drawerLayout.closeDrawer(Gravity.RIGHT);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // 70 dp converted to pixels; updateHeader uses it for both sides of the avatar and for the
        // signed-out header height.
        avatarSize = ImageUtils.dpToPx(getActivity(), 70);

        View view = inflater.inflate(R.layout.fragment_navigation_drawer, container, false);

        drawerList = (ListView) view.findViewById(R.id.navDrawerLV);
        loggedOutHeader = ((RelativeLayout) view.findViewById(R.id.paleoHomeTitleRL));
        loggedInContainer = (LinearLayout) view.findViewById(R.id.linearLayoutContainer);
        profileImage = (PCProfileImageView) view.findViewById(R.id.imageChallengeImage);
        titleText = (PCTextView) view.findViewById(R.id.textChallengeTitle);

        updateHeader();

        drawerList.setOnItemClickListener(new DrawerItemClickListener(this));

        // A stored user id other than the default -1 means signed in and selects list set 1;
        // otherwise the signed-out set 2 is used.
        if (AppPreferences.getInstance().getInt("user_id_key", -1) != -1) {
            populateDrawer(1);
        } else {
            populateDrawer(2);
        }

        return view;
    }

    public void updateHeader() {

        // The avatar is forced square at avatarSize, and the signed-out header takes the same
        // height, so the header keeps its height whichever of the two is visible.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) profileImage.getLayoutParams();
        params.width = avatarSize;
        params.height = avatarSize;

        LinearLayout.LayoutParams paramsTwo = (LinearLayout.LayoutParams) loggedOutHeader.getLayoutParams();
        paramsTwo.height = params.height;
        loggedOutHeader.setLayoutParams(paramsTwo);

        if (AppPreferences.getInstance().getInt("user_id_key", -1) == -1) {
            loggedInContainer.setVisibility(View.GONE);
            loggedOutHeader.setVisibility(View.VISIBLE);
        } else {
            loggedInContainer.setVisibility(View.VISIBLE);
            loggedOutHeader.setVisibility(View.GONE);
        }

        profileImage.setLayoutParams(params);
        profileImage.setSize(avatarSize);

        String firstName = AppPreferences.getInstance().getString("user_first_name_key", "");
        String lastName = AppPreferences.getInstance().getString("user_last_name_key", "");

        // Holds the stored image id, or "-1" when none is stored. The bitmap is read from a file
        // named paleoChallenge_ plus that id, and a missing file clears the avatar image.
        String imageId = "-1";
        if (!AppPreferences.getInstance().getString("user_profile_image_id_key", "-1").equals("-1")) {
            imageId = AppPreferences.getInstance().getString("user_profile_image_id_key", "-1");
        }

        Bitmap profBmp = ImageUtils.loadBitmapFromFile(getActivity(), "paleoChallenge_" + imageId);
        if (profBmp != null)
            profileImage.setImage(profBmp);
        else
            profileImage.setImage(null);

        titleText.setText(Html.fromHtml(firstName + "<br />" + lastName));
    }

    public void setUp(int fragmentId, DrawerLayout drawerLayout) {
        drawerView = getActivity().findViewById(fragmentId);
        this.drawerLayout = drawerLayout;

        // The shadow is set for the start edge, while toggleDrawer and closeDrawer act on the
        // right edge.
        this.drawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);

        drawerToggle = new DrawerToggle(this, getActivity(), drawerLayout,
                R.drawable.ic_drawer, R.string.navigation_drawer_open, R.string.navigation_drawer_close);

        // The drawer opens by itself only while navigation_drawer_learned is false in the default
        // shared preferences and the fragment is not being restored from saved state.
        if ((!drawerLearned) && (!hasSavedState)) {
            drawerLayout.openDrawer(drawerView);
        }

        // DrawerRunnable is posted to the layout's message queue, so it runs after the current
        // setup finishes rather than inside this call.
        drawerLayout.post(new DrawerRunnable(this));

        drawerLayout.setDrawerListener(drawerToggle);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Fails early with a clearer message when the host activity does not implement
        // ItemSelectListener.
        try {
            callbacks = (ItemSelectListener) activity;
        } catch (ClassCastException ex) {
            throw new ClassCastException("Activity must implement ItemSelectListener.");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
        drawerLearned = sp.getBoolean("navigation_drawer_learned", false);

        if (savedInstanceState != null) {
            // Restores the position saved in onSaveInstanceState and records that saved state
            // exists, which stops setUp from opening the drawer by itself.
            selectedPosition = savedInstanceState.getInt("selected_navigation_drawer_position");
            hasSavedState = true;
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Locked keeps the drawer closed; setUp must have run first.
     */
    public void setDrawerLocked(boolean lock) {
        if (lock)
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        else {
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toggle gets the first chance to consume the item, for example the home button;
        // action_example is consumed with no action.
        if (drawerToggle.onOptionsItemSelected(item)) {
            return true;
        }

        int id = item.getItemId();
        if (id == R.id.action_example) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void refresh() {
        updateHeader();
        if (AppPreferences.getInstance().getInt("user_id_key", -1) == -1) {
            populateDrawer(2);
        } else {
            populateDrawer(1);
        }
    }

    /**
     * Index 1 selects the signed-in arrays and any other value the signed-out ones. The three
     * arrays run in parallel, and icon names are turned into drawable ids through getIdentifier,
     * which yields 0 for a name with no matching drawable. They are all assigned before the
     * adapter is created, and the saved selection is checked again afterwards.
     */
    public void populateDrawer(int index) {
        String[] iconDrArr;
        if (index == 1) {
            titles = getResources().getStringArray(R.array.logged_in_drawer_arr);
            iconDrArr = getResources().getStringArray(R.array.logged_in_drawer_icon_arr);
            fragIndexes = getResources().getIntArray(R.array.logged_in_drawer_frag_index_arr);
        } else {
            titles = getResources().getStringArray(R.array.logged_out_drawer_arr);
            iconDrArr = getResources().getStringArray(R.array.logged_out_drawer_icon_arr);
            fragIndexes = getResources().getIntArray(R.array.logged_out_drawer_frag_index_arr);
        }

        iconResIds = new int[iconDrArr.length];
        for (int i = 0; i < iconDrArr.length; i++) {
            iconResIds[i] = getResources().getIdentifier(iconDrArr[i], "drawable", getActivity().getPackageName());
        }

        DrawerAdapter adapter = new DrawerAdapter(this);
        drawerList.setAdapter(adapter);
        drawerList.setItemChecked(selectedPosition, true);
    }

    public boolean isDrawerOpen() {
        return (drawerLayout != null) && (drawerLayout.isDrawerOpen(drawerView));
    }

    @Override
    public void onDetach() {
        super.onDetach();
        callbacks = null;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("selected_navigation_drawer_position", selectedPosition);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // drawerToggle is assigned only in setUp, so a configuration change before setUp would
        // fail here.
        drawerToggle.onConfigurationChanged(newConfig);
    }

    /**
     * Static listener that holds an explicit fragment reference; it relies on every row view
     * carrying a ViewHolder tag.
     */
    static class DrawerItemClickListener implements AdapterView.OnItemClickListener {

        final PCNavigationDrawerFrag fragment;

        DrawerItemClickListener(PCNavigationDrawerFrag fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            ViewHolder holder = (ViewHolder) view.getTag();
            fragment.selectItem(holder.getFragIndex());
        }
    }
}
