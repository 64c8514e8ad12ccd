/*
 * Tests the account screens against the backend replacement that AppTest starts: sign-up, login,
 * local and server error messages, password reset, settings edits with a new photo, picture upload
 * on sign-up, and logout. Each test creates accounts directly through server.backend(), then
 * drives the UI through drawer rows and form views. It waits with idleUntil for replies that
 * arrive on background threads. The checks cover both what the screens show and what the backend
 * stored, which is read back by logging in through user(). The helpers build on each other:
 * signUpForm opens the form from the drawer, loginForm switches it to login, and signUp or
 * logInThroughForm fill it in and submit it.
 */
package com.elvivik.paleochallenge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.widget.ListView;

import java.io.File;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import com.elvivik.paleochallenge.activities.PCParentActivity;
import com.elvivik.paleochallenge.fragments.AccountFormFragment;
import com.elvivik.paleochallenge.fragments.HomeFragment;
import com.elvivik.paleochallenge.utils.AppPreferences;

public class AccountTest extends AppTest {

    /** The drawer's header name and its rows (the drawer is closed, so not among the visible texts). */
    private static String drawerTexts(PCParentActivity a) {
        // The fragment's views are read directly, because collect in AppTest skips every view that
        // is not VISIBLE, and the closed drawer is not.
        View d = a.getSupportFragmentManager().findFragmentById(R.id.navigation_drawer).getView();
        // The header comes first, so a logged-in drawer starts with the user's name ("Bo\nSmith").
        // Each adapter item follows after " | ".
        StringBuilder sb = new StringBuilder(((android.widget.TextView) d.findViewById(R.id.textChallengeTitle)).getText());
        ListView list = (ListView) d.findViewById(R.id.navDrawerLV);
        for (int i = 0; i < list.getAdapter().getCount(); i++) sb.append(" | ").append(list.getAdapter().getItem(i));
        return sb.toString();
    }

    private static View page(PCParentActivity a) {
        // current(a) can change while the looper runs, so the view is fetched again after the wait
        // instead of being kept from before it.
        idleUntil(() -> current(a).getView() != null);
        return current(a).getView();
    }

    private static View waitFor(PCParentActivity a, int id) {
        // Waiting for a specific id, and not just any view, tells the screens apart: for example,
        // only the user info page has firstNameET.
        idleUntil(() -> current(a).getView() != null && current(a).getView().findViewById(id) != null);
        return current(a).getView();
    }

    private static void home(PCParentActivity a) {
        // Both conditions are needed, because the HomeFragment can be current before its view has
        // been created.
        idleUntil(() -> current(a) instanceof HomeFragment && current(a).getView() != null);
    }

    private static View signUpForm(PCParentActivity a) {
        // The drawer shows this row only while no user is logged in; the logout test checks that
        // the drawer ends with it.
        drawer(a, "Log in or sign up");
        return waitFor(a, R.id.repeatPasswordET);
    }

    private static View loginForm(PCParentActivity a) {
        // On the sign-up form, textActionBtn leads to the login form.
        click(signUpForm(a), R.id.textActionBtn);
        return waitFor(a, R.id.passwordET);
    }

    private JSONObject user(String email, String password) throws Exception {
        // Logs in on the backend directly, without the app, so a test can read the stored fields.
        // A failed login returns error_id instead.
        return server.backend().call("login", new JSONObject().put("email", email).put("password", password));
    }

    /** An account with names and an uploaded picture; returns the picture id. */
    private String namedAccount() throws Exception {
        int id = account("bo@example.com", "secret1");
        // editAccount returns the id of the account's picture, which uploadPicture then fills with
        // a 40 by 40 JPEG.
        String picture = server.backend().call("editAccount", new JSONObject().put("user_id", id).put("first_name", "Bo")
                .put("last_name", "Smith").put("birth_year", "1980").put("gender", 1)).getString("picture_id");
        uploadPicture(picture, 40, 40);
        return picture;
    }

    /** Signs up through the drawer's form; returns the user info page. */
    private static View signUp(PCParentActivity a) {
        View v = signUpForm(a);
        type(v, R.id.emailET, "new@example.com");
        type(v, R.id.passwordET, "secret1");
        type(v, R.id.repeatPasswordET, "secret1");
        click(v, R.id.actionBtn);
        // A successful sign-up opens the user info page, recognised by its firstNameET field.
        return waitFor(a, R.id.firstNameET);
    }

    private static void logInThroughForm(PCParentActivity a, String email, String password) {
        View v = loginForm(a);
        type(v, R.id.emailET, email);
        type(v, R.id.passwordET, password);
        click(v, R.id.actionBtn);
    }

    @Test
    public void signUpFromDrawerThenProfileShowsNameAtHomeAndInDrawer() throws Exception {
        PCParentActivity a = startApp();
        View u = signUp(a);
        type(u, R.id.firstNameET, "Ann");
        type(u, R.id.lastNameET, "Lee");
        type(u, R.id.yearBornET, "1985");
        // Choosing the female icon is stored as gender_id 2, so the backend row checked below
        // reads "Lee 1985 2".
        click(u, R.id.PCUserInfoGenderfemaleIV);
        click(u, R.id.actionBtn);
        home(a);
        // Home shows the first and last names on separate lines, hence the expected "Ann\nLee".
        assertTrue(texts(a), texts(page(a)).contains("Ann\nLee"));
        assertTrue(drawerTexts(a), drawerTexts(a).contains("Ann\nLee") && drawerTexts(a).contains("Log out"));
        JSONObject me = user("new@example.com", "secret1");
        assertEquals("Lee 1985 2", me.getString("last_name") + " " + me.getString("birth_year") + " " + me.getString("gender_id"));
    }

    @Test
    public void logInShowsNameAndDownloadedPictureAtHome() throws Exception {
        String picture = namedAccount();
        PCParentActivity a = startApp();
        logInThroughForm(a, "bo@example.com", "secret1");
        home(a);
        // The picture counts as downloaded once the file named paleoChallenge_ plus its id exists
        // and the home image view holds a bitmap.
        idleUntil(() -> new File(a.getFilesDir(), "paleoChallenge_" + picture).exists() && shown(page(a), R.id.imageChallengeImage));
        assertTrue(texts(a), texts(page(a)).contains("Bo\nSmith"));
        assertTrue(drawerTexts(a), drawerTexts(a).startsWith("Bo\nSmith") && drawerTexts(a).contains("Log out"));
    }

    @Test
    public void appAndServerChecksShowTheirMessages() throws Exception {
        account("bo@example.com", "secret1");
        PCParentActivity a = startApp();
        View v = signUpForm(a);
        // With the email left empty and a three-letter password, both local messages appear in one
        // dialog, one line each.
        type(v, R.id.passwordET, "abc");
        click(v, R.id.actionBtn);
        assertEquals("Error | Please enter a valid email address.\nPlease enter a password of at least 4 characters.\n", dialogText());
        type(v, R.id.emailET, "ann@example.com");
        type(v, R.id.passwordET, "secret1");
        type(v, R.id.repeatPasswordET, "secret2");
        click(v, R.id.actionBtn);
        assertEquals("Error | The passwords do not match.\n", dialogText());
        click(v, R.id.textActionBtn);
        View l = waitFor(a, R.id.passwordET);
        // A domain without a dot fails the app's own check, so the dialog is asserted straight
        // away without waiting.
        type(l, R.id.emailET, "bo@example");
        type(l, R.id.passwordET, "secret1");
        click(l, R.id.actionBtn);
        assertEquals("Error | Please enter a valid email address.\n", dialogText());
        type(l, R.id.emailET, "bo@example.com");
        type(l, R.id.passwordET, "wrong");
        click(l, R.id.actionBtn);
        // A wrong password is rejected by the server, so the reply is awaited. Unlike the local
        // checks, its message has no trailing newline.
        idleUntil(() -> dialogText().equals("Error | The password is incorrect."));
        assertTrue(current(a) instanceof AccountFormFragment);
        // -1 means no user id was saved after the failed login.
        assertEquals(-1, AppPreferences.getInstance().getInt("user_id_key", -1));
        // error_id 3 from a backend login shows that the sign-up with mismatched passwords never
        // created ann's account.
        assertEquals(3, user("ann@example.com", "secret1").getInt("error_id"));
    }

    @Test
    public void lostPasswordShowsConfirmation() throws Exception {
        account("bo@example.com", "secret1");
        PCParentActivity a = startApp();
        View v = loginForm(a);
        type(v, R.id.emailET, "bo@example.com");
        // On the login form, textActionBtn asks for a password reset for the typed email, a
        // different role from the one it has on the sign-up form.
        click(v, R.id.textActionBtn);
        idleUntil(() -> dialogText().contains("We have sent you an email to reset your password."));
    }

    @Test
    public void settingsSaveNewValuesAndCameraPhotoAndCancelGoesHome() throws Exception {
        namedAccount();
        PCParentActivity a = startApp();
        logIn(a, "bo@example.com", "secret1");
        drawer(a, "Settings");
        // Cancel is checked first, and the test must reach home before Settings is opened again to
        // test saving.
        click(waitFor(a, R.id.settingCancelBTN), R.id.settingCancelBTN);
        home(a);
        drawer(a, "Settings");
        View s = waitFor(a, R.id.settingSaveBTN);
        // The settings form is filled in advance from the account that namedAccount created.
        assertTrue(texts(s), texts(s).contains("bo@example.com") && texts(s).contains("1980"));
        type(s, R.id.firstNameET, "Bob");
        type(s, R.id.lastNameET, "Stone");
        type(s, R.id.settingYearBornET, "1979");
        type(s, R.id.settingEmailET, "bob@example.com");
        type(s, R.id.settingPasswordET, "newpass");
        click(s, R.id.settingGenderfemaleIV);
        click(s, R.id.profileIV);
        // Item 1 of the picture source dialog is the choice this test treats as the camera;
        // returnPicture then answers the request it started.
        pickItem(1);
        returnPicture(a, new File(a.getCacheDir(), "pick.jpg"), 60, 60);
        // The chosen picture is previewed from paleoChallengeTemp.jpeg in the files directory;
        // after saving, the test waits for that file to be removed.
        idleUntil(() -> new File(a.getFilesDir(), "paleoChallengeTemp.jpeg").exists() && shown(s, R.id.profileIV));
        click(s, R.id.settingSaveBTN);
        home(a);
        idleUntil(() -> !new File(a.getFilesDir(), "paleoChallengeTemp.jpeg").exists());
        assertTrue(texts(a), texts(page(a)).contains("Bob\nStone"));
        // Logging in with the new email and password shows that both were saved.
        JSONObject me = user("bob@example.com", "newpass");
        assertEquals("Stone 1979 2", me.getString("last_name") + " " + me.getString("birth_year") + " " + me.getString("gender_id"));
        // Non-null data means the new photo was uploaded to the backend under the account's
        // picture id.
        assertNotNull(server.backend().picture(me.getString("picture_id")).data);
        idleUntil(() -> shown(page(a), R.id.imageChallengeImage));
    }

    @Test
    public void pictureChosenOnUserInfoPageIsPreviewedUploadedAndShownAtHome() throws Exception {
        PCParentActivity a = startApp();
        View u = signUp(a);
        click(u, R.id.profileIV);
        pickItem(0);
        returnPicture(a, new File(a.getCacheDir(), "pick.jpg"), 60, 60);
        // The preview must show before the other fields are filled and the form is submitted.
        idleUntil(() -> shown(u, R.id.profileIV));
        type(u, R.id.firstNameET, "Ann");
        type(u, R.id.lastNameET, "Lee");
        type(u, R.id.yearBornET, "1985");
        click(u, R.id.actionBtn);
        home(a);
        String picture = user("new@example.com", "secret1").getString("picture_id");
        // The upload can finish after home appears, so the test waits for the backend to hold the
        // picture before checking the local cache file.
        idleUntil(() -> server.backend().picture(picture) != null);
        assertTrue(new File(a.getFilesDir(), "paleoChallenge_" + picture).exists());
        idleUntil(() -> shown(page(a), R.id.imageChallengeImage));
    }

    @Test
    public void logOutFromDrawerResetsUserAndShowsLoggedOut() throws Exception {
        String picture = namedAccount();
        PCParentActivity a = startApp();
        logInThroughForm(a, "bo@example.com", "secret1");
        home(a);
        File file = new File(a.getFilesDir(), "paleoChallenge_" + picture);
        // The cached file must exist first, so that its absence after logout proves it was
        // deleted.
        idleUntil(file::exists);
        drawer(a, "Settings");
        // Logout is started from Settings, so the test also checks that the app returns home
        // afterwards.
        waitFor(a, R.id.settingSaveBTN);
        drawer(a, "Log out");
        assertEquals("Do you want to log out?", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage());
        confirm();
        home(a);
        assertEquals(-1, AppPreferences.getInstance().getInt("user_id_key", -1));
        assertFalse(file.exists());
        // Home hides this container when no user is logged in.
        assertEquals(View.GONE, page(a).findViewById(R.id.linearLayoutContainer).getVisibility());
        assertTrue(drawerTexts(a), drawerTexts(a).endsWith("Log in or sign up") && !drawerTexts(a).contains("Bo"));
    }
}
