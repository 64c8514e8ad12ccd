/*
 * Feeds ChallengeManager's parsers with replies from the test server's backend, called directly by
 * operation name with JSON request objects. Each result is read back through the model getters the
 * screens use. Setup creates two accounts and a team challenge that began two days ago, with one
 * team per account, points for both and one comment. The tests then parse challenge lists and
 * searches, challenge detail, comment counts, the leaderboard, winners and participants. Separate
 * tests cover the primal food-plan asset and the preferences store, whose file is read raw to show
 * that it holds no plain keys or values. ChallengeManager is a singleton, so parsed state
 * accumulates across calls within a test.
 */
package com.elvivik.paleochallenge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import com.elvivik.paleochallenge.model.Challenge;
import com.elvivik.paleochallenge.model.ChallengeImage;
import com.elvivik.paleochallenge.model.FoodPlan;
import com.elvivik.paleochallenge.model.FoodPlanEntry;
import com.elvivik.paleochallenge.model.MessageCount;
import com.elvivik.paleochallenge.model.Milestone;
import com.elvivik.paleochallenge.model.Section;
import com.elvivik.paleochallenge.model.Team;
import com.elvivik.paleochallenge.model.UserProfile;
import com.elvivik.paleochallenge.utils.AppPreferences;
import com.elvivik.paleochallenge.utils.ChallengeManager;

/** The parsers fed with the backend replacement's replies, read through the getters the screens call. */
public class ParsersTest extends AppTest {

    ChallengeManager cm;
    /**
     * ann and bob are user ids, teams is the id of the team challenge, and start is its start in
     * epoch seconds.
     */
    int ann, bob, teams, start;

    @Before
    public void challengeWithTwoTeams() throws Exception {
        cm = ChallengeManager.getInstance();
        ann = account("ann@example.com", "secret1");
        bob = account("bob@example.com", "secret2");
        call("editAccount", "user_id", ann, "first_name", "Ann", "last_name", "Lee");
        // Two days before now, in seconds; with now at 1,000,000,000 s and DAY at 86400 this gives
        // 999,827,200, so the seven-day challenge is underway.
        start = (int) (System.currentTimeMillis() / 1000 - 2 * DAY);
        // participating with a team_name puts the creator into a team called "Lions"; the second
        // account buys in and founds "Tigers".
        teams = call("createChallenge", "user_id", ann, "name", "Spring", "format", 1, "paleo_level", 2,
                "start_date", start, "end_date", start + 7 * DAY, "participating", true, "team_name", "Lions").getInt("challenge_id");
        call("purchaseChallenge", "user_id", bob, "challenge_id", teams);
        call("createTeam", "user_id", bob, "challenge_id", teams, "name", "Tigers");
        // Points go as strings: "3" and "4" for the creator and "5" for the other account, so the
        // Lions total later read is 3 + 4 = 7.
        call("addChallengePoints", "user_id", ann, "challenge_id", teams, "points", new JSONArray().put("3").put("4"));
        call("addChallengePoints", "user_id", bob, "challenge_id", teams, "points", new JSONArray().put("5"));
        call("createComment", "user_id", bob, "challenge_id", teams, "message_id", 1, "comment", "Day one done");
    }

    JSONObject call(String name, Object... fields) throws Exception {
        JSONObject o = new JSONObject();
        // Fields come as key and value pairs; an odd count throws ArrayIndexOutOfBoundsException
        // and a non-String key throws ClassCastException.
        for (int i = 0; i < fields.length; i += 2) o.put((String) fields[i], fields[i + 1]);
        return server.backend().call(name, o);
    }

    @Test
    public void challengeParsersKeepTheIdAndFieldsTheListsShow() throws Exception {
        // The first list in the result holds the same Challenge object that user data finds by id.
        ArrayList lists = cm.parseChallenges(call("searchChallenges", "user_id", ann), true);
        Challenge c = cm.getUserData().findById(teams);
        assertEquals(c, ((ArrayList) lists.get(0)).get(0));
        // The challenge id is read back through getType.
        assertEquals(teams, c.getType());
        assertEquals("Spring", c.getName());
        assertEquals(1, c.getFormat());
        assertEquals(2, c.getPaleoLevel());
        assertEquals(start, c.getStartDate());
        assertEquals(start + 7 * DAY, c.getEndDate());
        assertTrue(c.isAdmin() && c.isHidden() && c.isFinished());

        // The lower-case fragment "spr" finds "Spring", and this search also stores the total
        // count under "total_challenges_key".
        ArrayList found = cm.parseChallengeList(call("searchChallenges", "name_of_challenge", "spr"));
        assertEquals(teams, ((Challenge) found.get(0)).getType());
        assertEquals("Spring", ((Challenge) found.get(0)).getName());
        assertEquals(1, AppPreferences.getInstance().getInt("total_challenges_key", -1));

        // A challenge added locally before the create call is matched up by updateFromJson with
        // the reply. It then carries the server's id and picture id and is the active challenge.
        cm.getUserData().addNew(2, 3, "Summer", (long) start, start + 3 * DAY, false);
        JSONObject made = call("createChallenge", "user_id", ann, "name", "Summer", "format", 2, "paleo_level", 3,
                "start_date", start, "end_date", start + 3 * DAY);
        cm.getUserData().updateFromJson(made);
        Challenge summer = cm.getUserData().findById(made.getInt("challenge_id"));
        assertEquals("Summer", summer.getName());
        assertEquals(made.getString("picture_id"), summer.getPictureId());
        assertEquals(summer, cm.getActiveChallenge());
    }

    @Test
    public void detailRanksWinnersAndCountsFillTheActiveChallenge() throws Exception {
        cm.parseChallenges(call("searchChallenges", "user_id", ann), true);
        // The detail, counts, leaderboard and winners are all read back through
        // getActiveChallenge, so the active id is set before they are parsed.
        cm.setActiveChallengeId(teams);
        cm.parseChallengeDetail(call("getCurrentChallengeInfo", "user_id", ann, "challenge_id", teams));
        UserProfile detail = cm.getActiveChallenge().getCreator();
        // These assertions pin which reply field each UserProfile getter carries; the getter names
        // do not describe their contents.
        assertEquals(3, detail.getLevel());
        assertEquals(start, detail.getTimestamp());
        assertEquals("-", detail.getTitle());
        assertEquals("3", detail.getPhotos().get(0));
        assertEquals(7, detail.getPhotos().size());
        assertEquals("7", detail.getAvatarUrl());
        assertEquals("7", detail.getCoverUrl());
        assertEquals("1", detail.getRank());
        assertEquals("2", detail.getBio());
        assertEquals("2", detail.getLocation());
        assertEquals("6", detail.getPhone());

        cm.parseMessageCounts(call("getMessagesCommentCount", "user_id", ann, "challenge_id", teams));
        MessageCount day1 = (MessageCount) cm.getActiveChallenge().getCreator().getComments().get(5);
        // Entry 5 of the comments list holds the counts, and the single comment posted in setup
        // shows as one comment that is also new.
        assertEquals("1", day1.getCommentCount());
        assertEquals("1", day1.getNewCommentCount());

        cm.parseLeaderboard(call("getCurrentChallengeRanks", "user_id", ann, "challenge_id", teams));
        assertEquals("1", cm.getActiveChallenge().getSummary());
        Section lions = (Section) cm.getActiveChallenge().getSubmissions().get(0);
        // The team title comes back upper-cased, with its summary holding the points total 3 + 4 =
        // 7.
        assertEquals("1 LIONS 7", lions.getId() + " " + lions.getTitle() + " " + lions.getSummary());
        ChallengeImage member = (ChallengeImage) lions.getItems().get(0);
        assertEquals("Ann Lee 7", member.getName() + " " + member.getPoints());

        cm.parseWinners(call("getChallengeWinnersBoard", "challenge_id", teams));
        Milestone champion = (Milestone) cm.getActiveChallenge().getRankings().get(0);
        assertEquals("champion Ann Lee 7", champion.getSubtitle() + " " + champion.getLabel() + " " + champion.getImageUrl() + " " + champion.getCount());
        // The champion's title is the picture id that the login reply gives for the same account.
        assertEquals(call("login", "email", "ann@example.com", "password", "secret1").getString("picture_id"), champion.getTitle());
    }

    @Test
    public void participantsParseIntoTeamsOrUsers() throws Exception {
        ArrayList list = cm.parseTeamsOrUsers(call("getChallengeParticipants", "challenge_id", teams));
        Team lions = (Team) list.get(0);
        assertEquals("LIONS", lions.getName());
        assertTrue(lions.getId() > 0);
        assertEquals(ann, ((ChallengeImage) lions.getMembers().get(0)).getChallengeId());
        // In a team challenge each entry is a Team with its members; the second account is in
        // "Tigers", so "Lions" does not hold it.
        assertTrue(lions.hasMember(ann) && !lions.hasMember(bob));

        // Without a team_name, participants parse into one Team per user instead.
        int single = call("createChallenge", "user_id", ann, "name", "Solo", "format", 2, "paleo_level", 1,
                "start_date", start, "end_date", start + DAY, "participating", true).getInt("challenge_id");
        Team user = (Team) cm.parseTeamsOrUsers(call("getChallengeParticipants", "challenge_id", single)).get(0);
        // For a per-user entry the score carries the user id and the description the full name.
        assertEquals(ann, user.getScore());
        assertEquals("Ann Lee", user.getDescription());
        assertTrue(user.isSelected());
    }

    @Test
    public void foodPlanParsesIntoItsLists() throws Exception {
        JSONObject json = new JSONObject(cm.readAsset("Paleo-web-json/paleo-json/PrimalPlan.json"));
        // loadPlan reads the same asset as the line above, so the parsed lists can be compared
        // with the raw JSON.
        cm.loadPlan(ChallengeManager.PLAN_PRIMAL);
        FoodPlan plan = cm.getPlan();
        assertEquals(json.getJSONObject("Basics").getJSONArray("eat").get(0), plan.getEatItems().get(0));
        assertEquals(json.getJSONObject("Basics").getJSONArray("avoid").length(), plan.getAvoidItems().size());
        assertEquals(3, plan.getSections().size());
        FoodPlanEntry first = (FoodPlanEntry) ((ArrayList) plan.getSections().get(0)).get(0);
        assertEquals(json.getJSONArray("Arr").getJSONObject(0).getJSONArray("Concertina").getJSONObject(0).getString("header"), first.getTitle());
    }

    @Test
    public void preferencesReadBackAndAreStoredEncrypted() throws Exception {
        // commit writes synchronously, so the file read below already holds these values.
        AppPreferences.getInstance().getEditor().putString("user_email_key", "ann@example.com")
                .putInt("user_id_key", 42).putBoolean("app_first_opened_key", false).commit();
        AppPreferences prefs = AppPreferences.getInstance();
        assertEquals("ann@example.com", prefs.getString("user_email_key", ""));
        assertEquals(42, prefs.getInt("user_id_key", -1));
        assertFalse(prefs.getBoolean("app_first_opened_key", true));
        String raw = new String(Files.readAllBytes(new File(RuntimeEnvironment.getApplication().getApplicationInfo().dataDir,
                "shared_prefs/paleoChallengePreferences.xml").toPath()), "UTF-8");
        assertTrue(raw.contains("<string name="));
        // Neither key names, values nor int and boolean element tags appear in plain text; every
        // entry is stored as an encoded string element.
        for (String plain : new String[] { "user_email_key", "ann@example.com", "user_id_key", "app_first_opened_key", "<int ", "<boolean " })
            assertFalse(plain, raw.contains(plain));
    }
}
