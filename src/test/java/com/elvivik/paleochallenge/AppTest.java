/*
 * Base class for the app's Robolectric tests. Each test gets its own BackendServer, and the
 * paleochallenge.host property sends the app's requests there through RequestManager.toRequestUrl.
 * Helpers drive the UI (clicks, typing, drawer rows, dialog buttons), run the main looper until
 * background replies arrive, and read screens back as text. Media, jpeg and returnPicture hand
 * pictures to the app as if a gallery or camera had answered. buy fakes a store purchase by
 * cancelling the flow and handing the purchase through OwnPurchase while the activity is paused.
 * Further helpers combine these into ready-made login and challenge-creation setups.
 */
package com.elvivik.paleochallenge;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import com.elvivik.paleochallenge.activities.PCParentActivity;
import com.elvivik.paleochallenge.fragments.CreateChallengeTwoFragment;
import com.elvivik.paleochallenge.fragments.CreateChallengeOneFragment;
import com.elvivik.paleochallenge.utils.OwnPurchase;

import stubs.backend.BackendServer;

/** Base of the app's tests: a fresh backend replacement per test, with the host setting pointing at it. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    /**
     * 86400 seconds, that is 24 × 60 × 60, one day.
     */
    public static final long DAY = 86400;

    protected BackendServer server;
    /** The controller of the app startApp started last, to pause and resume it around Play's screen. */
    protected ActivityController<PCParentActivity> controller;

    @Before
    public void startBackend() throws Exception {
        server = new BackendServer();
        server.start(0);
        // Set before any app code runs, so the very first request already goes to this test's
        // server. Each @Before replaces the value left by the previous test.
        System.setProperty("paleochallenge.host", server.url());
    }

    @After
    public void stopBackend() {
        server.stop();
    }

    /** Runs the main looper until the condition holds (replies arrive from background threads). */
    public static void idleUntil(BooleanSupplier condition) {
        // Ten-second deadline; each round idles, checks the condition, then sleeps 10 ms so
        // background threads can post their results.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // The looper idles before the check, so a condition met by work already queued is seen
            // on the first round.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            // Fails only after the deadline has passed with the condition still false.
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
        // An INVISIBLE or GONE view is skipped together with all its children.
        if (v.getVisibility() != View.VISIBLE) return;
        // Empty texts are skipped, so no empty separators appear. For example, a name view and a
        // button give "Ann\nLee | Log out".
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
    public PCParentActivity startApp() {
        // setup() takes the activity through creation to resumed. The controller is kept so that
        // buy can pause and resume the same activity.
        controller = Robolectric.buildActivity(PCParentActivity.class).setup();
        PCParentActivity activity = controller.get();
        // The navigator has no current tab until it shows the first one.
        idleUntil(() -> activity.getNavigator().getCurrentTab() != null);
        return activity;
    }

    /** The screen the tab controller shows now. */
    public static Fragment current(PCParentActivity activity) {
        return activity.getNavigator().getCurrentTab().fragment;
    }

    public static void click(View root, int id) {
        View v = root.findViewById(id);
        // The failure message gives the numeric id that was missing.
        assertTrue("no view " + id, v != null);
        v.performClick();
        // Runs the work that the click posted to the main thread before the caller checks
        // anything.
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    public static void press(View v) {
        assertTrue("no such control", v != null);
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Presses a button of the alert dialog shown last. */
    public static void press(int button) {
        // getButton returns null when the dialog has no such button, which then fails the check in
        // press.
        press(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button));
    }

    public static void confirm() {
        press(DialogInterface.BUTTON_POSITIVE);
    }

    /** Picks an item of the list dialog shown last. */
    public static void pickItem(int index) {
        // clickOnItem does not run the main looper, so it is idled afterwards.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(index);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the drawer row with this title, as a user does from the options button. */
    public static void drawer(PCParentActivity a, String title) {
        // The options button opens the drawer. Its rows are then matched against the adapter items
        // with equals.
        a.findViewById(R.id.navOptionsBtn).performClick();
        ListView list = a.findViewById(R.id.navDrawerLV);
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            if (list.getAdapter().getItem(i).equals(title)) {
                // The row view is built fresh from the adapter, because the list may not have laid
                // out its children.
                list.performItemClick(list.getAdapter().getView(i, null, list), i, 0);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        // Reached only when no adapter item equals the title.
        throw new AssertionError("no drawer row " + title);
    }

    /** Whether the image view shows a picture; lets the loader's 500 ms start delay pass. */
    public static boolean shown(View page, int id) {
        // Each call moves the main looper clock forward 100 ms, so when shown is used inside
        // idleUntil, the loader's 500 ms delay passes after about five rounds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Drawable d = ((ImageView) page.findViewById(id)).getDrawable();
        // Counts only a BitmapDrawable that holds a bitmap; an empty view or a placeholder
        // drawable of another type returns false.
        return d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap() != null;
    }

    /**
     * Base location of the HTML pages that the app ships as assets.
     */
    public static final String PAGES = "file:///android_asset/Paleo-web-json/paleo-html/";

    /** The page the web dialog shown last loads. */
    public static String popup() {
        WebView web = ShadowDialog.getLatestDialog().findViewById(R.id.dialogWV);
        return webPage(web);
    }

    /** The page a web view loads, checked to be among the app's assets. */
    public static String webPage(WebView web) {
        String url = shadowOf(web).getLastLoadedUrl();
        try {
            // The asset scheme prefix is stripped and the rest is opened as an asset path. A page
            // that is not among the assets fails with AssertionError.
            web.getContext().getAssets().open(url.substring("file:///android_asset/".length())).close();
        } catch (IOException e) {
            throw new AssertionError("no page " + url);
        }
        return url;
    }

    /** The device's media store: rows of _id and _data, looked up by id or by either column. */
    public static class Media extends ContentProvider {
        /**
         * The row id is the position in this list plus one, so the first inserted path has id 1.
         */
        final List<String> paths = new ArrayList<String>();

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return "image/jpeg"; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            paths.add(values.getAsString(MediaStore.MediaColumns.DATA));
            // The new id equals the list size, so successive inserts get ids 1, 2, 3.
            return ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, paths.size());
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor c = new MatrixCursor(new String[] { MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DATA });
            // Without a selection, the key is the last path segment of the uri (the id); with one,
            // it is the first argument.
            String key = selection == null ? uri.getLastPathSegment() : args[0];
            // A selection on the data column matches by path; any other selection, or none,
            // matches by id. For example, a uri ending in /1 returns the row (1, path of the first
            // insert).
            boolean byPath = selection != null && selection.startsWith(MediaStore.MediaColumns.DATA);
            for (int i = 1; i <= paths.size(); i++)
                if (key.equals(byPath ? paths.get(i - 1) : String.valueOf(i))) c.addRow(new Object[] { i, paths.get(i - 1) });
            return c;
        }
    }

    /** A landscape JPEG, as a camera delivers it. */
    public static byte[] jpeg(int width, int height) {
        Bitmap b = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.rgb(200, 120, 40));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Encoded at quality 90, so the bytes are a real JPEG that the app's decoder can read.
        b.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    /** Answers the picture request the app started last (gallery or camera) with a JPEG of this size in the file, from a fresh media store; returns the request. */
    public static Intent returnPicture(PCParentActivity a, File file, int width, int height) throws IOException {
        // Takes the request the app recorded, so this must run after the app has started the
        // picker or camera, and only once for each request.
        Intent asked = shadowOf(a).getNextStartedActivityForResult().intent;
        Files.write(file.toPath(), jpeg(width, height));
        // Registers a new Media provider under the "media" authority, so rows from earlier
        // pictures are gone and this insert gets id 1.
        Robolectric.setupContentProvider(Media.class, "media");
        ContentValues row = new ContentValues();
        row.put(MediaStore.MediaColumns.DATA, file.getPath());
        Uri uri = a.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
        // Delivers RESULT_OK with the media uri to the activity, the same way a picker's answer
        // would arrive.
        shadowOf(a).receiveResult(asked, Activity.RESULT_OK, new Intent().setData(uri));
        return asked;
    }

    /** The texts of the dialog shown last (alert title and message, or its views). */
    public static String dialogText() {
        Dialog d = ShadowDialog.getLatestDialog();
        // Returns an empty string when no dialog has been shown yet.
        if (d == null) return "";
        // An alert dialog gives its title and message, for example "Error | The passwords do not
        // match.\n".
        if (d instanceof AlertDialog) return String.valueOf(shadowOf((AlertDialog) d).getTitle()) + " | " + shadowOf((AlertDialog) d).getMessage();
        // Other dialogs give the visible texts of their whole view tree.
        return texts(d.getWindow().getDecorView());
    }

    /** Makes an account in the backend replacement; returns its user id. */
    public int account(String email, String password) throws Exception {
        // Creates the account directly on the backend, without the app's screens or network calls.
        return server.backend().call("createAccount", new JSONObject().put("email", email).put("password", password)).getInt("user_id");
    }

    /** Stores a JPEG under this picture id in the backend replacement. */
    public void uploadPicture(String pictureId, int width, int height) throws Exception {
        server.backend().call("updatePicture", new JSONObject().put("picture_id", pictureId)
                .put("data", java.util.Base64.getEncoder().encodeToString(jpeg(width, height))));
    }

    /** Buys sku on the purchase screen shown: the flow ends unpaid, then the test's own call hands the purchase to the app's listener while the app is paused. */
    public void buy(String sku) throws Exception {
        PCParentActivity app = controller.get();
        View screen = current(app).getView();
        // The terms checkbox is ticked before the purchase button is pressed.
        click(screen, R.id.termsCondCB);
        click(screen, R.id.purchaseBtn);
        ShadowActivity.IntentForResult play = shadowOf(app).getNextStartedActivityForResult();
        // Clears the remaining started activities so that later calls to
        // getNextStartedActivityForResult do not see this request.
        shadowOf(app).clearNextStartedActivities();
        controller.pause();
        // Ends the store flow as cancelled, using the request code of the flow that was started,
        // while the activity is paused.
        app.onActivityResult(play.requestCode, Activity.RESULT_CANCELED, null);
        // The purchase is handed over between pause and resume, and the looper is idled after
        // resuming.
        OwnPurchase.hand(sku);
        controller.resume();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Logs in and buys the create-challenge item through the purchase screen; returns on step one. */
    public PCParentActivity createChallengeStepOne() throws Exception {
        account("ann@example.com", "pw");
        PCParentActivity a = startApp();
        logIn(a, "ann@example.com", "pw");
        // homeCreateIB opens the purchase screen that buy expects to be showing.
        click(current(a).getView(), R.id.homeCreateIB);
        buy("com.elvivik.challenge.purchase.challenge");
        // Buying the create-challenge item leads straight to step one.
        assertTrue(current(a) instanceof CreateChallengeOneFragment);
        return a;
    }

    /** Names a group challenge at the pure level and goes on to step two. */
    public static void fillStepOne(PCParentActivity a) {
        type(current(a).getView(), R.id.challengeNameET, "Spring");
        // The group and pure radio buttons are clicked in turn before Next.
        click(current(a).getView(), R.id.groupRB);
        click(current(a).getView(), R.id.pureRB);
        click(current(a).getView(), R.id.nextBtn);
        assertTrue(current(a) instanceof CreateChallengeTwoFragment);
    }

    public PCParentActivity createChallengeStepTwo() throws Exception {
        PCParentActivity a = createChallengeStepOne();
        fillStepOne(a);
        return a;
    }

    /** Logs in through the app's own login request and dispatcher. */
    public static void logIn(PCParentActivity activity, String email, String password) throws Exception {
        // Uses the default-host url, which toRequestUrl sends to this test's server.
        activity.sendRequest("https://www.service.example/v1.5/api/login",
                new JSONObject().put("email", email).put("password", password), null, false, null, "", null);
        // A stored user id other than -1 means the login reply was handled; -1 is the value read
        // when no user is logged in.
        idleUntil(() -> com.elvivik.paleochallenge.utils.AppPreferences.getInstance().getInt("user_id_key", -1) != -1);
    }
}
