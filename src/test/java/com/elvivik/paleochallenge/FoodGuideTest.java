package com.elvivik.paleochallenge;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import org.json.JSONObject;
import org.junit.Test;

import java.io.InputStream;
import java.util.Scanner;

import com.elvivik.paleochallenge.activities.PCParentActivity;
import com.elvivik.paleochallenge.fragments.FoodPlanListFragment;
import com.elvivik.paleochallenge.navigation.TabController;

public class FoodGuideTest extends AppTest {

    @Test
    public void foodGuideShowsPlanListsIconsMovePagerAndInfoOpensPopup() throws Exception {
        PCParentActivity a = startApp();
        drawer(a, "Primal food guide");
        assertEquals(TabController.foodPlanPageTag, a.getNavigator().getCurrentTab().name);
        JSONObject basics = plan(a, "PrimalPlan.json").getJSONObject("Basics");
        String page = texts(current(a).getView());
        assertTrue(page, page.contains("Eat | - " + basics.getJSONArray("eat").join("\n- ").replace("\"", "")));
        assertTrue(page, page.contains("Avoid | - " + basics.getJSONArray("avoid").join("\n- ").replace("\"", "")));

        View root = a.getWindow().getDecorView();
        click(root, R.id.paleoOrangeIB);
        assertEquals(2, ((ViewPager) root.findViewById(R.id.pcViewPager)).getCurrentItem());

        ExpandableListView list = null;
        for (Fragment f : a.getSupportFragmentManager().getFragments())
            if (f instanceof FoodPlanListFragment && texts(f.getView()).contains("Moderate foods"))
                list = (ExpandableListView) f.getView().findViewById(R.id.foodPlanExpandableLV);
        layout(list);
        list.performItemClick(list.getChildAt(1), 1, 1);
        layout(list);
        View info = ((ViewGroup) list.getChildAt(1)).getChildAt(1);
        assertEquals(View.VISIBLE, info.getVisibility());
        info.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(PAGES + "popups/PrimalModerateInfo1.html", popup());
    }

    private static void layout(View v) {
        v.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 480, 800);
    }

    private static JSONObject plan(PCParentActivity a, String name) throws Exception {
        try (InputStream in = a.getAssets().open("Paleo-web-json/paleo-json/" + name)) {
            return new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
        }
    }
}
