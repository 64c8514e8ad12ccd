/*
 * Screen navigation for the parent activity. Every screen is a TabInfo registered under a tag made
 * from its fragment class name plus an optional suffix, and a numeric index maps to that tag
 * through tabClasses. setupTabs registers all screens and shows home. openTab resolves an index,
 * adjusts where Back leads based on the screen being left, and calls showTab, which swaps
 * fragments in R.id.container in one transaction and informs the TabChangeListener. goBack follows
 * the current screen's backTabIndex. setListener and setupTabs must both run before navigating,
 * since showTab notifies the listener unconditionally and openTab reads currentTab.
 */
package com.elvivik.paleochallenge.navigation;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.widget.TabHost;

import com.elvivik.paleochallenge.R;
import com.elvivik.paleochallenge.activities.PCParentActivity;
import com.elvivik.paleochallenge.activities.PCVideoActivity;
import com.elvivik.paleochallenge.fragments.AccountFormFragment;
import com.elvivik.paleochallenge.fragments.ChallengeJoinFragment;
import com.elvivik.paleochallenge.fragments.CommentsFragment;
import com.elvivik.paleochallenge.fragments.CreateChallengeFragment;
import com.elvivik.paleochallenge.fragments.CreateChallengeTwoFragment;
import com.elvivik.paleochallenge.fragments.CreateChallengeOneFragment;
import com.elvivik.paleochallenge.fragments.EditChallengesFragment;
import com.elvivik.paleochallenge.fragments.EditMyStatsFragment;
import com.elvivik.paleochallenge.fragments.FaqsFragment;
import com.elvivik.paleochallenge.fragments.FeedbackFragment;
import com.elvivik.paleochallenge.fragments.FindChallengesFragment;
import com.elvivik.paleochallenge.fragments.FoodPlanListFragment;
import com.elvivik.paleochallenge.fragments.HistoryFragment;
import com.elvivik.paleochallenge.fragments.HomeFragment;
import com.elvivik.paleochallenge.fragments.JoinChallengeFragment;
import com.elvivik.paleochallenge.fragments.MealPlanFragment;
import com.elvivik.paleochallenge.fragments.MessagesFragment;
import com.elvivik.paleochallenge.fragments.MyChallengesFragment;
import com.elvivik.paleochallenge.fragments.MyStatsFragment;
import com.elvivik.paleochallenge.fragments.NotesFragment;
import com.elvivik.paleochallenge.fragments.PurchaseFragment;
import com.elvivik.paleochallenge.fragments.ScoreboardFragment;
import com.elvivik.paleochallenge.fragments.SettingsFragment;
import com.elvivik.paleochallenge.utils.ChallengeManager;
import com.elvivik.paleochallenge.utils.TabContentFactory;
import com.elvivik.paleochallenge.utils.TabInfo;

import java.util.HashMap;

public class TabController {

    /**
     * Maps each tag to its TabInfo and is filled by addTab; tags must match the entries of
     * tabClasses for index lookups to succeed.
     */
    private HashMap tabs = new HashMap();
    private TabChangeListener listener;
    /**
     * Index-to-tag table used by openTab and goBack; each position must equal the index passed to
     * addTab for that screen. Entry 6 has no screen, and openTab handles it by starting the video
     * activity.
     */
    private final String[] tabClasses = {
            FoodPlanListFragment.class.getName(),                       // 0
            MealPlanFragment.class.getName(),                           // 1
            FeedbackFragment.class.getName(),                           // 2
            SettingsFragment.class.getName(),                           // 3
            FaqsFragment.class.getName(),                               // 4
            HistoryFragment.class.getName(),                            // 5
            "",                                                         // 6
            HomeFragment.class.getName(),                               // 7
            CreateChallengeFragment.class.getName(),                    // 8
            landingPageTag,                                             // 9
            PurchaseFragment.class.getName(),                           // 10
            ChallengeJoinFragment.class.getName(),                      // 11
            CommentsFragment.class.getName(),                           // 12
            NotesFragment.class.getName(),                              // 13
            signUpPageTag,                                              // 14
            loginPageTag,                                               // 15
            userInfoPageTag,                                            // 16
            foodPlanPageTag,                                            // 17
            MyStatsFragment.class.getName(),                            // 18
            EditMyStatsFragment.class.getName(),                        // 19
            ScoreboardFragment.class.getName(),                         // 20
            FindChallengesFragment.class.getName(),                     // 21
            MessagesFragment.class.getName(),                           // 22
            MyChallengesFragment.class.getName(),                       // 23
            JoinChallengeFragment.class.getName(),                      // 24
            CreateChallengeOneFragment.class.getName(),                 // 25
            CreateChallengeTwoFragment.class.getName(),                 // 26
            EditChallengesFragment.class.getName()                      // 27
    };
    private PCParentActivity activity;
    /**
     * The suffixes give LandingFragment and AccountFormFragment several distinct tabs each, and
     * these suffix strings must match those passed to addTab in setupTabs.
     */
    public static final String landingPageTag = LandingFragment.class.getName() + "_LandingPage";
    public static final String foodPlanPageTag = LandingFragment.class.getName() + "_FoodPlanPage";
    public static final String signUpPageTag = AccountFormFragment.class.getName() + "_SignUpPage";
    public static final String loginPageTag = AccountFormFragment.class.getName() + "_LoginPage";
    public static final String userInfoPageTag = AccountFormFragment.class.getName() + "_UserInfoPage";
    private TabInfo currentTab;

    public TabController(PCParentActivity activity) {
        this.activity = activity;
    }

    public void setupTabs() {
        // setup extra bundles
        // signup
        Bundle signUpBundle = new Bundle();
        // The AccountFormFragment tabs differ only by type and layout, and the two LandingFragment
        // tabs differ only by section and layout.
        signUpBundle.putInt("type", 1);
        signUpBundle.putInt("layoutId", R.layout.pc_signup_frag_layout);
        // login
        Bundle loginBundle = new Bundle();
        loginBundle.putInt("type", 0);
        loginBundle.putInt("layoutId", R.layout.pc_login_frag_layout);
        // user info
        Bundle userInfoBundle = new Bundle();
        userInfoBundle.putInt("type", 2);
        userInfoBundle.putInt("layoutId", R.layout.pc_user_info_frag_layout);

        // landing page
        Bundle landingPageBundle = new Bundle();
        landingPageBundle.putInt("section", 0);
        landingPageBundle.putInt("layoutId", R.layout.pc_pager_landing_layout);

        Bundle foodPlanPageBundle = new Bundle();
        foodPlanPageBundle.putInt("section", 1);
        foodPlanPageBundle.putInt("layoutId", R.layout.pc_pager_default_layout);

        // The arguments after the bundle are keepAlive, the index Back leads to, nav bar mode, the
        // screen's own index and its title. For example CreateChallengeTwo (26) goes back to
        // CreateChallengeOne (25), which goes back to home (7); home and MyStats use -1 because
        // they have no back target.
        addTab(HomeFragment.class, "", null, true, -1, 0, 7, "");
        addTab(CreateChallengeFragment.class, "", null, false, 7, 1, 8, activity.getString(R.string.create_challenge));
        addTab(FindChallengesFragment.class, "", null, false, 7, 1, 21, activity.getString(R.string.find_challenge));
        addTab(ChallengeJoinFragment.class, "", null, true, 21, 1, 11, activity.getString(R.string.join_challenge));
        addTab(JoinChallengeFragment.class, "", null, true, 11, 4, 24, activity.getString(R.string.join_challenge));
        addTab(LandingFragment.class, "_LandingPage", landingPageBundle, true, 7, 2, 9, activity.getString(R.string.current_challenge));
        addTab(LandingFragment.class, "_FoodPlanPage", foodPlanPageBundle, true, 7, 2, 17, activity.getString(R.string.food_guide));
        addTab(NotesFragment.class, "", null, true, 9, 1, 13, activity.getString(R.string.notes));
        addTab(ScoreboardFragment.class, "", null, true, 9, 1, 20, "");
        addTab(EditMyStatsFragment.class, "", null, true, 9, 1, 19, activity.getString(R.string.my_stats));
        addTab(FeedbackFragment.class, "", null, true, 7, 2, 2, activity.getString(R.string.feedback_help));
        addTab(SettingsFragment.class, "", null, true, 7, 2, 3, activity.getString(R.string.settings));
        addTab(HistoryFragment.class, "", null, false, 7, 1, 5, activity.getString(R.string.history));
        addTab(MealPlanFragment.class, "", null, true, 7, 5, 1, "");
        addTab(FaqsFragment.class, "", null, false, 7, 2, 4, "");
        addTab(CommentsFragment.class, "", null, true, 22, 1, 12, activity.getString(R.string.challenge_messaging));
        addTab(MessagesFragment.class, "", null, true, 9, 1, 22, activity.getString(R.string.challenge_messaging));
        addTab(PurchaseFragment.class, "", null, true, 7, 1, 10, "");
        addTab(MyStatsFragment.class, "", null, false, -1, 0, 18, "");
        addTab(AccountFormFragment.class, "_SignUpPage", signUpBundle, true, 7, 1, 14, "");
        addTab(AccountFormFragment.class, "_LoginPage", loginBundle, true, 14, 1, 15, "");
        addTab(AccountFormFragment.class, "_UserInfoPage", userInfoBundle, true, 15, 0, 16, "");
        addTab(MyChallengesFragment.class, "", null, false, 7, 1, 23, "");
        addTab(EditChallengesFragment.class, "", null, true, 7, 2, 27, activity.getString(R.string.edit_delete_challenge));
        addTab(CreateChallengeOneFragment.class, "", null, true, 7, 1, 25, activity.getString(R.string.create_challenge));
        addTab(CreateChallengeTwoFragment.class, "", null, true, 25, 1, 26, activity.getString(R.string.create_challenge));
        // Home is shown first without animation, which also sets currentTab for openTab to read.
        showTab((TabInfo) this.tabs.get(HomeFragment.class.getName()), false);


    }

    public void openTab(int tabIndex, Bundle extras) {
        // Opening the first create step clears the staged current challenge on the user data.
        if (tabIndex == 25) {
            ChallengeManager.getInstance().getUserData().setCurrent(null);
        }
        if (tabIndex == 6) {
            Intent vidIntent = new Intent(activity, PCVideoActivity.class);
            activity.startActivity(vidIntent);
        } else {
            TabInfo tab = (TabInfo) this.tabs.get(this.tabClasses[tabIndex]);
            // Non-null extras replace the tab's arguments; null keeps whatever was set before.
            if (extras != null)
                tab.arguments = extras;

            // The back target of several screens depends on where they are opened from. For
            // example the food guide (17) opened from the landing page goes back to 9 with nav
            // mode 1, and from anywhere else goes back to home with mode 2.
            if (tabIndex == 17) {
                if (currentTab.name.equals(TabController.landingPageTag)) {
                    ((TabInfo) this.tabs.get(TabController.foodPlanPageTag)).backTabIndex = 9;
                    ((TabInfo) this.tabs.get(TabController.foodPlanPageTag)).navBarMode = 1;
                } else {
                    ((TabInfo) this.tabs.get(TabController.foodPlanPageTag)).backTabIndex = 7;
                    ((TabInfo) this.tabs.get(TabController.foodPlanPageTag)).navBarMode = 2;
                }
            } else if (tabIndex == 10) {
                String tag = PurchaseFragment.class.getName();
                // For the purchase screen, an origin not listed here leaves the previous back
                // target in place.
                if (currentTab.name.equals(TabController.foodPlanPageTag)) {
                    ((TabInfo) this.tabs.get(tag)).backTabIndex = 17;
                } else if (currentTab.name.equals(HomeFragment.class.getName())) {
                    ((TabInfo) this.tabs.get(tag)).backTabIndex = 7;
                } else if (currentTab.name.equals(ChallengeJoinFragment.class.getName())) {
                    ((TabInfo) this.tabs.get(tag)).backTabIndex = 11;
                } else if (currentTab.name.equals(JoinChallengeFragment.class.getName())) {
                    ((TabInfo) this.tabs.get(tag)).backTabIndex = 24;
                }
            } else if (tabIndex == 14) {
                // Sign-up goes back to whichever join screen opened it (11 or 24), and otherwise
                // to home.
                if (currentTab.name.equals(ChallengeJoinFragment.class.getName())) {
                    ((TabInfo) this.tabs.get(TabController.signUpPageTag)).backTabIndex = 11;
                } else if (currentTab.name.equals(JoinChallengeFragment.class.getName())) {
                    ((TabInfo) this.tabs.get(TabController.signUpPageTag)).backTabIndex = 24;
                } else {
                    ((TabInfo) this.tabs.get(TabController.signUpPageTag)).backTabIndex = 7;
                }
            } else if (tabIndex == 25) {
                // create challenge
                String tag = CreateChallengeOneFragment.class.getName();
                // Create step one returns to the edit list (27) when opened from there and
                // otherwise to home; the join screen below follows the same rule, with find (21)
                // as its default.
                if (currentTab.name.equals(EditChallengesFragment.class.getName())) {
                    ((TabInfo) this.tabs.get(tag)).backTabIndex = 27;
                } else {
                    ((TabInfo) this.tabs.get(tag)).backTabIndex = 7;
                }
            } else if (tabIndex == 11) {
                // join challenge
                String tag = ChallengeJoinFragment.class.getName();
                if (currentTab.name.equals(EditChallengesFragment.class.getName())) {
                    ((TabInfo) this.tabs.get(tag)).backTabIndex = 27;
                } else {
                    ((TabInfo) this.tabs.get(tag)).backTabIndex = 21;
                }
            }
            // Every in-app navigation through openTab clears the pending challenge.
            ChallengeManager.getInstance().setPendingChallenge(null);

            showTab(tab, true);
        }
    }

    public void setListener(TabChangeListener listener) {
        this.listener = listener;
    }

    /**
     * Only records the tab; no fragment work happens here.
     */
    public void setCurrentTab(TabInfo info) {
        currentTab = info;
    }

    public void showTab(TabInfo tab, boolean animate) {
        // Showing the current tab again does nothing; when no tab is current yet, the transaction
        // runs even for a null tab.
        if ((getCurrentTab() != tab) || (getCurrentTab() == null)) {
            FragmentTransaction it = this.activity.getSupportFragmentManager().beginTransaction();
            if (animate) {
                it.setCustomAnimations(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
            }
            // The outgoing screen is removed when keepAlive is set and only detached otherwise.
            if ((getCurrentTab() != null) && (getCurrentTab().fragment != null)) {
                if (getCurrentTab().keepAlive) {
                    it.remove(getCurrentTab().fragment);
                } else {
                    it.detach(getCurrentTab().fragment);
                }
            }

            if (tab != null) {
                // A non-keepAlive tab that already has a fragment is reattached and keeps its
                // instance. Otherwise any leftover detached instance is removed, and a new
                // fragment is built from the class and current arguments and added under the tab's
                // tag, so addTab can later find it by that tag.
                if ((tab.fragment != null) && (!tab.keepAlive)) {
                    it.attach(tab.fragment);
                } else {
                    if ((tab.fragment != null) && tab.fragment.isDetached())
                        it.remove(tab.fragment);
                    tab.fragment = Fragment.instantiate(this.activity, tab.fragmentClass.getName(), tab.arguments);
                    it.add(R.id.container, tab.fragment, tab.name);
                }
            }

            // currentTab changes before commit, and the listener is told right after commit, when
            // the transaction may not have run yet.
            setCurrentTab(tab);
            it.commit();
            if (getCurrentTab() != null) {
                this.listener.onTabShown(tab);
            }
        }
    }

    /**
     * The tag is the class name plus the identifier, for example LandingFragment's name with
     * _LandingPage. A fragment already in the manager under that tag, such as one left after
     * recreation, is detached and the transaction is run at once, so showTab later finds it
     * detached. A tab spec with an empty indicator keeps the activity's tab host in step, and a
     * repeated tag replaces the earlier TabInfo in the map.
     */
    public void addTab(Class<?> clss, String identifier, Bundle args, Boolean keepAlive, int backTabIndex, int navBarMode, int index, String titleText) {
        String tag = clss.getName() + identifier;
        TabHost.TabSpec tabSpec = this.activity.getTabHost().newTabSpec(tag).setIndicator("");
        tabSpec.setContent(new TabContentFactory(this.activity));
        TabInfo tab = new TabInfo(tag, clss, args, keepAlive, backTabIndex, navBarMode, titleText);
        tab.tabIndex = index;
        tab.fragment = this.activity.getSupportFragmentManager().findFragmentByTag(tag);
        if ((tab.fragment != null) && (!tab.fragment.isDetached())) {
            FragmentTransaction it = this.activity.getSupportFragmentManager().beginTransaction();
            it.detach(tab.fragment);
            it.setCustomAnimations(R.anim.slide_in_from_right, R.anim.slide_out_to_right);
            it.commit();
            this.activity.getSupportFragmentManager().executePendingTransactions();
        }

        this.activity.getTabHost().addTab(tabSpec, clss, args);
        this.tabs.put(tab.name, tab);
    }

    /**
     * An unknown tag gives null, which showTab treats as hiding the current screen.
     */
    public void showTabByTag(String tag) {
        showTab((TabInfo) this.tabs.get(tag), true);
    }

    /**
     * From the login or user info screen, moves to the index given by the challenge manager's sort
     * order and returns true; from any other screen it returns false and does nothing.
     */
    public boolean closeDetail() {
        if ((currentTab.name.equals(TabController.loginPageTag)) || (currentTab.name.equals(TabController.userInfoPageTag))) {
            openTab(ChallengeManager.getInstance().getSortOrder(), null);
            return true;
        }
        return false;
    }

    /**
     * Returns the live map, not a copy.
     */
    public HashMap getTabs() {
        return tabs;
    }

    public TabInfo getCurrentTab() {
        return currentTab;
    }

    /**
     * Shows the current screen's back target with animation, and does nothing before any tab has
     * been shown.
     */
    public void goBack() {
        if (getCurrentTab() != null) {
            int index = getCurrentTab().backTabIndex;

            // Returning to the landing page copies the current screen's startFromKey argument, or
            // -1 when it is absent, into the landing page's arguments before that page is shown.
            if (index == 9) {
                ((TabInfo) this.tabs.get(TabController.landingPageTag)).arguments.putInt("startFromKey", getCurrentTab().arguments.getInt("startFromKey", -1));
            }

            showTab((TabInfo) this.tabs.get(this.tabClasses[index]), true);
        }
    }
}
