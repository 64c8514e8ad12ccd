package com.elvivik.paleochallenge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import java.lang.reflect.Field;

import org.json.JSONObject;
import org.junit.Test;

import com.elvivik.paleochallenge.activities.PCParentActivity;
import com.elvivik.paleochallenge.fragments.HistoryFragment;

public class LayoutsTest extends AppTest {

    @Test
    public void everyLayoutInflatesInTheAppsActivity() throws Exception {
        PCParentActivity activity = startApp();
        LayoutInflater inflater = activity.getLayoutInflater();
        StringBuilder failed = new StringBuilder();
        for (Field f : R.layout.class.getFields()) {
            // its <fragment> is the drawer, which attaches only to its own PCParentActivity (StartTest inflates it)
            if (f.getName().equals("pc_parent_layout")) continue;
            try {
                assertNotNull(inflater.inflate(f.getInt(null), new FrameLayout(activity), false));
            } catch (Throwable e) {
                failed.append(f.getName()).append(": ").append(e).append('\n');
            }
        }
        assertEquals("", failed.toString());
    }

    @Test
    public void drawerRowOpensHistoryWithItsView() throws Exception {
        int ann = account("ann@example.com", "secret1");
        long now = System.currentTimeMillis() / 1000;
        server.backend().call("createChallenge", new JSONObject().put("user_id", ann).put("name", "Winter").put("format", 2)
                .put("paleo_level", 1).put("start_date", now - 9 * 86400).put("end_date", now - 86400));
        PCParentActivity activity = startApp();
        logIn(activity, "ann@example.com", "secret1");
        drawer(activity, "History");
        assertTrue(current(activity) instanceof HistoryFragment);
        View view = current(activity).getView();
        idleUntil(() -> texts(view).contains("Winter"));
    }
}
