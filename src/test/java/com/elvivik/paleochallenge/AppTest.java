package com.elvivik.paleochallenge;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import android.app.AlertDialog;
import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.widget.EditText;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.function.BooleanSupplier;

import com.elvivik.paleochallenge.activities.PCParentActivity;

import stubs.backend.BackendServer;
import stubs.billing.PlayBillingStandIn;

/** Base of the app's tests: a fresh backend replacement per test, with the host setting pointing at it. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected BackendServer server;

    @Before
    public void startBackend() throws Exception {
        server = new BackendServer();
        server.start(0);
        System.setProperty("paleochallenge.host", server.url());
        PlayBillingStandIn.getInstance().reset();
    }

    @After
    public void stopBackend() {
        server.stop();
    }

    /** Runs the main looper until the condition holds (replies arrive from background threads). */
    public static void idleUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            assertTrue("timed out waiting", System.currentTimeMillis() < end);
            try { Thread.sleep(10); } catch (InterruptedException e) { throw new RuntimeException(e); }
        }
    }

    /** The visible texts of a view tree, joined with " | ". */
    public static String texts(View root) {
        StringBuilder sb = new StringBuilder();
        collect(root, sb);
        return sb.toString();
    }

    public static String texts(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }

    private static void collect(View v, StringBuilder sb) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            if (sb.length() > 0) sb.append(" | ");
            sb.append(((TextView) v).getText());
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) collect(g.getChildAt(i), sb);
        }
    }

    /** Starts the app's main screen as the splash does, and waits for its first tab. */
    public static PCParentActivity startApp() {
        PCParentActivity activity = Robolectric.buildActivity(PCParentActivity.class).setup().get();
        idleUntil(() -> activity.getNavigator().getCurrentTab() != null);
        return activity;
    }

    /** The screen the tab controller shows now. */
    public static Fragment current(PCParentActivity activity) {
        return activity.getNavigator().getCurrentTab().fragment;
    }

    public static void click(View root, int id) {
        View v = root.findViewById(id);
        assertTrue("no view " + id, v != null);
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    /** The texts of the dialog shown last (alert title and message, or its views). */
    public static String dialogText() {
        Dialog d = ShadowDialog.getLatestDialog();
        if (d == null) return "";
        if (d instanceof AlertDialog) return String.valueOf(shadowOf((AlertDialog) d).getTitle()) + " | " + shadowOf((AlertDialog) d).getMessage();
        return texts(d.getWindow().getDecorView());
    }

    /** Makes an account in the backend replacement; returns its user id. */
    public int account(String email, String password) throws Exception {
        return server.backend().call("createAccount", new JSONObject().put("email", email).put("password", password)).getInt("user_id");
    }

    /** Logs in through the app's own login request and dispatcher. */
    public static void logIn(PCParentActivity activity, String email, String password) throws Exception {
        activity.sendRequest("https://www.service.example/v1.5/api/login",
                new JSONObject().put("email", email).put("password", password), null, false, null, "", null);
        idleUntil(() -> com.elvivik.paleochallenge.utils.AppPreferences.getInstance().getInt("user_id_key", -1) != -1);
    }
}
