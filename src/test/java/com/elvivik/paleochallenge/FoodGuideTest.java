/*
 * Drives the food-guide screens of a started app through the drawer and the view pager. It checks
 * that each plan's list pages show the group headers read from that plan's JSON asset, and none of
 * another plan's headers unless the plan shares them. The single test switches guides from
 * different pager positions, including a detour through a meal screen and back. It then checks the
 * basics text, the icon that moves the pager, and an info view inside an expanded group that opens
 * its popup. The expected values come from the assets through the "Arr" and "Concertina"
 * structure, so the assertions follow the data rather than fixed strings.
 */
package com.elvivik.paleochallenge;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import com.elvivik.paleochallenge.activities.PCParentActivity;
import com.elvivik.paleochallenge.fragments.FoodPlanListFragment;
import com.elvivik.paleochallenge.navigation.TabController;

public class FoodGuideTest extends AppTest {

    @Test
    public void foodGuideShowsPlanListsIconsMovePagerAndInfoOpensPopup() throws Exception {
        PCParentActivity a = startApp();
        drawer(a, "Intro food guide");
        ViewPager pager = (ViewPager) a.findViewById(R.id.pcViewPager);
        // Leaves the pager on a later page before the guide is switched, so the next list check
        // starts from a position other than the first.
        pager.setCurrentItem(2);
        shadowOf(Looper.getMainLooper()).idle();
        drawer(a, "Pure food guide");
        assertListsOf(a, "PurePlan.json", "IntroPlan.json");
        drawer(a, "Primal food guide");
        // The drawer entry for a guide lands on the food-plan tab, whose name is compared with the
        // navigator's current tab.
        assertEquals(TabController.foodPlanPageTag, a.getNavigator().getCurrentTab().name);
        pager.setCurrentItem(0);
        click(a.getWindow().getDecorView(), R.id.foodPlanTryAMealBtn);
        click(a.getWindow().getDecorView(), R.id.navBackBtn);
        // Polls rather than idling once, so the return from the meal screen has finished before
        // any lists are read.
        idleUntil(() -> TabController.foodPlanPageTag.equals(a.getNavigator().getCurrentTab().name));
        assertListsOf(a, "PrimalPlan.json", "IntroPlan.json");
        ((ViewPager) a.findViewById(R.id.pcViewPager)).setCurrentItem(0);
        shadowOf(Looper.getMainLooper()).idle();
        JSONObject basics = plan(a, "PrimalPlan.json").getJSONObject("Basics");
        String page = texts(current(a).getView());
        // Joining a JSONArray quotes each string: ["a","b"] joined with "\n- " gives "a"\n- "b",
        // and dropping the quotes leaves the expected "Eat | - a\n- b".
        assertTrue(page, page.contains("Eat | - " + basics.getJSONArray("eat").join("\n- ").replace("\"", "")));
        assertTrue(page, page.contains("Avoid | - " + basics.getJSONArray("avoid").join("\n- ").replace("\"", "")));

        View root = a.getWindow().getDecorView();
        click(root, R.id.paleoOrangeIB);
        // The orange icon on the basics page moves the pager to item 2.
        assertEquals(2, ((ViewPager) root.findViewById(R.id.pcViewPager)).getCurrentItem());

        ExpandableListView list = null;
        // If several list fragments contain "Moderate foods", the last one wins; if none does,
        // list stays null and the layout call fails.
        for (Fragment f : a.getSupportFragmentManager().getFragments())
            if (f instanceof FoodPlanListFragment && texts(f.getView()).contains("Moderate foods"))
                list = (ExpandableListView) f.getView().findViewById(R.id.foodPlanExpandableLV);
        // Forces a measure and layout pass so the list has child rows; before one, getChildAt(1)
        // would have nothing to return.
        layout(list);
        // Clicks the row at position 1 to expand that group, then lays out again so the rows it
        // reveals exist.
        list.performItemClick(list.getChildAt(1), 1, 1);
        layout(list);
        // Inside the expanded row, the second child is the info view, which the next assertion
        // requires to be visible.
        View info = ((ViewGroup) list.getChildAt(1)).getChildAt(1);
        assertEquals(View.VISIBLE, info.getVisibility());
        info.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(PAGES + "popups/PrimalModerateInfo1.html", popup());
    }

    /** Swipes through the guide's list pages: each shows its own groups of plan, none of other's. */
    private static void assertListsOf(PCParentActivity a, String plan, String other) throws Exception {
        // all holds every header of the plan, across all its pages, and is used to allow headers
        // that both plans share.
        List<String> all = headers(a, plan, 0), others = headers(a, other, 0);
        for (int i = 1; i <= plan(a, plan).getJSONArray("Arr").length(); i++) {
            ((ViewPager) a.findViewById(R.id.pcViewPager)).setCurrentItem(i);
            shadowOf(Looper.getMainLooper()).idle();
            String shown = "";
            for (Fragment f : a.getSupportFragmentManager().getFragments())
                if (f instanceof FoodPlanListFragment && f.getView() != null && f.getView().isAttachedToWindow()) shown += "| " + texts(f.getView()) + " |";
            for (String header : headers(a, plan, i))
                assertTrue(plan + " page " + i + ": " + shown, shown.contains("| " + header + " |"));
            for (String header : others)
                assertTrue(plan + " page " + i + ": " + shown, all.contains(header) || !shown.contains("| " + header + " |"));
        }
    }

    /** The group headers of a plan's list page, or of all its list pages for page 0. */
    private static List<String> headers(PCParentActivity a, String plan, int page) throws Exception {
        List<String> headers = new ArrayList<String>();
        JSONArray pages = plan(a, plan).getJSONArray("Arr");
        for (int i = 0; i < pages.length(); i++) {
            JSONArray groups = pages.getJSONObject(i).getJSONArray("Concertina");
            for (int j = 0; j < groups.length(); j++)
                if (page == 0 || page == i + 1) headers.add(groups.getJSONObject(j).getString("header"));
        }
        return headers;
    }

    private static void layout(View v) {
        // Uses a fixed 480 by 800 screen-sized box with EXACTLY specs, so the result does not
        // depend on the parent.
        v.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 480, 800);
    }

    private static JSONObject plan(PCParentActivity a, String name) throws Exception {
        try (InputStream in = a.getAssets().open("Paleo-web-json/paleo-json/" + name)) {
            // The "\A" delimiter makes the whole stream one token; an empty asset would make
            // next() throw NoSuchElementException.
            return new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
        }
    }
}
