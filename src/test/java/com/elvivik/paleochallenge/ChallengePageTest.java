/*
 * Each test seeds a group challenge straight on the test backend, logs in as its admin, opens it
 * from Home, then acts on the challenge's pager pages or on the screens its buttons open. Each
 * test checks both what those screens show and what the backend stored. openChallenge must run
 * first, since it sets the ids that the later backend queries and points() use. page() and swipe()
 * find pager pages by class and only once their views are attached. open() waits until a button's
 * screen is the current one.
 */
package com.elvivik.paleochallenge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.Calendar;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import com.elvivik.paleochallenge.activities.PCParentActivity;
import com.elvivik.paleochallenge.customViews.PCScoresView;
import com.elvivik.paleochallenge.fragments.ChallengeStatsFragment;
import com.elvivik.paleochallenge.fragments.CommentsFragment;
import com.elvivik.paleochallenge.fragments.EditMyStatsFragment;
import com.elvivik.paleochallenge.fragments.LeaderBoardFragment;
import com.elvivik.paleochallenge.fragments.MessagesFragment;
import com.elvivik.paleochallenge.fragments.MyStatsFragment;
import com.elvivik.paleochallenge.fragments.NotesFragment;
import com.elvivik.paleochallenge.fragments.ScoreboardFragment;
import com.elvivik.paleochallenge.fragments.WinnersBoardFragment;
import com.elvivik.paleochallenge.navigation.LandingFragment;

/** The challenge page (tab 9) and the screens it opens, for a challenge the user is in. */
public class ChallengePageTest extends AppTest {

    /**
     * Set by openChallenge from the ids the backend returns; every test calls it before any query
     * that needs me or challengeId.
     */
    private int me, bo, challengeId;

    /** Me (admin, participating, 1 point) and Bo (3 points) in a group challenge begun two days ago; opened from Home. */
    private PCParentActivity openChallenge() throws Exception {
        // Start is two days before now in epoch seconds, so the seeded day-one points fall two
        // days back and today is the challenge's third day.
        return openChallenge(System.currentTimeMillis() / 1000 - 2 * DAY, 30 * DAY);
    }

    /** The same, for a challenge begun at start (seconds) that lasts length seconds. */
    private PCParentActivity openChallenge(long start, long length) throws Exception {
        // The accounts are made first so their ids can be passed as user_id; me becomes admin
        // because it creates the challenge.
        me = account("me@example.com", "secret1");
        bo = account("bo@example.com", "secret2");
        call("editAccount", new JSONObject().put("user_id", bo).put("first_name", "Bo").put("last_name", "Smith"));
        // The end date is start plus length, so a length that isn't a whole number of days still
        // gets a row for its last partial day, as the notes test checks.
        challengeId = call("createChallenge", new JSONObject().put("user_id", me).put("name", "Spring Paleo").put("format", 2)
                .put("paleo_level", 2).put("start_date", start).put("end_date", start + length).put("participating", true)).getInt("challenge_id");
        // Bo buys before joining; after the join there are two participants, shown on the stats
        // page as "2 | Participants".
        call("purchaseChallenge", new JSONObject().put("user_id", bo).put("challenge_id", challengeId));
        call("joinChallenge", new JSONObject().put("user_id", bo).put("challenge_id", challengeId));
        // Each array entry is one day's points counted from the start, so Bo has 1 and 2 (3 in
        // all) and me has 1; the group average is (3 + 1) / 2 = 2.
        call("addChallengePoints", new JSONObject().put("user_id", bo).put("challenge_id", challengeId).put("points", new JSONArray().put("1").put("2")));
        call("addChallengePoints", new JSONObject().put("user_id", me).put("challenge_id", challengeId).put("points", new JSONArray().put("1")));
        // This single comment on message 1 is what the stats badge shows as 1 and the messages
        // list as "1 comment".
        call("createComment", new JSONObject().put("user_id", bo).put("challenge_id", challengeId).put("message_id", 1).put("comment", "Day one done"));
        PCParentActivity activity = startApp();
        logIn(activity, "me@example.com", "secret1");
        // Waiting for "My score" as well as for the page means the stats have been filled in, not
        // just the view created.
        click(current(activity).getView(), R.id.homeMyChallengeIB);
        idleUntil(() -> current(activity) instanceof LandingFragment && page(activity, ChallengeStatsFragment.class) != null
                && texts(page(activity, ChallengeStatsFragment.class).getView()).contains("My score"));
        return activity;
    }

    /**
     * Calls the test backend directly, bypassing the app, both to seed data and to read what the
     * app saved.
     */
    private JSONObject call(String name, JSONObject request) {
        return server.backend().call(name, request);
    }

    /** Swipes the challenge pager to a page and returns that page once its view exists. */
    private static Fragment swipe(PCParentActivity a, int index, Class<?> type) {
        ((ViewPager) a.findViewById(R.id.pcViewPager)).setCurrentItem(index);
        // The page may be built only after the looper runs, so the poll waits until page() finds
        // it attached.
        idleUntil(() -> page(a, type) != null);
        return page(a, type);
    }

    /**
     * Returns the first fragment of the class whose view exists and is attached to the window, or
     * null; a fragment whose view is missing or detached is skipped.
     */
    private static Fragment page(PCParentActivity a, Class<?> type) {
        for (Fragment f : a.getSupportFragmentManager().getFragments())
            if (type.isInstance(f) && f.getView() != null && f.getView().isAttachedToWindow()) return f;
        return null;
    }

    /**
     * Throws a NullPointerException if the stats page isn't attached, so use it only after
     * openChallenge or a wait on page().
     */
    private static View statsView(PCParentActivity a) {
        return page(a, ChallengeStatsFragment.class).getView();
    }

    /**
     * If the current screen already has the given class, as with the food guide, which stays on
     * LandingFragment, the wait returns at once.
     */
    private static View open(PCParentActivity a, int button, Class<?> screen) {
        click(statsView(a), button);
        idleUntil(() -> screen.isInstance(current(a)));
        return current(a).getView();
    }

    @Test
    public void statsShowScoresAndMessageBadgeAndOpenFoodGuide() throws Exception {
        PCParentActivity a = openChallenge();
        String stats = texts(statsView(a));
        // "1" is my score and "2" the group average of Bo's 3 and my 1; the badge counts Bo's
        // single comment.
        assertTrue(stats, stats.contains("Group PRIMAL | 1 | My score | 2 | Group average"));
        assertTrue(stats, stats.contains("2 | Participants"));
        assertEquals("1", ((com.elvivik.paleochallenge.customViews.PCBadgeView) statsView(a).findViewById(R.id.pcBadgeView)).getValStr());
        assertEquals(View.VISIBLE, statsView(a).findViewById(R.id.pcBadgeView).getVisibility());
        // Draws a stand-alone scores view on a bitmap canvas with given data; only that drawing
        // throws nothing is checked.
        PCScoresView made = new PCScoresView(a);
        made.setData(50, null, new int[] { 0, 3 });
        made.draw(new Canvas(Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888)));
        open(a, R.id.foodBtn, LandingFragment.class);
        // The food guide opens as a tab, so the check is on the navigator's tab name rather than
        // the screen class.
        assertTrue(texts(a), a.getNavigator().getCurrentTab().name.endsWith("_FoodPlanPage"));
    }

    @Test
    public void leaderboardRanksParticipantsByPoints() throws Exception {
        PCParentActivity a = openChallenge();
        // Pager index 2 is the leaderboard, ranked by total points: Bo's 3 ahead of my 1, with me
        // shown by email because no name was set.
        View leaderboard = swipe(a, 2, LeaderBoardFragment.class).getView();
        idleUntil(() -> texts(leaderboard).contains("2nd"));
        String board = texts(leaderboard);
        assertEquals("Leaderboard | 2nd | 1 Bo Smith | 3 | 2 me@example.com | 1", board);
    }

    @Test
    public void winnersBoardShowsRankNamePointsAndAvatar() throws Exception {
        // Stores a 40 by 40 picture under id 2 before the app starts, so the board has an avatar
        // to load; the last wait checks it is cached as paleoChallenge_2.
        uploadPicture("2", 40, 40);
        PCParentActivity a = openChallenge();
        View winners = swipe(a, 0, WinnersBoardFragment.class).getView();
        assertTrue(texts(winners), texts(winners).startsWith("Winners | CHAMPION | Bo\nSmith | 3 pts | MOST IMPROVED"));
        idleUntil(() -> new File(a.getFilesDir(), "paleoChallenge_2").exists());
    }

    @Test
    public void myStatsMeasurementIsSavedAndShown() throws Exception {
        PCParentActivity a = openChallenge();
        // Index 3 is my stats; list row 1 matches measurement 1 in the backend, which the last
        // check reads.
        ListView list = (ListView) swipe(a, 3, MyStatsFragment.class).getView().findViewById(android.R.id.list);
        idleUntil(() -> list.getChildCount() > 1);
        shadowOf(list).performItemClick(1);
        idleUntil(() -> current(a) instanceof EditMyStatsFragment);
        View edit = current(a).getView();
        click(edit, R.id.textBeforeValueTV);
        // Tapping the before value opens an AlertDialog whose content view is the EditText to type
        // into.
        EditText input = (EditText) shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getView();
        input.setText("82");
        press(AlertDialog.BUTTON_POSITIVE);
        click(edit, R.id.measurementSaveBTN);
        // Saving returns to the landing screen; the wait also needs the refreshed list to show 82,
        // and the pager must still be on page 3.
        idleUntil(() -> current(a) instanceof LandingFragment && page(a, MyStatsFragment.class) != null
                && texts(page(a, MyStatsFragment.class).getView()).contains("82"));
        assertEquals(3, ((ViewPager) a.findViewById(R.id.pcViewPager)).getCurrentItem());
        assertEquals("82", call("getCurrentChallengeStats", new JSONObject().put("user_id", me).put("challenge_id", challengeId))
                .getJSONArray("measurements").getJSONObject(1).getString("before"));
    }

    @Test
    public void myStatsBeforePhotoFromGalleryIsUploaded() throws Exception {
        PCParentActivity a = openChallenge();
        ListView list = (ListView) swipe(a, 3, MyStatsFragment.class).getView().findViewById(android.R.id.list);
        idleUntil(() -> list.getChildCount() > 0);
        shadowOf(list).performItemClick(0);
        idleUntil(() -> current(a) instanceof EditMyStatsFragment);
        // Both photos are picked in turn, the name choosing the button and the image view to
        // check.
        String[] picked = { "Before", "After" };
        for (String which : picked) {
            click(current(a).getView(), which.equals("Before") ? R.id.textBeforeSelectImageTV : R.id.textAfterSelectImageTV);
            // Picks item 0 of the dialog the button opens, then returns a 40 by 40 picture file to
            // the activity as the pick's result.
            pickItem(0);
            returnPicture(a, File.createTempFile("pick", ".jpg"), 40, 40);
            int view = which.equals("Before") ? R.id.beforeValueIV : R.id.afterValueIV;
            // The image view's tag becomes paleoChallengeBeforeTemp.jpeg or
            // paleoChallengeAfterTemp.jpeg, and the next pick waits until the latest dialog has
            // closed.
            idleUntil(() -> ("paleoChallenge" + which + "Temp.jpeg").equals(current(a).getView().findViewById(view).getTag())
                    && !ShadowDialog.getLatestDialog().isShowing());
        }
        click(current(a).getView(), R.id.measurementPictureSaveBTN);
        // Measurement 0 holds the two picture ids in before and after; the wait then needs both
        // pictures on the backend and the landing screen back.
        JSONObject photos = call("getCurrentChallengeStats", new JSONObject().put("user_id", me).put("challenge_id", challengeId))
                .getJSONArray("measurements").getJSONObject(0);
        String before = photos.getString("before"), after = photos.getString("after");
        idleUntil(() -> server.backend().picture(before) != null && server.backend().picture(after) != null
                && current(a) instanceof LandingFragment);
        View stats = swipe(a, 3, MyStatsFragment.class).getView();
        // Each picture must be shown in a view tagged paleoChallenge_ plus its id, cached in the
        // files directory under that name, and uploaded exactly once.
        for (String id : new String[] { before, after }) {
            idleUntil(() -> stats.findViewWithTag("paleoChallenge_" + id) != null);
            assertTrue(new File(a.getFilesDir(), "paleoChallenge_" + id).exists());
            assertEquals(1, server.backend().picture(id).uploads);
        }
    }

    @Test
    public void scoreboardPointsChangeScoreAndRank() throws Exception {
        PCParentActivity a = openChallenge();
        View board = open(a, R.id.scoreBtn, ScoreboardFragment.class);
        DatePicker picker = (DatePicker) board.findViewById(R.id.scoreboardDatepicker);
        // Two days ago is day one, where my seeded 1 point shows; one press of add makes it 2.
        Calendar day1 = Calendar.getInstance();
        day1.add(Calendar.DATE, -2);
        picker.updateDate(day1.get(Calendar.YEAR), day1.get(Calendar.MONTH), day1.get(Calendar.DAY_OF_MONTH));
        assertEquals("1", texts(board.findViewById(R.id.scoreboardAddValueTV)));
        click(board, R.id.scoreboardAddBTN);
        click(board, R.id.scoreboardSaveBtn);
        // graph_data lists points per day from the start, with "-" for a day without any; after
        // this save day one reads 2 and day two is empty.
        idleUntil(() -> points().startsWith("[\"2\",\"-\""));
        // The scoreboard is still open after this save, so the same picker and buttons are used
        // for today.
        assertTrue(current(a) instanceof ScoreboardFragment);
        Calendar today = Calendar.getInstance();
        picker.updateDate(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH));
        // Today starts at "-", so two presses give 2, and day three then reads 2.
        click(board, R.id.scoreboardAddBTN);
        click(board, R.id.scoreboardAddBTN);
        assertEquals("2", texts(board.findViewById(R.id.scoreboardAddValueTV)));
        click(board, R.id.scoreboardSaveBtn);
        idleUntil(() -> points().startsWith("[\"2\",\"-\",\"2\""));
        click(a.getWindow().getDecorView(), R.id.navBackBtn);
        // My score becomes 2 + 2 = 4, which also puts me above Bo's 3 on the leaderboard.
        idleUntil(() -> current(a) instanceof LandingFragment && page(a, ChallengeStatsFragment.class) != null
                && texts(statsView(a)).contains("Group PRIMAL | 4 | My score"));
        View leaderboard = swipe(a, 2, LeaderBoardFragment.class).getView();
        idleUntil(() -> texts(leaderboard).startsWith("Leaderboard | 1st | 1 me@example.com | 4 | 2 Bo Smith | 3"));
    }

    @Test
    public void scoreIsSavedOnTheDayShownWhateverTheTimeOfDay() throws Exception {
        // The start is one second before midnight two days ago; the seeded point lands on day one,
        // and the two points added on the day the board opens must land on day two.
        Calendar start = Calendar.getInstance();
        start.add(Calendar.DATE, -2);
        start.set(Calendar.HOUR_OF_DAY, 23);
        start.set(Calendar.MINUTE, 59);
        start.set(Calendar.SECOND, 59);
        // begun less than two days ago: the board opens on the second day, the day before today
        PCParentActivity a = openChallenge(start.getTimeInMillis() / 1000, 30 * DAY);
        View board = open(a, R.id.scoreBtn, ScoreboardFragment.class);
        click(board, R.id.scoreboardAddBTN);
        click(board, R.id.scoreboardAddBTN);
        click(board, R.id.scoreboardSaveBtn);
        idleUntil(() -> current(a) instanceof LandingFragment);
        // Expected: 1 from setup on day one, 2 on day two, nothing on today.
        assertTrue(points(), points().startsWith("[\"1\",\"2\",\"-\""));
    }

    @Test
    public void scoreSavedAfterTheClocksGoBackStaysOnItsDay() throws Exception {
        // The default zone is kept and restored in the finally block, because setDefault changes
        // it for every later test in the process.
        TimeZone zone = TimeZone.getDefault();
        Calendar end = Calendar.getInstance();
        end.add(Calendar.DATE, -5);
        // summer time ends at 02:00 five days ago
        TimeZone.setDefault(new SimpleTimeZone(0, "Test/Back", (end.get(Calendar.MONTH) + 6) % 12, 1, 0, 7200000,
                end.get(Calendar.MONTH), end.get(Calendar.DAY_OF_MONTH), 0, 7200000));
        try {
            Calendar day = Calendar.getInstance();
            // Midnight three days before the end day; Calendar is lenient, so a day of month below
            // 1 rolls back into the previous month.
            day.set(end.get(Calendar.YEAR), end.get(Calendar.MONTH), end.get(Calendar.DAY_OF_MONTH) - 3, 0, 0, 0);
            PCParentActivity a = openChallenge(day.getTimeInMillis() / 1000, 30 * DAY);
            View board = open(a, R.id.scoreBtn, ScoreboardFragment.class);
            DatePicker picker = (DatePicker) board.findViewById(R.id.scoreboardDatepicker);
            // Start plus four days is the day after the clocks went back: day five, index 4 in
            // graph_data.
            day.add(Calendar.DATE, 4);
            picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
            click(board, R.id.scoreboardAddBTN);
            click(board, R.id.scoreboardSaveBtn);
            // Day one keeps the seeded 1, the added point is at index 4, and index 5 stays empty.
            idleUntil(() -> points().startsWith("[\"1\",\"-\",\"-\",\"-\",\"1\",\"-\""));
            day.add(Calendar.DATE, 1);
            picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
            // The following day shows "-", so the point didn't spill over onto it.
            assertEquals("-", texts(board.findViewById(R.id.scoreboardAddValueTV)));
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    /**
     * Returns graph_data as JSON text for prefix checks; JSONException is rethrown unchecked, so
     * callers and the polling lambdas need not declare it.
     */
    private String points() {
        try {
            return call("getCurrentChallengeInfo", new JSONObject().put("user_id", me).put("challenge_id", challengeId)).getJSONArray("graph_data").toString();
        } catch (org.json.JSONException e) { throw new RuntimeException(e); }
    }

    @Test
    public void leavingScoreboardUnsavedAsksFirst() throws Exception {
        PCParentActivity a = openChallenge();
        // One press changes today's value without saving, so going back must ask first.
        View board = open(a, R.id.scoreBtn, ScoreboardFragment.class);
        click(board, R.id.scoreboardAddBTN);
        click(a.getWindow().getDecorView(), R.id.navBackBtn);
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        assertEquals(a.getString(R.string.do_you_want_to_save_changes), String.valueOf(shadowOf(ask).getMessage()));
        // Declining returns to the landing screen and leaves today's points at "-", with nothing
        // saved.
        press(AlertDialog.BUTTON_NEGATIVE);
        idleUntil(() -> current(a) instanceof LandingFragment);
        assertEquals("-", call("getCurrentChallengeInfo", new JSONObject().put("user_id", me).put("challenge_id", challengeId)).getString("todays_points"));
    }

    @Test
    public void noteIsCreatedAndViewedByDay() throws Exception {
        PCParentActivity a = openChallenge();
        View notes = open(a, R.id.notesBtn, NotesFragment.class);
        click(notes, R.id.noteTabCreateTV);
        // The title opens a number-picker dialog; setting 2 and pressing its set button make the
        // note day 2.
        click(notes, R.id.noteTitle);
        Dialog picker = ShadowDialog.getLatestDialog();
        ((NumberPicker) picker.findViewById(R.id.numberPicker)).setValue(2);
        click(picker.getWindow().getDecorView(), R.id.numberPickerSetBTN);
        type(notes, R.id.noteContent, "Felt great");
        click(notes, R.id.noteSaveBTN);
        ListView list = (ListView) notes.findViewById(android.R.id.list);
        idleUntil(() -> texts(list).contains("Day 2: | Felt great"));
        // The content is cleared before the row is reopened, so the "Felt great" checked below
        // must come from the saved note; row 1 is day 2.
        type(notes, R.id.noteContent, "");
        shadowOf(list).performItemClick(1);
        assertEquals("Day 2", texts(notes.findViewById(R.id.noteTitle)));
        assertEquals("Felt great", texts(notes.findViewById(R.id.noteContent)));
    }

    @Test
    public void noteOfTheThirtyFirstDayOpensAndIsSavedOnIt() throws Exception {
        // Thirty and a half days give 31 day rows, the last one partial.
        PCParentActivity a = openChallenge(System.currentTimeMillis() / 1000 - 2 * DAY, 30 * DAY + DAY / 2);
        View notes = open(a, R.id.notesBtn, NotesFragment.class);
        ListView list = (ListView) notes.findViewById(android.R.id.list);
        idleUntil(() -> list.getAdapter().getCount() == 31);
        // Row 30, counted from zero, is day 31, and its note must be stored at index 30 of the
        // notes array.
        list.performItemClick(null, 30, 0);
        assertEquals("Day 31", texts(notes.findViewById(R.id.noteTitle)));
        type(notes, R.id.noteContent, "Made it");
        click(notes, R.id.noteSaveBTN);
        JSONObject mine = new JSONObject().put("user_id", me).put("challenge_id", challengeId);
        idleUntil(() -> call("getNotes", mine).optJSONArray("notes").optJSONObject(30).optString("note").equals("Made it"));
    }

    @Test
    public void messagesListCountsAndOpenComments() throws Exception {
        PCParentActivity a = openChallenge();
        View messages = open(a, R.id.messageBtn, MessagesFragment.class);
        ListView list = (ListView) messages.findViewById(android.R.id.list);
        idleUntil(() -> texts(list).contains("1 comment"));
        // Rows are found among the list's children; the row's clickable view carries its adapter
        // position as id, so the child index is offset by the first visible position.
        int row = -1;
        for (int i = 0; i < list.getChildCount(); i++) if (texts(list.getChildAt(i)).contains("1 comment")) row = i;
        View day1 = list.getChildAt(row);
        assertEquals(View.VISIBLE, day1.findViewById(R.id.commentBadgetV).getVisibility());
        day1.findViewById(list.getFirstVisiblePosition() + row).performClick();
        idleUntil(() -> current(a) instanceof CommentsFragment);
        WebView web = (WebView) current(a).getView().findViewById(R.id.pcWV);
        // The comments page is a web view for message 1 of this challenge as seen by this user.
        assertEquals(server.url() + "/v1.5/api/messagingHtml/1/" + challengeId + "/" + me, shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void emptyNoteAndEmptyMeasurementAreRefused() throws Exception {
        PCParentActivity a = openChallenge();
        View notes = open(a, R.id.notesBtn, NotesFragment.class);
        click(notes, R.id.noteTabCreateTV);
        // Saving an empty note shows an error instead of saving.
        click(notes, R.id.noteSaveBTN);
        assertTrue(dialogText(), dialogText().contains(a.getString(R.string.please_write_a_note)));
        click(a.getWindow().getDecorView(), R.id.navBackBtn);
        idleUntil(() -> current(a) instanceof LandingFragment);
        ListView list = (ListView) swipe(a, 3, MyStatsFragment.class).getView().findViewById(android.R.id.list);
        idleUntil(() -> list.getChildCount() > 1);
        shadowOf(list).performItemClick(1);
        idleUntil(() -> current(a) instanceof EditMyStatsFragment);
        click(current(a).getView(), R.id.textAfterValueTV);
        // Confirming the value dialog with nothing typed is refused with its own message.
        press(AlertDialog.BUTTON_POSITIVE);
        assertTrue(dialogText(), dialogText().contains(a.getString(R.string.please_enter_measurement_value_)));
    }
}
