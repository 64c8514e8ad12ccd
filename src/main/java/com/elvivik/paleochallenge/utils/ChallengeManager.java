/*
 * Holds the app-wide challenge state and turns server JSON and bundled JSON assets into model
 * objects. One instance is created by init and fetched with getInstance. The constructor loads or
 * creates the saved ChallengeList, builds the fixed food-plan page list and reads measurement
 * descriptions from an asset. Most parse methods read a response carrying a challenge_id and write
 * their results into the matching challenge in that list, printing the stack trace of any
 * exception they catch. buildPlanGroups and loadPlan(-1) read the challenge chosen by
 * setActiveChallengeId. The other fields are UI state kept through plain setters and getters.
 */
package com.elvivik.paleochallenge.utils;

import android.content.Context;
import android.os.Bundle;

import com.elvivik.paleochallenge.PCApplication;
import com.elvivik.paleochallenge.R;
import com.elvivik.paleochallenge.fragments.ChallengeStatsFragment;
import com.elvivik.paleochallenge.fragments.FoodPlanFragment;
import com.elvivik.paleochallenge.fragments.FoodPlanListFragment;
import com.elvivik.paleochallenge.fragments.LeaderBoardFragment;
import com.elvivik.paleochallenge.fragments.MyStatsFragment;
import com.elvivik.paleochallenge.fragments.WinnersBoardFragment;
import com.elvivik.paleochallenge.model.ApiResult;
import com.elvivik.paleochallenge.model.Card;
import com.elvivik.paleochallenge.model.Challenge;
import com.elvivik.paleochallenge.model.ChallengeImage;
import com.elvivik.paleochallenge.model.ChallengeList;
import com.elvivik.paleochallenge.model.FoodPlan;
import com.elvivik.paleochallenge.model.FoodPlanEntry;
import com.elvivik.paleochallenge.model.LabeledText;
import com.elvivik.paleochallenge.model.MessageCount;
import com.elvivik.paleochallenge.model.Milestone;
import com.elvivik.paleochallenge.model.Section;
import com.elvivik.paleochallenge.model.Slot;
import com.elvivik.paleochallenge.model.Team;
import com.elvivik.paleochallenge.model.TextPair;
import com.elvivik.paleochallenge.model.UserProfile;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles the logic and parsing required by the Paleo Challenge fragments and server responses
 */
public class ChallengeManager {
    /**
     * Stays null until init runs, so getInstance returns null before that.
     */
    private static ChallengeManager instance = null;

    /**
     * The PLAN values are compared with paleo levels in loadPlan. The GROUP values are what
     * buildPlanGroups records through setPlanType, and GROUP_FIRST is also the starting planType.
     */
    public static int MODE_NONE = 0;
    public static int MODE_SINGLE = 1;
    public static int MODE_MULTI = 2;
    public static int PLAN_INTRO = 3;
    public static int PLAN_PRIMAL = 2;
    public static int PLAN_PURE = 1;
    public static int GROUP_FIRST = 0;
    public static int GROUP_SECOND = 1;
    public static int GROUP_THIRD = 2;
    public static int GROUP_FOURTH = 3;
    public static int GROUP_FIFTH = 4;
    public static int GROUP_SIXTH = 5;

    /**
     * Static, so it is not tied to any instance and outlives init replacing the manager;
     * setSharedChallenges swaps the whole list reference.
     */
    private static ArrayList sharedChallenges = new ArrayList();

    /**
     * The persisted challenge list, stored in the files directory as paleoChallengeUser.pc; the
     * parse methods find challenges in it by id and update them.
     */
    private ChallengeList user;
    private Context context;
    private FoodPlan plan;
    private Challenge pendingChallenge;
    private Challenge selectedChallenge;
    /**
     * jsonCache and savedState are only stored and handed back here; the manager never reads them
     * itself.
     */
    private JSONObject jsonCache;
    private Bundle savedState;
    /**
     * defaultGroups is built once in the constructor. measurements stays null if the asset array
     * can't be parsed, because the list is created only after parsing.
     */
    private ArrayList defaultGroups;
    private ArrayList measurements;

    private boolean loaded = false;
    private int sortOrder = 0;
    private boolean refreshing = false;
    private boolean editMode = false;
    /**
     * These initializers read the static MODE and GROUP values when the instance is constructed.
     */
    private int viewMode = MODE_NONE;
    private int planType = GROUP_FIRST;
    private int selectedTab;
    /**
     * activeChallengeId is set to 1 in the constructor; selectedTab and selectedGroup start at the
     * int default of 0.
     */
    private int activeChallengeId;
    private int selectedGroup;

    /**
     * Constructor for initializing challenge data through an Application context
     */
    public ChallengeManager(Context context) {
        // The files directory and the assets used later are both reached through this context.
        this.context = context;

        // Load saved user challenge data, or create and save it
        try {
            // Any exception from reading is ignored, which leaves user null so the branch below
            // creates an empty list and saves it.
            user = (ChallengeList) ImageUtils.readObject(context, "paleoChallengeUser.pc");
        } catch(Exception e) { }

        if (user == null) {
            user = new ChallengeList();
            // Saving right away means the file exists on the next start even if nothing else is
            // written.
            ImageUtils.saveObject(context, "paleoChallengeUser.pc", user);
        }

        // Default active challenge
        activeChallengeId = 1;

        // Generate default view pager slots for detail page
        buildDefaultGroups();

        // Load a list of default measurement names and descriptions
        loadMeasurements();
    }

    /**
     * The null check covers setSharedChallenges(null). In that case each call returns a new empty
     * list that is not stored, so anything added to it is lost.
     */
    public static ArrayList getSharedChallenges() {
            return sharedChallenges != null ? sharedChallenges : new ArrayList();
    }

    /**
     * Initializes the ChallengeManager with an Application context
     */
    public static void init(PCApplication context) {
        // Each call replaces the instance, so the previous manager's fields are dropped; only
        // static sharedChallenges carries over.
        instance = new ChallengeManager(context);
    }

    public static void setSharedChallenges(ArrayList challenges) {
        sharedChallenges = challenges;
    }

    /**
     * Gets the instance of the ChallengeManager for controlling challenge data
     */
    public static ChallengeManager getInstance() {
        return instance;
    }

    /**
     * Generates the dynamic slots used by the view pager in the challenge detail fragment
     */
    private ArrayList buildPlanGroups() {
        Class slots[];
        // The pages depend on the challenge that setActiveChallengeId selected, looked up by id in
        // the user list.
        Challenge challenge = getActiveChallenge();
        boolean hidden = challenge.isHidden();
        boolean admin = challenge.isAdmin();
        int f = challenge.getFormat();
        Slot slot;
        int i = 0;

        // Format 3 is treated the same as format 2, so the cases below test only 1 and 2; any
        // other format falls through to the last branch.
        if (f == 3)
            f = 2;

        // This series of cases decides what type of fragments we'll need to display
        // in the challenge detail view pager, based on the challenge activity
        if (hidden && f == 1 && !admin) {
            // Each branch also stores a group code through setPlanType as a side effect; the final
            // else leaves planType unchanged. Example: hidden, format 1, not admin gives
            // GROUP_THIRD and four pages ending with MyStatsFragment.
            setPlanType(GROUP_THIRD);
            slots = new Class[] { WinnersBoardFragment.class, ChallengeStatsFragment.class, LeaderBoardFragment.class, MyStatsFragment.class };
        } else if (hidden && f == 1 && admin) {
            setPlanType(GROUP_FIRST);
            slots = new Class[] { WinnersBoardFragment.class, ChallengeStatsFragment.class, LeaderBoardFragment.class, MyStatsFragment.class };
        } else if (!hidden && f == 1 && admin) {
            // A visible challenge run by the admin gets three pages, without MyStatsFragment.
            setPlanType(GROUP_SECOND);
            slots = new Class[] { WinnersBoardFragment.class, ChallengeStatsFragment.class, LeaderBoardFragment.class };
        } else if (hidden && f == 2 && !admin) {
            setPlanType(GROUP_SIXTH);
            slots = new Class[] { WinnersBoardFragment.class, ChallengeStatsFragment.class, LeaderBoardFragment.class, MyStatsFragment.class };
        } else if (hidden && f == 2 && admin) {
            setPlanType(GROUP_FOURTH);
            slots = new Class[] { WinnersBoardFragment.class, ChallengeStatsFragment.class, LeaderBoardFragment.class, MyStatsFragment.class };
        } else if (!hidden && f == 2 && admin) {
            setPlanType(GROUP_FIFTH);
            slots = new Class[] { WinnersBoardFragment.class, ChallengeStatsFragment.class, LeaderBoardFragment.class };
        } else {
            // Any other case, such as a visible challenge the user does not run: the public boards only.
            slots = new Class[] { WinnersBoardFragment.class, LeaderBoardFragment.class };
        }

        // A new list is built on every call, so changes made to an earlier result don't carry
        // over.
        ArrayList slotList = new ArrayList();

        // Each slot gets group type 0, its index as position and the last index as limit. For four
        // pages the positions run from 0 to 3 and the limit is 3. i always equals x.
        for (int x = 0, y = slots.length; x < y; x++) {
            Class c = slots[x];
            slot = new Slot();
            slot.setGroupType(0);
            slot.setType(c);
            slot.setLimit(slots.length - 1);
            slot.setPosition(i);
            slotList.add(slot);
            i++;
        }

        return slotList;
    }

    /**
     * Builds a default view pager configuration for the Challenge Detail fragment
     */
    private void buildDefaultGroups() {
        defaultGroups = new ArrayList();

        // Four pages: one FoodPlanFragment and then three FoodPlanListFragment pages. That is the
        // same count as the three sections parsePlan reads. All of them use group type 1 and limit
        // 3.
        Class slots[] = {
                FoodPlanFragment.class,
                FoodPlanListFragment.class, FoodPlanListFragment.class, FoodPlanListFragment.class
        };
        int i = 0;

        for (Class c : slots) {
            Slot slot = new Slot();
            slot.setGroupType(1);
            slot.setType(c);
            slot.setLimit(slots.length - 1);
            slot.setPosition(i);
            defaultGroups.add(slot);
            i++;
        }
    }

    /**
     * Reads a JSON array of objects with title and description into LabeledText entries. On a
     * JSONException the entries already added stay, so a bad later entry leaves a partial list.
     */
    private void loadMeasurements() {
        try {
            String jsonString = readAsset("Paleo-web-json/paleo-json/Measurements.json");
            JSONArray o = new JSONArray(jsonString);
            measurements = new ArrayList();

            for (int i = 0, l = o.length(); i < l; i++) {
                JSONObject json = o.getJSONObject(i);
                String header = json.getString("title");
                String description = json.getString("description");
                measurements.add(new LabeledText(header, description));
            }
        } catch (JSONException je) {
            je.printStackTrace();
        }
    }

    /**
     * Parses static JSON files for either the Introduction, Pure, or Primal Paleo plan detail views
     * @param resource Asset path of the paleo plan JSON
     */
    public FoodPlan parsePlan(String resource) {
        // The local plan shadows the field. The result is only returned, and loadPlan is what
        // stores it through setPlan.
        FoodPlan plan = null;

        try {
            JSONArray a, b;
            ArrayList eatItems, avoidItems, sections, entries;
            String jsonString = readAsset(resource);
            JSONObject json = new JSONObject(jsonString);
            // A top-level Basics object with eat and avoid string arrays is required. A missing
            // key throws before any plan object exists, so the method returns null.
            JSONObject o = json.getJSONObject("Basics");
            a = o.getJSONArray("eat");
            b = o.getJSONArray("avoid");
            eatItems = new ArrayList();
            avoidItems = new ArrayList();

            for (int i = 0, l = a.length(); i < l; i++) {
                eatItems.add(a.getString(i));
            }

            for (int i = 0, l = b.length(); i < l; i++) {
                avoidItems.add(b.getString(i));
            }

            plan = new FoodPlan();
            plan.setEatItems(eatItems);
            plan.setAvoidItems(avoidItems);

            a = json.getJSONArray("Arr");
            sections = new ArrayList();

            // Exactly the first three Arr entries are read. Fewer than three throws, and the whole
            // plan becomes null; any extra entries are ignored.
            for (int i = 0; i < 3; i++) {
                b = a.getJSONObject(i).getJSONArray("Concertina");
                entries = new ArrayList();

                for (int j = 0, k = b.length(); j < k; j++) {
                    JSONObject item = b.getJSONObject(j);
                    String header = item.getString("header");
                    // header is required, but content, extraContent and description are optional
                    // and become null when absent.
                    String body = item.has("content") ? item.getString("content") : null;
                    String extraContent = item.has("extraContent") ? item.getString("extraContent") : null;
                    String description = item.has("description") ? item.getString("description") : null;
                    // The FoodPlanEntry constructor order here is header, description, content,
                    // extraContent.
                    entries.add(new FoodPlanEntry(header, description, body, extraContent));
                }

                // sections ends up as three lists of FoodPlanEntry, one for each Arr entry, in
                // order.
                sections.add(entries);
            }

            plan.setSections(sections);
        } catch (JSONException je) {
            je.printStackTrace();
            // Any JSON error discards the partly built plan instead of returning it.
            plan = null;
        }

        return plan;
    }

    /**
     * Parses challenges provided by the server as JSONObject data
     * @param json JSON object from the server; contains admin and regular challenges
     * @param update Whether the user's challenge list should be updated with the parsed challenges
     */
    public ArrayList parseChallenges(JSONObject json, boolean update) {
        // One inner list is added for each key present, in the order admin_challenges then
        // challenges. An absent key adds nothing, so index 0 is the admin list only if that key
        // exists; a response with only challenges gives a one-element result.
        ArrayList retVal = new ArrayList();

        try {
            JSONArray a;
            JSONObject b;
            String c[] = new String[] { "admin_challenges", "challenges" };

            for (int j = 0; j < c.length; j++) {
                if (!json.has(c[j]))
                    continue;

                ArrayList o = new ArrayList();
                a = json.getJSONArray(c[j]);

                for (int i = 0, l = a.length(); i < l; i++) {
                    b = a.getJSONObject(i);
                    String name = b.getString("challenge_name");
                    // Numbers arrive as strings and are parsed here. A non-numeric value throws
                    // NumberFormatException, which the broad catch below takes.
                    int id = Integer.parseInt(b.getString("challenge_id"));
                    String picture = b.getString("picture_id");
                    int format = Integer.parseInt(b.getString("format_id"));
                    int level = Integer.parseInt(b.getString("paleo_level"));
                    Long start = Long.parseLong(b.getString("start_date"));
                    Long end = Long.parseLong(b.getString("end_date"));
                    // Boolean.parseBoolean is true only for "true" in any letter case, so any
                    // other text, including "1", reads as false.
                    boolean isMine = Boolean.parseBoolean(b.getString("is_admin"));
                    // Participation defaults to true when the response omits the field.
                    boolean participating = true;

                    if (b.has("participating")) {
                        participating = Boolean.parseBoolean(b.getString("participating"));
                    }

                    Challenge challenge;

                    // The has_participants flag picks the longer Challenge constructor. The ninth
                    // argument is false in both calls.
                    if (b.has("has_participants")) {
                        boolean multi = Boolean.parseBoolean(b.getString("has_participants"));
                        challenge = new Challenge(id, format, level, name, start, end, participating, picture, false, isMine, multi);
                    } else {
                        challenge = new Challenge(id, format, level, name, start, end, participating, picture, false, isMine);
                    }

                    o.add(challenge);

                    // With update set, each challenge is merged into the user list as soon as it
                    // is parsed; nothing is written to the file here.
                    if (update)
                        user.addOrReplace(challenge);
                }

                retVal.add(o);
            }
        } catch(Exception e) {
            e.printStackTrace();
        }

        return retVal;
    }

    /**
     * Loads the paleo plan data from the asset content
     * @param type Paleo plan level, or -1 to use the level of the active challenge
     */
    public void loadPlan(int type) {
        // -1 means the active challenge's paleo level is used, so an active challenge must be set.
        if (type == -1) {
            type = getActiveChallenge().getPaleoLevel();
        }

        // Level 3 loads the intro plan and level 2 the primal plan; any other value, such as 1 or
        // 0, loads the pure plan. A failed parse stores null over the previous plan.
        setPlan(parsePlan(type == PLAN_INTRO ?
                "Paleo-web-json/paleo-json/IntroPlan.json" :
                type == PLAN_PRIMAL ?
                        "Paleo-web-json/paleo-json/PrimalPlan.json" :
                        "Paleo-web-json/paleo-json/PurePlan.json"
        ));
    }

    public void setSavedState(Bundle savedState) {
        this.savedState = savedState;
    }

    public void setSelectedChallenge(Challenge selectedChallenge) {
        this.selectedChallenge = selectedChallenge;
    }

    public void setPlan(FoodPlan plan) {
        this.plan = plan;
    }

    /**
     * Parses a notes JSON object and stores the notes on the matching challenge
     * @param json JSON object that contains challenge notes
     */
    public void parseNotes(JSONObject json) {
        try {
            // getInt accepts a JSON number or a numeric string.
            int challenge_id = json.getInt("challenge_id");
            JSONArray notes = json.getJSONArray("notes");
            ArrayList prizes = new ArrayList();

            for (int i = 0, l = notes.length(); i < l; i++) {
                JSONObject e = notes.getJSONObject(i);
                String day = e.getString("day");
                String note = e.getString("note");
                // Each note becomes a TextPair with the day first and the note text second.
                TextPair prize = new TextPair();
                prize.setSecond(note);
                prize.setFirst(day);
                prizes.add(prize);
            }

            // The whole prize list on the challenge is replaced. Any exception, including one from
            // the lookup, is caught below, and in that case nothing is stored.
            user.findById(challenge_id).setPrizes(prizes);
        }
        catch (Exception je) {
            je.printStackTrace();
        }
    }

    public void setLoaded(boolean loaded) {
        this.loaded = loaded;
    }

    /**
     * Reads asset content into a string for parsing by the ChallengeManager
     * @param path Path to the asset to load
     * @return String containing all lines of the text asset
     */
    public String readAsset(String path) {
        // Returns null if the asset can't be opened or read.
        String jsonString = null;
        StringBuilder builder;

        try {
            InputStream is = context.getAssets().open(path);
            InputStreamReader reader = new InputStreamReader(is);
            BufferedReader buffer = new BufferedReader(reader);

            builder = new StringBuilder();
            String str;

            // readLine strips line endings and the lines are joined with no separator, so line
            // breaks are lost. JSON still parses, but a string value that spans lines has its
            // parts joined together.
            while ((str = buffer.readLine()) != null) {
                builder.append(str);
            }
            buffer.close();

            jsonString = builder.toString();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return jsonString;
    }

    /**
     * Type 1 returns the defaultGroups list itself, the same reference each time, so a caller's
     * changes to it persist. Any other type builds a new list from the active challenge and
     * updates planType.
     */
    public ArrayList getGroups(int type) {
        return type == 1 ? defaultGroups : buildPlanGroups();
    }

    public void setPendingChallenge(Challenge pending) {
        this.pendingChallenge = pending;
    }

    /**
     * Parses "comment" data object and stores the comments on the matching challenge
     * @param json JSONObject that contains the challenge wide comments
     */
    public void parseComments(JSONObject json) {
        try {
            // Each comment becomes an ApiResult: the comment id goes into code, the text into
            // message, the date parsed as a long into startedAt and the user name into token.
            int challenge_id = json.getInt("challenge_id");
            JSONArray comments = json.getJSONArray("comments");
            ArrayList badges = new ArrayList();

            for (int i = 0, l = comments.length(); i < l; i++) {
                JSONObject e = comments.getJSONObject(i);
                String commentId = e.getString("comment_id");
                String message = e.getString("comment");
                String date = e.getString("date");
                String user_name = e.getString("user_name");

                ApiResult badge = new ApiResult();
                badge.setCode(Integer.parseInt(commentId));
                badge.setMessage(message);
                badge.setStartedAt(Long.parseLong(date));
                badge.setToken(user_name);

                badges.add(badge);
            }

            // Replaces the challenge's whole list. A non-numeric id or date throws before this
            // point, so no comments are stored.
            user.findById(challenge_id).setBadges(badges);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setRefreshing(boolean refreshing) {
        this.refreshing = refreshing;
    }

    /**
     * Called by buildPlanGroups and by loadPlan when it gets -1.
     */
    public Challenge getActiveChallenge() {
        // The id is passed to findById and is not a list position. It starts at 1 in
        // the constructor.
        return user.findById(activeChallengeId);
    }

    public void setActiveChallengeId(int id) {
        activeChallengeId = id;
    }

    /**
     * Parses user challenge message + comment total data and updates the matching challenge accordingly
     * @param json JSONObject that contains the messages and comments as totals for the user challenges
     */
    public void parseMessageCounts(JSONObject json) {
        try {
            int challenge_id = json.getInt("challenge_id");
            // The creator profile is looked up before the counts key is checked. Only
            // JSONException is caught here, so any other runtime exception reaches the caller.
            UserProfile data = getUserData().findById(challenge_id).getCreator();

            if (json.has("message_comment_counts")) {
                ArrayList result = new ArrayList();
                JSONArray counts = json.getJSONArray("message_comment_counts");

                for (int i = 0, l = counts.length(); i < l; i++) {
                    JSONObject e = counts.getJSONObject(i);

                    // count, message_id and unread are kept as strings in that constructor order;
                    // the full list replaces the profile's comments.
                    result.add(new MessageCount(
                            e.getString("count"),
                            e.getString("message_id"),
                            e.getString("unread"))
                    );
                }

                data.setComments(result);
            }
        }
        catch (JSONException je) {
            je.printStackTrace();
        }
    }

    public ChallengeList getUserData() {
        return user;
    }

    public void setPlanType(int planType) {
        this.planType = planType;
    }

    public void parseChallengeDetail(JSONObject json) {
        try {
            // A fresh profile is built each time and handed to updateItem, so detail fields from
            // an earlier response are not carried over.
            UserProfile data = new UserProfile();

            int id = json.getInt("challenge_id");
            // The local loaded holds the is_admin flag and shadows the field; the manager's loaded
            // field is not touched.
            boolean loaded = json.getBoolean("is_admin");
            int format = Integer.parseInt(json.getString("format"));
            String currentDay = json.getString("current_day");
            String todaysPoints = json.getString("todays_points");
            String unreadMessages = json.getString("messages_unread");
            Long timestamp = Long.parseLong(json.getString("start_date"));
            Long lastSeen = Long.parseLong(json.getString("end_date"));

            if (json.has("team_name")) {
                data.setSubtitle(json.getString("team_name").toUpperCase());
            }

            // The profile fields are reused for this data: score holds the format, rank the unread
            // message count, level the current day, title today's points, loaded the admin flag,
            // and timestamp and lastSeen the start and end dates.
            data.setScore(format);
            data.setRank(unreadMessages);
            data.setLevel(Integer.parseInt(currentDay));
            data.setTitle(todaysPoints);
            data.setLoaded(loaded);
            data.setTimestamp(timestamp);
            data.setLastSeen(lastSeen);

            if (json.has("scores")) {
                JSONObject scores = json.getJSONObject("scores");

                // Only format 1 with a team name stores the team total and average, in coverUrl
                // and signature. Every other format, including 3, which is not remapped here,
                // stores group_average as nickname.
                if (format == 1) {

                    if (json.has("team_name")) {
                        data.setSubtitle(json.getString("team_name").toUpperCase());
                        data.setCoverUrl(scores.getString("team_total"));
                        data.setSignature(scores.getString("team_average"));
                    }
                } else {

                    data.setNickname(scores.getString("group_average"));
                }

                // An empty or missing my_score is stored as "0". When there is no scores object at
                // all, avatarUrl is not set.
                if (scores.has("my_score")) {
                    String total = scores.getString("my_score");
                    data.setAvatarUrl(total.equals("") ? "0" : total);
                } else {
                    data.setAvatarUrl("0");
                }
            }

            if (json.has("message_comment_counts")) {
                ArrayList result = new ArrayList();
                JSONArray counts = json.getJSONArray("message_comment_counts");

                for (int i = 0, l = counts.length(); i < l; i++) {
                    JSONObject e = counts.getJSONObject(i);

                    result.add(new MessageCount(
                            e.getString("count"),
                            e.getString("message_id"),
                            e.getString("unread"))
                    );
                }

                data.setComments(result);
            }

            // admin_stats is required when is_admin is true; if it is missing, the throw skips
            // updateItem and nothing is stored.
            if (loaded) {
                JSONObject stats = json.getJSONObject("admin_stats");

                // Totals
                JSONObject totals = stats.getJSONObject("totals");
                String count = totals.getString("participants");

                JSONObject o = stats.getJSONObject("gender");
                String female = o.getString("female");
                String male = o.getString("male");

                // Average
                o = stats.getJSONObject("average");
                String averageScore = o.getString("score");

                if (totals.has("teams")) {
                    // The team count is optional and goes into location only when present.
                    data.setLocation(totals.getString("teams"));
                }

                // Save data
                data.setBio(count);
                data.setWebsite(female);
                data.setEmail(male);
                data.setPhone(averageScore);
            }

            // graph_data is required for every challenge. A missing array throws before updateItem
            // is reached.
            JSONArray graph = json.getJSONArray("graph_data");
            ArrayList list = new ArrayList();

            for (int i = 0, l = graph.length(); i < l; i++)
                list.add(graph.getString(i));

            data.setPhotos(list);

            // Reached only when every step above succeeds, so a failed response never stores part
            // of the detail.
            user.updateItem(id, data);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public FoodPlan getPlan() {
        return plan;
    }

    public void setSelectedTab(int selectedTab) {
        this.selectedTab = selectedTab;
    }

    /**
     * Parses winners as a list of milestone objects
     */
    public void parseWinners(JSONObject json) {
        try {
            int challenge_id = json.getInt("challenge_id");
            // All three winner categories are required, and each key string is also passed to
            // Milestone as its first value.
            String[] ranks = new String[] { "champion", "most_improved", "most_consistant" };
            ArrayList result = new ArrayList();

            for (int i = 0; i < ranks.length; i++) {
                JSONObject info = json.getJSONObject(ranks[i]);
                String first = info.getString("first_name");
                String last = info.getString("last_name");
                String picture = info.getString("picture_id");
                // The key is capitalised as Points, unlike the others, and its value must parse as
                // an int.
                String points = info.getString("Points");

                result.add(new Milestone(ranks[i], first, last, Integer.parseInt(points), picture));
            }

            // A missing or malformed winner throws before this line, so no winners are stored.
            user.updateItemAltList(challenge_id, result);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public int getPlanType() {
        return planType;
    }

    public void setSelectedGroup(int selectedGroup) {
        this.selectedGroup = selectedGroup;
    }

    public void parseLeaderboard(JSONObject json) {
        try {
            int challenge_id = json.getInt("challenge_id");
            // The user's overall rank is optional and becomes "" when absent.
            String rank = json.has("rank") ? json.getString("rank") : "";
            JSONArray groups = json.getJSONArray("leaderboard");
            ArrayList list = new ArrayList();

            for (int i = 0, l = groups.length(); i < l; i++) {
                JSONObject e = groups.getJSONObject(i);
                String teamId;
                String place;
                // An entry with no name is labelled by its 1-based place in the array; for example
                // the third entry becomes "Participant 3".
                String name = e.has("name") ? e.getString("name") : "Participant " + (i + 1);
                ArrayList ranks = null;
                Section section;
                ArrayList group;
                String points;

                place = e.has("rank") ? e.getString("rank") : "";
                points = e.getString("points");

                // An entry with users is a team. Its name is uppercased and its members become
                // ChallengeImage items. Entries without users are individuals and keep their name
                // as sent.
                if (e.has("users")) {
                    teamId = e.has("team_id") ? e.getString("team_id") : "";
                    group = new ArrayList();
                    JSONArray a = e.getJSONArray("users");

                    for (int j = 0, l2 = a.length(); j < l2; j++) {
                        JSONObject o = a.getJSONObject(j);
                        ChallengeImage image = new ChallengeImage();
                        image.setName(o.getString("name"));
                        image.setPoints(o.getString("points"));
                        if (o.has("rank")) {
                            // A member's rank is stored through setPictureId.
                            image.setPictureId(o.getString("rank"));
                        }
                        // A non-empty team_id is parsed into each member's position. A non-numeric
                        // id throws, and the whole leaderboard is dropped.
                        if (!teamId.equals(""))
                            image.setPosition(Integer.parseInt(teamId));
                        group.add(image);
                    }

                    ranks = group;
                    section = new Section(name.toUpperCase(), points, ranks, place);
                } else {
                    section = new Section(name, points, place);
                }

                list.add(section);
            }

            // The overall rank and the list of sections are written together only after every
            // entry has parsed.
            user.updateItemNameAndList(challenge_id, rank, list);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears user data and preferences, keeping the meal plan purchases, and begins again
     */
    public void resetUserData() {
         AppPreferences ap = AppPreferences.getInstance();
        // The two purchase values are read before the clear so they can be written back. A missing
        // purchase comes back as "".
        final String purchase7DayMealPlan = ap.getString("user_seven_day_meal_plan_purchase_val", "");
        final String purchase30DayMealPlan = ap.getString("user_thirty_day_meal_plan_purchase_val", "");
         // Clears every preference, which is why the first-opened flag and the purchases are
         // written again right after.
         ap.getEditor().clear().commit();
        AppPreferences
                .getInstance()
                .getEditor()
                .putBoolean("app_first_opened_key", false)
                .putString("user_thirty_day_meal_plan_purchase_val", purchase30DayMealPlan)
                .putString("user_seven_day_meal_plan_purchase_val", purchase7DayMealPlan)
                .commit();
        File dir = new File(context.getFilesDir(),"");

        // Deletes any file whose name contains one of these parts, so every file with
        // paleoChallenge_ anywhere in its name goes too, along with the saved user list.
        for (File file : dir.listFiles()) {
            String name = file.getName();

            if (name.contains("paleoChallengeUser.pc") ||
                    name.contains("paleoChallenge_") ||
                    name.contains("paleoChallengeTemp.jpeg") ||
                    name.contains("paleoChallengeBeforeTemp.jpeg") ||
                    name.contains("paleoChallengeAfterTemp.jpeg")) {
                file.delete();
            }
        }

        // A fresh empty list is saved so the file exists again. activeChallengeId, plan and the UI
        // fields are left as they were.
        user = new ChallengeList();
        ImageUtils.saveObject(context, "paleoChallengeUser.pc", user);
    }

    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    /**
     * Each known measurement name becomes a Card; picture_id gets type 0 and the body measurements
     * get 1, each with a label from the string resources. Unknown names are skipped; for example
     * weight and neck give one card.
     */
    public void parseMeasurements(JSONObject json) {
        ArrayList cards = new ArrayList();

        try {
            int challenge_id = json.getInt("challenge_id");
            // This local shadows the measurements field, which keeps the asset descriptions.
            JSONArray measurements = json.getJSONArray("measurements");

            for (int i = 0, l = measurements.length(); i < l; i++) {
                JSONObject e = measurements.getJSONObject(i);
                String b = e.getString("before");
                String a = e.getString("after");
                String n = e.getString("name");
                Card m = null;

                if (n.equals("picture_id")) {
                    m = new Card(0, n, b, a, context.getString(R.string.stat_image));
                } else if (n.equals("weight")) {
                    m = new Card(1, n, b, a, context.getString(R.string.stat_weight));
                } else if (n.equals("body comp")) {
                    m = new Card(1, n, b, a, context.getString(R.string.stat_body_comp));
                } else if (n.equals("waist")) {
                    m = new Card(1, n, b, a, context.getString(R.string.stat_waist));
                } else if (n.equals("hip")) {
                    m = new Card(1, n, b, a, context.getString(R.string.stat_hip));
                } else if (n.equals("thigh")) {
                    m = new Card(1, n, b, a, context.getString(R.string.stat_thigh));
                } else if (n.equals("arm")) {
                    m = new Card(1, n, b, a, context.getString(R.string.stat_arm));
                }

                if (m != null)
                    cards.add(m);
            }

            // The card list is stored only when the whole array parses; any failure leaves the
            // challenge's existing list in place.
            user.updateItemList(challenge_id, cards);
        }
        catch(Exception je) {
            je.printStackTrace();
        }
    }

    /**
     * Parses a teams or users summary into a list of teams
     * @param json JSONObject that contains the summary of available teams or users to choose from
     */
    public ArrayList parseTeamsOrUsers(JSONObject json) {
        // Returns null on any failure, but an empty list when the object has neither teams nor
        // users.
        ArrayList list = null;

        try {
            JSONArray teams, tags;
            JSONObject o;
            Team team;

            list = new ArrayList();

            // When both keys exist, teams wins and users is ignored.
            if (json.has("teams")) {
                teams = json.getJSONArray("teams");

                for (int i = 0, l = teams.length(); i < l; i++) {
                    team = new Team();
                    o = teams.getJSONObject(i);
                    String id = o.getString("team_id");
                    String name = o.getString("team_name").toUpperCase();

                    team.setId(Integer.parseInt(id));
                    team.setName(name);

                    tags = o.getJSONArray("participants");

                    for (int j = 0, k = tags.length(); j < k; j++) {
                        // Each participant element is turned into a string and passed both to
                        // addTag and to addMemberFromJson.
                        team.addTag(tags.get(j).toString());
                        team.addMemberFromJson(tags.get(j).toString());
                    }

                    list.add(team);
                }
            } else if (json.has("users")) {
                teams = json.getJSONArray("users");

                for (int i = 0, l = teams.length(); i < l; i++) {
                    team = new Team();
                    o = teams.getJSONObject(i);
                    String id = o.getString("user_id");
                    String name = o.getString("name");
                    // isNull is true for an absent key and for JSON null, so either case counts as
                    // not admin.
                    boolean admin = !o.isNull("is_admin") ? o.getBoolean("is_admin") : false;
                    // Users reuse the Team model: the name goes into description, the parsed user
                    // id into score and the admin flag into selected.
                    team.setDescription(name);
                    team.setScore(Integer.parseInt(id));
                    team.setSelected(admin);
                    list.add(team);
                }
            }
        }
        catch (Exception je) {
            je.printStackTrace();
            list = null;
        }

        return list;
    }

    /**
     * Clears all temporary cached images
     */
    public void clearTempFiles() {
        // Deletes only the three temporary image names. Unlike resetUserData, it keeps the user
        // list and the paleoChallenge_ files.
        File dir = new File(context.getFilesDir(),"");

        for (File file : dir.listFiles()) {
            String name = file.getName();

            if (name.contains("paleoChallengeTemp.jpeg") ||
                    name.contains("paleoChallengeBeforeTemp.jpeg") ||
                    name.contains("paleoChallengeAfterTemp.jpeg")) {
                file.delete();
            }
        }
    }

    public void setViewMode(int mode) {
        viewMode = mode;
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
    }

    public int getSelectedTab() {
        return selectedTab;
    }

    public ArrayList parseChallengeList(JSONObject json) {
        // Returns null on failure, and an empty list when the challenges key is absent.
        ArrayList list = null;

        try {
            list = new ArrayList();

            if (json.has("challenges")) {
                JSONArray challenges = json.getJSONArray("challenges");

                for (int i = 0, l = challenges.length(); i < l; i++) {
                    JSONObject o = challenges.getJSONObject(i);
                    String id = o.getString("challenge_id");
                    String name = o.getString("challenge_name");
                    String level = o.getString("paleo_level");
                    String format = o.getString("format_id");
                    String start = o.getString("start_date");
                    String end = o.getString("end_date");
                    String picture = o.getString("picture_id");
                    // These challenges are only returned and are not merged into the user list;
                    // participating and both trailing flags are false.
                    list.add(
                            new Challenge(
                                    Integer.parseInt(id),
                                    Integer.parseInt(format),
                                    Integer.parseInt(level),
                                    name,
                                    Long.parseLong(start),
                                    Long.parseLong(end),
                                    false,
                                    picture,
                                    false,
                                    false
                            )
                    );
                }

                // total_challenges is required when challenges is present. A missing or
                // non-numeric total makes the whole result null even though the challenges parsed.
                int total = Integer.parseInt(json.getString("total_challenges"));

                AppPreferences
                        .getInstance()
                        .getEditor()
                        .putInt("total_challenges_key", total)
                        .commit();
            }
        }
        catch (Exception je) {
            je.printStackTrace();
            list = null;
        }

        return list;
    }

    public int getSelectedGroup() {
        return selectedGroup;
    }

    public void parseUserChallenges(JSONObject json) {
        try {
            String id, name, start, end, level, format, picture;
            JSONObject o;

            // challenges is required, and a missing array skips the whole update.
            JSONArray challenges = json.getJSONArray("challenges");

            for (int i = 0, l = challenges.length(); i < l; i++) {
                o = challenges.getJSONObject(i);
                id = o.getString("challenge_id");
                name = o.getString("challenge_name");
                start = o.getString("start_date");
                end = o.getString("end_date");
                level = o.getString("paleo_level");
                // Reads the format key, while parseChallenges and parseChallengeList read
                // format_id.
                format = o.getString("format");
                picture = o.getString("picture_id");
                boolean participating = false,
                        admin = false;

                if (o.has("is_participating")) {
                    // Android's getBoolean accepts true or the string "true"; both flags default
                    // to false when absent.
                    participating = o.getBoolean("is_participating");
                }

                // An empty picture id is replaced with "-1".
                if (picture.equals("")) {
                    picture = "-1";
                }

                if (o.has("is_admin")) {
                    admin = o.getBoolean("is_admin");
                }

                // The ninth argument is true here, while the other parsers pass false.
                Challenge challenge = new Challenge(
                        Integer.parseInt(id), Integer.parseInt(format),
                        Integer.parseInt(level), name, Long.parseLong(start),
                        Long.parseLong(end), participating, picture,
                        true, admin
                );
                // Challenges are merged one at a time, so a failure partway keeps those merged
                // before it. Nothing is written to the file here.
                user.addOrReplace(challenge);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public Bundle getSavedState() {
        return savedState;
    }

    public void saveUserInfo(JSONObject o) {
        AppPreferences ap = AppPreferences.getInstance();
        try {
            // All seven fields are required. The arguments are evaluated as the chain runs, so a
            // missing field throws before commit is reached.
            ap.getEditor()
                    .putInt("user_id_key", o.getInt("user_id"))
                    .putString("user_first_name_key", o.getString("first_name"))
                    .putString("user_last_name_key", o.getString("last_name"))
                    .putString("user_birth_year_key", o.getString("birth_year"))
                    .putString("user_gender_key", o.getString("gender_id"))
                    .putString("user_email_key", o.getString("email"))
                    .putString("user_profile_image_id_key", o.getString("picture_id"))
                    .commit();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public int getSortOrder() {
        return sortOrder;
    }

    public void setJsonCache(JSONObject jsonCache) {
        this.jsonCache = jsonCache;
    }

    public boolean isLoaded() {
        return loaded;
    }

    /**
     * Returns whatever setJsonCache stored last, or null before the first call.
     */
    public JSONObject getJsonCache() {
        return jsonCache;
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    public int getViewMode() {
        return viewMode;
    }

    /**
     * Null until setSelectedChallenge is called; it is separate from the active challenge chosen
     * by id.
     */
    public Challenge getSelectedChallenge() {
        return selectedChallenge;
    }
}
