/*
 * Tests walk the app's screens through finding, joining, buying, creating, editing, leaving and
 * deleting challenges, seeding users and challenges straight on the test backend. After each flow
 * they check both the screens and the backend state. challenge() and takesPart() set up data
 * before the app starts or between steps. find() goes Home, Join, search and View, and needs a
 * query that matches exactly one challenge. List rows are built with each list's own adapter
 * rather than read from laid-out children, and rows() reads 0 until an adapter is set, so waits
 * can poll before data arrives.
 */
package com.elvivik.paleochallenge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import com.elvivik.paleochallenge.activities.PCParentActivity;
import com.elvivik.paleochallenge.fragments.ChallengeJoinFragment;
import com.elvivik.paleochallenge.fragments.CreateChallengeOneFragment;
import com.elvivik.paleochallenge.fragments.FindChallengesFragment;
import com.elvivik.paleochallenge.fragments.HomeFragment;
import com.elvivik.paleochallenge.fragments.MyChallengesFragment;
import com.elvivik.paleochallenge.fragments.JoinChallengeFragment;
import com.elvivik.paleochallenge.fragments.PurchaseFragment;
import com.elvivik.paleochallenge.navigation.TabController;
import com.elvivik.paleochallenge.utils.ChallengeManager;

public class ChallengeTest extends AppTest {

    /**
     * Start and end are offsets in days from now, negative for the past; the admin takes part, and
     * team_name gives a team challenge its first team, Wolves. Format 1 is used below for team
     * challenges and format 2 for the others.
     */
    private int challenge(int admin, String name, int format, long startDays, long endDays) throws Exception {
        long now = System.currentTimeMillis() / 1000;
        JSONObject r = server.backend().call("createChallenge", new JSONObject().put("user_id", admin).put("name", name)
                .put("format", format).put("paleo_level", 1).put("start_date", now + startDays * DAY)
                .put("end_date", now + endDays * DAY).put("participating", true).put("team_name", "Wolves"));
        return r.getInt("challenge_id");
    }

    /** Buys the challenge for the user and joins it alone. */
    private void takesPart(int user, int challenge) throws Exception {
        // Buying must come before joining, so the two calls run in this order.
        for (String call : new String[] { "purchaseChallenge", "joinChallenge" })
            server.backend().call(call, new JSONObject().put("user_id", user).put("challenge_id", challenge));
    }

    /** The row views of a list, built by its own adapter. */
    private static View row(View root, int listId, int position) {
        // getView with a null convert view builds a fresh row for any position, even one not on
        // screen.
        ListView list = (ListView) root.findViewById(listId);
        return list.getAdapter().getView(position, null, list);
    }

    private static View byText(View v, String text) {
        // Depth-first search for the first TextView whose text equals the given text, ignoring
        // case, or null; buttons are found too, since Button is a TextView.
        if (v instanceof TextView && ((TextView) v).getText().toString().equalsIgnoreCase(text)) return v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = byText(((ViewGroup) v).getChildAt(i), text);
                if (f != null) return f;
            }
        return null;
    }

    /** Home -> Join -> types the query -> View on the first row; returns the challenge page. */
    private static View find(PCParentActivity app, String query) {
        // The wait needs the count to read 1, so the query must match exactly one challenge; the
        // first row's View button then opens the challenge page.
        click(current(app).getView(), R.id.homeJoinIB);
        View find = current(app).getView();
        type(find, R.id.findChallengeChallengeName, query);
        idleUntil(() -> ((TextView) find.findViewById(R.id.findChallengeChallengeCountTV)).getText().toString().equals("1"));
        press(byText(row(find, android.R.id.list, 0), "View"));
        return current(app).getView();
    }

    private static int rows(View page, int listId) {
        ListView list = (ListView) page.findViewById(listId);
        // Reads 0 while the list has no adapter, so polling before data arrives doesn't throw.
        return list.getAdapter() == null ? 0 : list.getAdapter().getCount();
    }

    @Test
    public void joinAloneStopsAtPurchaseThenJoinsAndEnters() throws Exception {
        // Ann's challenge starts tomorrow and runs to day 30; Bob, not yet in it, finds it and
        // joins alone.
        int admin = account("ann@example.com", "pw");
        account("bob@example.com", "pw");
        challenge(admin, "Spring Reset", 2, 1, 30);
        PCParentActivity app = startApp();
        logIn(app, "bob@example.com", "pw");
        View page = find(app, "spring");
        idleUntil(() -> rows(page, R.id.teamListLV) == 1);
        click(page, R.id.joinIndividualBTN);
        confirm();
        // Joining without buying stops at the purchase screen; buying the join product returns to
        // the challenge page with Bob added as the second row.
        idleUntil(() -> current(app) instanceof PurchaseFragment);
        buy("com.elvivik.challenge.purchase.join_challenge");
        idleUntil(() -> current(app) instanceof ChallengeJoinFragment && rows(current(app).getView(), R.id.teamListLV) == 2);
        View joined = current(app).getView();
        assertTrue(texts(row(joined, R.id.teamListLV, 1)).contains("bob@example.com"));
        // Challenge 1 is the one Ann created above, and its participants are now Ann and Bob.
        assertEquals("2", String.valueOf(server.backend().call("getChallengeParticipants", new JSONObject().put("challenge_id", 1)).getJSONArray("users").length()));
        // Now that Bob takes part, the same button enters the challenge's landing tab.
        click(joined, R.id.joinIndividualBTN);
        assertEquals(TabController.landingPageTag, app.getNavigator().getCurrentTab().name);
    }

    @Test
    public void createTeamThenAlreadyParticipating() throws Exception {
        int bob = bobBuysTeamChallenge();
        PCParentActivity app = controller.get();
        View page = find(app, "team");
        idleUntil(() -> rows(page, R.id.teamListLV) == 1);
        type(page, R.id.createTeamNameET, "Bears");
        // Creating Bears adds it as the second row, in capitals, and hides the create panel.
        click(page, R.id.createTeamBTN);
        idleUntil(() -> rows(page, R.id.teamListLV) == 2);
        assertTrue(texts(row(page, R.id.teamListLV, 1)).contains("BEARS"));
        assertEquals(View.GONE, page.findViewById(R.id.createTeamRL).getVisibility());
        // Joining Wolves after creating Bears is refused with the already-participating error.
        click(openTeam(app, page, 0), R.id.joinTeamBTN);
        confirm();
        idleUntil(() -> dialogText().contains(app.getString(R.string.already_participating_error)));
    }

    /** Ann's team challenge (id 1) with its first team, bought by Bob, who is logged in; returns Bob's id. */
    private int bobBuysTeamChallenge() throws Exception {
        // Bob buys but doesn't join; only his id is returned, so the tests take the app from
        // controller.get().
        int admin = account("ann@example.com", "pw");
        int bob = account("bob@example.com", "pw");
        int id = challenge(admin, "Team Spring", 1, 1, 30);
        server.backend().call("purchaseChallenge", new JSONObject().put("user_id", bob).put("challenge_id", id));
        logIn(startApp(), "bob@example.com", "pw");
        return bob;
    }

    private static View openTeam(PCParentActivity app, View page, int position) {
        ListView list = (ListView) page.findViewById(R.id.teamListLV);
        // Clicks the row as the list would, with a row built by the adapter and its item id, then
        // runs the main looper so the team screen is current before returning.
        list.performItemClick(row(page, R.id.teamListLV, position), position, list.getAdapter().getItemId(position));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(current(app) instanceof JoinChallengeFragment);
        return current(app).getView();
    }

    /** The nav bar's Home or Back button, whichever the screen shows. */
    private static void back(PCParentActivity app) {
        // Home is pressed when visible, otherwise Back.
        View home = app.findViewById(R.id.navHomeBtn);
        press(home.getVisibility() == View.VISIBLE ? home : app.findViewById(R.id.navBackBtn));
    }

    private boolean inTeam(int challenge, int user) throws Exception {
        // Searches the participants JSON text for the user id written as a quoted string, so it
        // relies on the backend writing ids that way.
        return server.backend().call("getChallengeParticipants", new JSONObject().put("challenge_id", challenge)).toString().contains("\"user_id\":\"" + user + "\"");
    }

    @Test
    public void joinTeamOpensChallengeAndEnterOpensItAgain() throws Exception {
        int bob = bobBuysTeamChallenge();
        PCParentActivity app = controller.get();
        View page = find(app, "team");
        idleUntil(() -> rows(page, R.id.teamListLV) == 1);
        View team = openTeam(app, page, 0);
        // The team screen shows the team name in capitals.
        assertTrue(texts(team).contains("WOLVES"));
        click(team, R.id.joinTeamBTN);
        confirm();
        // After confirming, Bob lands on the challenge tab and the backend lists him in the team.
        idleUntil(() -> app.getNavigator().getCurrentTab().name.equals(TabController.landingPageTag));
        assertTrue(inTeam(1, bob));
        back(app);
        View again = find(app, "team");
        idleUntil(() -> rows(again, R.id.teamListLV) == 1);
        View member = openTeam(app, again, 0);
        // Once Bob is a member, the same button reads the enter label and opens the landing tab
        // directly.
        assertEquals(app.getString(R.string.enter), ((TextView) member.findViewById(R.id.joinTeamBTN)).getText().toString());
        click(member, R.id.joinTeamBTN);
        assertEquals(TabController.landingPageTag, app.getNavigator().getCurrentTab().name);
        // left from its team, the challenge (still on the phone's list) opens from Home's My challenges
        back(app);
        View left = find(app, "team");
        idleUntil(() -> rows(left, R.id.teamListLV) == 1);
        // The cross on the team row makes Bob leave after a confirm and returns to the search
        // screen.
        press(row(left, R.id.teamListLV, 0).findViewById(R.id.challengeTeamCrossIV));
        confirm();
        idleUntil(() -> current(app) instanceof FindChallengesFragment);
        back(app);
        click(current(app).getView(), R.id.homeMyChallengeIB);
        idleUntil(() -> app.getNavigator().getCurrentTab().name.equals(TabController.landingPageTag));
    }

    @Test
    public void leaveTeamAndRemoveFromChallenge() throws Exception {
        int bob = bobBuysTeamChallenge();
        // Bob joins team 1 on the backend so that the cross on its row has something to leave.
        server.backend().call("joinTeam", new JSONObject().put("user_id", bob).put("team_id", 1));
        PCParentActivity app = controller.get();
        View page = find(app, "team");
        idleUntil(() -> rows(page, R.id.teamListLV) == 1);
        press(row(page, R.id.teamListLV, 0).findViewById(R.id.challengeTeamCrossIV));
        confirm();
        idleUntil(() -> current(app) instanceof FindChallengesFragment);
        assertTrue(!inTeam(1, bob));
        // Rejoined, Bob is row 1 of the team's two members; his cross removes him after a confirm
        // and a success dialog, and the app stays on the challenge page.
        server.backend().call("joinTeam", new JSONObject().put("user_id", bob).put("team_id", 1));
        back(app);
        View again = find(app, "team");
        idleUntil(() -> rows(again, R.id.teamListLV) == 1);
        View team = openTeam(app, again, 0);
        assertEquals(2, rows(team, android.R.id.list));
        press(row(team, android.R.id.list, 1).findViewById(R.id.challengeParticipantCrossIV));
        confirm();
        idleUntil(() -> dialogText().contains(app.getString(R.string.successfully_removed)));
        confirm();
        assertTrue(current(app) instanceof ChallengeJoinFragment);
        assertTrue(!inTeam(1, bob));
    }

    @Test
    public void createChallengeStopsAtPurchaseThenCreatesAndOpensIt() throws Exception {
        int bob = account("bob@example.com", "pw");
        PCParentActivity app = startApp();
        logIn(app, "bob@example.com", "pw");
        click(current(app).getView(), R.id.homeCreateIB);
        // Create opens the purchase screen at once, with no wait; buying the challenge product
        // goes on to step one.
        assertTrue(current(app) instanceof PurchaseFragment);
        buy("com.elvivik.challenge.purchase.challenge");
        idleUntil(() -> current(app) instanceof CreateChallengeOneFragment);
        View one = current(app).getView();
        click(one, R.id.teamRB);
        click(one, R.id.primalRB);
        type(one, R.id.challengeNameET, "Autumn Team");
        click(one, R.id.nextBtn);
        View two = current(app).getView();
        click(two, R.id.dateSelBtn);
        confirm();
        // Yes means the creator takes part, so the team challenge then asks for a team name.
        click(two, R.id.yesRB);
        // A small JPEG is written as paleoChallengeTemp.jpeg in the files directory before
        // creating; the wait below needs picture 2 on the backend, which becomes the challenge's
        // picture_id.
        java.nio.file.Files.write(new java.io.File(app.getFilesDir(), "paleoChallengeTemp.jpeg").toPath(), jpeg(8, 8));
        click(two, R.id.createBtn);
        AlertDialog named = (AlertDialog) ShadowDialog.getLatestDialog();
        ((TextView) named.findViewById(R.id.teamNameET)).setText("Foxes");
        // Two confirms answer the team name dialog and the one after it.
        confirm();
        confirm();
        idleUntil(() -> app.getNavigator().getCurrentTab().name.equals(TabController.landingPageTag)
                && server.backend().picture("2") != null);
        // Bob's first admin challenge is the new one, and challenge 1 lists Bob in team FOXES, in
        // capitals.
        JSONObject made = server.backend().call("searchChallenges", new JSONObject().put("user_id", bob)).getJSONArray("admin_challenges").getJSONObject(0);
        assertEquals("Autumn Team", made.getString("challenge_name"));
        assertEquals("2", made.getString("picture_id"));
        assertTrue(inTeam(1, bob));
        assertTrue(server.backend().call("getChallengeParticipants", new JSONObject().put("challenge_id", 1)).toString().contains("FOXES"));
        back(app);
        click(current(app).getView(), R.id.homeMyChallengeIB);
        idleUntil(() -> app.getNavigator().getCurrentTab().name.equals(TabController.landingPageTag));
    }

    @Test
    public void challengeCreatedWithoutTakingPartOpensForItsAdmin() throws Exception {
        // Returns with the first creation step current.
        PCParentActivity app = createChallengeStepOne();
        View one = current(app).getView();
        click(one, R.id.individualRB);
        click(one, R.id.introRB);
        type(one, R.id.challengeNameET, "Solo Run");
        click(one, R.id.nextBtn);
        View two = current(app).getView();
        click(two, R.id.dateSelBtn);
        confirm();
        // No means the creator doesn't take part, yet the challenge still opens, with the active
        // challenge marked as admin.
        click(two, R.id.noRB);
        click(two, R.id.createBtn);
        confirm();
        idleUntil(() -> app.getNavigator().getCurrentTab().name.equals(TabController.landingPageTag));
        assertTrue(ChallengeManager.getInstance().getActiveChallenge().isAdmin());
    }

    /** The row's image buttons in layout order (the adapter replaces their ids with the row's position). */
    private static java.util.List<View> buttons(View v, java.util.List<View> into) {
        // Collects image buttons depth-first, so indexes follow layout order; the tests use index
        // 0 to edit and index 2 to leave or delete.
        if (v instanceof android.widget.ImageButton) into.add(v);
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) buttons(((ViewGroup) v).getChildAt(i), into);
        return into;
    }

    private static String landingTitle(PCParentActivity app) {
        // Title text on the current screen; where a title was just changed, the tests compare it
        // ignoring case.
        return ((TextView) current(app).getView().findViewById(R.id.textChallengeTitle)).getText().toString();
    }

    private String name(int user) throws Exception {
        // Name of the user's first admin challenge on the backend.
        JSONObject r = server.backend().call("searchChallenges", new JSONObject().put("user_id", user));
        return r.getJSONArray("admin_challenges").getJSONObject(0).getString("challenge_name");
    }

    @Test
    public void editChallengeThenRenameOnItsPage() throws Exception {
        int ann = account("ann@example.com", "pw");
        challenge(ann, "Spring Reset", 2, 2, 30);
        PCParentActivity app = startApp();
        logIn(app, "ann@example.com", "pw");
        drawer(app, "My challenges");
        View list = current(app).getView();
        idleUntil(() -> rows(list, android.R.id.list) == 1);
        // The first image button of Ann's only row opens editing at step one with the saved name
        // filled in.
        press(buttons(row(list, android.R.id.list, 0), new java.util.ArrayList<View>()).get(0));
        View one = current(app).getView();
        assertEquals("Spring Reset", ((TextView) one.findViewById(R.id.challengeNameET)).getText().toString());
        type(one, R.id.challengeNameET, "Spring Reboot");
        click(one, R.id.nextBtn);
        // Create on step two saves the edit and lands on the challenge page under the new title.
        click(current(app).getView(), R.id.createBtn);
        idleUntil(() -> app.getNavigator().getCurrentTab().name.equals(TabController.landingPageTag)
                && landingTitle(app).equalsIgnoreCase("Spring Reboot"));
        assertEquals("Spring Reboot", name(ann));
        // Tapping the title opens a rename dialog; its set button renames the challenge on the
        // backend as well.
        click(current(app).getView(), R.id.textChallengeTitle);
        android.app.Dialog rename = ShadowDialog.getLatestDialog();
        ((TextView) rename.findViewById(R.id.teamNameET)).setText("Spring Final");
        press(rename.findViewById(R.id.setBTN));
        idleUntil(() -> landingTitle(app).equalsIgnoreCase("Spring Final"));
        assertEquals("Spring Final", name(ann));
    }

    @Test
    public void leaveOneChallengeAndRemoveOwnOne() throws Exception {
        int ann = account("ann@example.com", "pw");
        int bob = account("bob@example.com", "pw");
        challenge(ann, "Spring Reset", 2, 2, 30);
        int cup = challenge(bob, "Bob Cup", 2, 2, 30);
        takesPart(ann, cup);
        PCParentActivity app = startApp();
        logIn(app, "ann@example.com", "pw");
        drawer(app, "My challenges");
        View list = current(app).getView();
        idleUntil(() -> rows(list, android.R.id.list) == 2);
        // Bob Cup, which Ann only takes part in, is row 0; its button 2 removes Ann from it with a
        // removed message.
        assertTrue(texts(row(list, android.R.id.list, 0)).contains("Bob Cup"));
        press(buttons(row(list, android.R.id.list, 0), new java.util.ArrayList<View>()).get(2));
        confirm();
        idleUntil(() -> dialogText().contains(app.getString(R.string.successfully_removed)));
        confirm();
        idleUntil(() -> rows(list, android.R.id.list) == 1);
        assertTrue(texts(row(list, android.R.id.list, 0)).contains("Spring Reset"));
        // On Ann's own challenge the same button deletes it with a deleted message; the app
        // returns Home and the backend has no challenges left for Ann.
        press(buttons(row(list, android.R.id.list, 0), new java.util.ArrayList<View>()).get(2));
        confirm();
        idleUntil(() -> dialogText().contains(app.getString(R.string.successfully_deleted)));
        confirm();
        assertTrue(current(app) instanceof HomeFragment);
        assertEquals(0, server.backend().call("searchChallenges", new JSONObject().put("user_id", ann)).getJSONArray("admin_challenges").length()
                + server.backend().call("searchChallenges", new JSONObject().put("user_id", ann)).getJSONArray("challenges").length());
    }

    @Test
    public void lockedRowRecycledForAJoinedOneShowsItsEditButton() throws Exception {
        int ann = account("ann@example.com", "pw");
        int bob = account("bob@example.com", "pw");
        // Bob takes part in Ann's Spring Reset and Ann in Bob's Bob Cup, so her list has both.
        int spring = challenge(ann, "Spring Reset", 2, 2, 30);
        int cup = challenge(bob, "Bob Cup", 2, 2, 30);
        takesPart(bob, spring);
        takesPart(ann, cup);
        PCParentActivity app = startApp();
        logIn(app, "ann@example.com", "pw");
        drawer(app, "My challenges");
        ListView list = (ListView) current(app).getView().findViewById(android.R.id.list);
        idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        // Row 1, built fresh, hides its first image button; reusing that row as the convert view
        // for row 0 must show the button again.
        View locked = list.getAdapter().getView(1, null, list);
        assertEquals(View.GONE, buttons(locked, new java.util.ArrayList<View>()).get(0).getVisibility());
        View joined = list.getAdapter().getView(0, locked, list);
        assertTrue(texts(joined).contains("Bob Cup"));
        assertEquals(View.VISIBLE, buttons(joined, new java.util.ArrayList<View>()).get(0).getVisibility());
    }

    @Test
    public void myChallengesListsBothKindsAndOneOpensDirectly() throws Exception {
        int ann = account("ann@example.com", "pw");
        int bob = account("bob@example.com", "pw");
        challenge(ann, "Spring Reset", 2, 2, 30);
        PCParentActivity app = startApp();
        logIn(app, "ann@example.com", "pw");
        // With a single challenge, My challenges opens its landing page directly.
        click(current(app).getView(), R.id.homeMyChallengeIB);
        idleUntil(() -> app.getNavigator().getCurrentTab().name.equals(TabController.landingPageTag));
        assertEquals("Spring Reset", landingTitle(app));
        // Once Ann also takes part in Bob Cup, My challenges shows a list of both instead.
        int cup = challenge(bob, "Bob Cup", 2, 2, 30);
        takesPart(ann, cup);
        back(app);
        click(current(app).getView(), R.id.homeMyChallengeIB);
        idleUntil(() -> current(app) instanceof MyChallengesFragment);
        View list = current(app).getView();
        idleUntil(() -> texts(list).contains("Bob Cup"));
        assertTrue(texts(list).contains("Spring Reset"));
        press(byText(row(list, android.R.id.list, 0), "View"));
        assertEquals(TabController.landingPageTag, app.getNavigator().getCurrentTab().name);
    }

    @Test
    public void historyListsEndedChallengeAndOpensIt() throws Exception {
        int ann = account("ann@example.com", "pw");
        // One challenge ended five days ago and the other starts in two days; history lists only
        // the ended one.
        challenge(ann, "Winter Past", 2, -40, -5);
        challenge(ann, "Spring Reset", 2, 2, 30);
        PCParentActivity app = startApp();
        logIn(app, "ann@example.com", "pw");
        click(current(app).getView(), R.id.homePastIB);
        View list = current(app).getView();
        idleUntil(() -> rows(list, android.R.id.list) == 1);
        View first = row(list, android.R.id.list, 0);
        assertTrue(texts(first).contains("Winter Past"));
        // Pressing the row opens the ended challenge's landing page.
        press(first);
        idleUntil(() -> app.getNavigator().getCurrentTab().name.equals(TabController.landingPageTag));
        assertEquals("Winter Past", landingTitle(app));
    }

    @Test
    public void emptyNamesAreRefused() throws Exception {
        int ann = account("ann@example.com", "pw");
        challenge(ann, "Team Spring", 1, 2, 30);
        PCParentActivity app = startApp();
        logIn(app, "ann@example.com", "pw");
        View page = find(app, "team");
        // Creating a team with an empty name is refused, and the two backs return Home.
        click(page, R.id.createTeamBTN);
        idleUntil(() -> dialogText().contains(app.getString(R.string.please_enter_a_team_name_)));
        back(app);
        back(app);
        click(current(app).getView(), R.id.homeCreateIB);
        buy("com.elvivik.challenge.purchase.challenge");
        idleUntil(() -> current(app) instanceof CreateChallengeOneFragment);
        View one = current(app).getView();
        click(one, R.id.groupRB);
        click(one, R.id.pureRB);
        click(one, R.id.nextBtn);
        // Next without a name is refused, the app stays on step one, and the search still returns
        // one challenge, so nothing new was created.
        idleUntil(() -> dialogText().contains(app.getString(R.string.error_create_challenge_challenge_name)));
        assertTrue(current(app) instanceof CreateChallengeOneFragment);
        assertEquals(1, server.backend().call("searchChallenges", new JSONObject().put("name_of_challenge", "")).getJSONArray("challenges").length());
    }

    @Test
    public void emptyTeamNameLeavesNoCheckForTheNextChallengeOpened() throws Exception {
        int ann = account("ann@example.com", "pw");
        int bob = account("bob@example.com", "pw");
        challenge(ann, "Team Spring", 1, 2, 30);
        takesPart(bob, challenge(ann, "Spring Cup", 2, 2, 30));
        PCParentActivity app = startApp();
        logIn(app, "bob@example.com", "pw");
        // The empty team name error is left showing before another challenge is opened from My
        // challenges.
        click(find(app, "team"), R.id.createTeamBTN);
        idleUntil(() -> dialogText().contains(app.getString(R.string.please_enter_a_team_name_)));
        drawer(app, "My challenges");
        View list = current(app).getView();
        idleUntil(() -> rows(list, android.R.id.list) == 1);
        press(buttons(row(list, android.R.id.list, 0), new java.util.ArrayList<View>()).get(0));
        idleUntil(() -> current(app) instanceof ChallengeJoinFragment && rows(current(app).getView(), R.id.teamListLV) == 2);
        Thread.sleep(300); // a purchase check, if any, answers right after the participants
        // After the wait and a looper run the latest dialog must still be the team name error, so
        // opening the other challenge raised no dialog of its own.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Error | " + app.getString(R.string.please_enter_a_team_name_), dialogText());
    }

    @Test
    public void findChallengeByNameAndViewIt() throws Exception {
        int admin = account("ann@example.com", "pw");
        challenge(admin, "Spring Reset", 2, 1, 30);
        challenge(admin, "Summer Cut", 2, 1, 30);
        PCParentActivity app = startApp();
        // Searching works without logging in, and "spring" matches Spring Reset alone.
        click(current(app).getView(), R.id.homeJoinIB);
        FindChallengesFragment find = (FindChallengesFragment) current(app);
        type(find.getView(), R.id.findChallengeChallengeName, "spring");
        idleUntil(() -> ((TextView) find.getView().findViewById(R.id.findChallengeChallengeCountTV)).getText().toString().equals("1"));
        assertEquals(1, rows(find.getView(), android.R.id.list));
        press(byText(row(find.getView(), android.R.id.list, 0), "View"));
        assertTrue(current(app) instanceof ChallengeJoinFragment);
        View page = current(app).getView();
        // The team list of this challenge has one row, showing the admin's email.
        idleUntil(() -> ((ListView) page.findViewById(R.id.teamListLV)).getAdapter().getCount() == 1);
        assertTrue(texts(page).contains("Spring Reset"));
        assertTrue(texts(row(page, R.id.teamListLV, 0)).contains("ann@example.com"));
    }
}
