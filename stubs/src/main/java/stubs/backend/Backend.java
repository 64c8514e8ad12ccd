package stubs.backend;

import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The state and the calls of the small in-memory replacement of the app's REST backend
 * (https://www.service.example/v1.5/api/&lt;call&gt;), for tests and local runs. BackendServer
 * serves it over HTTP. Nothing is persisted: every reply is built from what earlier calls stored.
 * Numbers in replies are strings where the app's parsers read them with getString; dates are
 * seconds since the epoch. Errors are {error_id, message}.
 */
public class Backend {

	public static final String API_VERSION = "1.5";
	static final String[] MEASUREMENTS = { "picture_id", "weight", "body comp", "waist", "hip", "thigh", "arm" };
	static final long DAY = 86400;

	/** A reply of the form {error_id, message}. */
	public static class ApiError extends RuntimeException {
		public final int id;
		ApiError(int id, String message) { super(message); this.id = id; }
	}

	static class User {
		int id; String email, password, firstName = "", lastName = "", birthYear = "", gender = "", pictureId;
		int resetRequests;
	}
	static class Participant {
		int userId, teamId; String[] points; String beforePicture, afterPicture;
		Map<String, String[]> stats = new HashMap<String, String[]>();
	}
	static class Team { int id, challengeId; String name; }
	static class Challenge {
		int id, format, level, adminId; String name, pictureId; long start, end;
		Map<Integer, Participant> participants = new LinkedHashMap<Integer, Participant>();
		Map<Integer, Team> teams = new LinkedHashMap<Integer, Team>();
		int days() { return (int) Math.max(1, (end - start + DAY - 1) / DAY); }
	}
	static class Comment { int id, challengeId, messageId, userId; String text; long date; }
	public static class Picture { public String type; public byte[] data; public int uploads; }

	private final Map<Integer, User> users = new LinkedHashMap<Integer, User>();
	private final Map<Integer, Challenge> challenges = new LinkedHashMap<Integer, Challenge>();
	private final Map<Integer, Team> teams = new HashMap<Integer, Team>();
	private final Map<String, Picture> pictures = new HashMap<String, Picture>();
	private final Map<String, TreeMap<Integer, String>> notes = new HashMap<String, TreeMap<Integer, String>>();
	private final List<Comment> comments = new ArrayList<Comment>();
	private final Map<String, Integer> lastRead = new HashMap<String, Integer>();
	private final Set<String> purchases = new HashSet<String>();
	private final List<JSONObject> feedback = new ArrayList<JSONObject>();
	private int nextUser = 1, nextChallenge = 1, nextTeam = 1, nextPicture = 1, nextComment = 1;

	long now() { return System.currentTimeMillis() / 1000; }

	/** Runs one JSON call; returns the reply or {error_id, message}. */
	public synchronized JSONObject call(String name, JSONObject req) {
		try {
			return dispatch(name, req);
		} catch (ApiError e) {
			return error(e.id, e.getMessage());
		} catch (JSONException e) {
			return error(1, "Bad request: " + e.getMessage());
		}
	}

	static JSONObject error(int id, String message) {
		JSONObject o = new JSONObject();
		try { o.put("error_id", id); o.put("message", message); } catch (JSONException e) { }
		return o;
	}

	private JSONObject dispatch(String name, JSONObject r) throws JSONException {
		if (name.equals("createAccount")) return createAccount(r);
		if (name.equals("login")) return login(r);
		if (name.equals("lostPassword")) return lostPassword(r);
		if (name.equals("editAccount")) return editAccount(r);
		if (name.equals("updatePicture")) return updatePicture(r);
		if (name.equals("searchChallenges")) return searchChallenges(r);
		if (name.equals("createChallenge")) return createChallenge(r);
		if (name.equals("editChallenge")) return editChallenge(r);
		if (name.equals("removeChallenge")) return removeChallenge(r);
		if (name.equals("removeFromChallenge") || name.equals("removeFromTeam")) return leave(r);
		if (name.equals("getCurrentChallengeInfo")) return challengeInfo(r);
		if (name.equals("getCurrentChallengeRanks")) return ranks(r);
		if (name.equals("getCurrentChallengeStats")) return stats(r);
		if (name.equals("updateCurrentChallengeStat")) return updateStat(r);
		if (name.equals("getChallengeWinnersBoard")) return winners(r);
		if (name.equals("getHistory")) return history(r);
		if (name.equals("getChallengeParticipants")) return participants(r);
		if (name.equals("createTeam")) return createTeam(r);
		if (name.equals("joinTeam")) return joinTeam(r);
		if (name.equals("joinChallenge")) return joinChallenge(r);
		if (name.equals("checkChallengePurchase")) return checkPurchase(r);
		if (name.equals("purchaseChallenge")) return purchase(r);
		if (name.equals("addChallengePoints")) return addPoints(r);
		if (name.equals("version")) return new JSONObject().put("version", API_VERSION);
		if (name.equals("getMessagesCommentCount")) return commentCounts(r);
		if (name.equals("getComments")) return getComments(r);
		if (name.equals("createComment")) return createComment(r);
		if (name.equals("getNotes")) return getNotes(r);
		if (name.equals("createNote")) return createNote(r);
		if (name.equals("postFeedback")) return postFeedback(r);
		throw new ApiError(12, "Unknown call: " + name);
	}

	// ---- request fields (numbers may come as numbers or as strings) ----

	static Object need(JSONObject o, String k) {
		Object v = o.opt(k);
		if (v == null || v == JSONObject.NULL) throw new ApiError(1, "Missing field: " + k);
		return v;
	}
	static long num(JSONObject o, String k) {
		Object v = need(o, k);
		if (v instanceof Number) return ((Number) v).longValue();
		try { return Long.parseLong(v.toString().trim()); }
		catch (NumberFormatException e) { throw new ApiError(1, "Not a number: " + k); }
	}
	static int intOf(JSONObject o, String k) { return (int) num(o, k); }
	static String str(JSONObject o, String k) { return need(o, k).toString(); }
	static boolean bool(JSONObject o, String k, boolean def) {
		Object v = o.opt(k);
		if (v == null || v == JSONObject.NULL) return def;
		if (v instanceof Boolean) return (Boolean) v;
		if (v instanceof Number) return ((Number) v).intValue() != 0;
		return v.toString().equalsIgnoreCase("true") || v.toString().equals("1");
	}

	User user(JSONObject r) {
		Object v = r.opt("user_id");
		int id = -1;
		try { id = v == null ? -1 : Integer.parseInt(v.toString().trim()); } catch (NumberFormatException e) { }
		User u = users.get(id);
		if (u == null) throw new ApiError(5, "Unknown user.");
		return u;
	}
	Challenge challenge(JSONObject r) {
		Challenge c = challenges.get(intOf(r, "challenge_id"));
		if (c == null) throw new ApiError(6, "This challenge does not exist.");
		return c;
	}
	Participant participant(Challenge c, User u) {
		Participant p = c.participants.get(u.id);
		if (p == null) throw new ApiError(13, "You are not participating in this challenge.");
		return p;
	}
	User byEmail(String email) {
		for (User u : users.values())
			if (u.email.equalsIgnoreCase(email.trim())) return u;
		return null;
	}
	String newPicture() {
		String id = String.valueOf(nextPicture++);
		pictures.put(id, null);
		return id;
	}
	static String displayName(User u) {
		String n = (u.firstName + " " + u.lastName).trim();
		return n.length() > 0 ? n : u.email;
	}

	// ---- accounts ----

	JSONObject userJson(User u) throws JSONException {
		return new JSONObject().put("user_id", u.id).put("first_name", u.firstName).put("last_name", u.lastName)
				.put("birth_year", u.birthYear).put("gender_id", u.gender).put("email", u.email)
				.put("picture_id", u.pictureId);
	}

	JSONObject createAccount(JSONObject r) throws JSONException {
		String email = str(r, "email").trim(), password = str(r, "password");
		if (email.length() == 0 || password.length() == 0) throw new ApiError(1, "Email and password are required.");
		if (byEmail(email) != null) throw new ApiError(2, "This email address is already registered.");
		User u = new User();
		u.id = nextUser++; u.email = email; u.password = password; u.pictureId = newPicture();
		users.put(u.id, u);
		return userJson(u);
	}

	JSONObject login(JSONObject r) throws JSONException {
		User u = byEmail(str(r, "email"));
		if (u == null) throw new ApiError(3, "No account exists for this email address.");
		if (!u.password.equals(str(r, "password"))) throw new ApiError(4, "The password is incorrect.");
		return userJson(u);
	}

	JSONObject lostPassword(JSONObject r) throws JSONException {
		User u = byEmail(str(r, "email"));
		if (u == null) throw new ApiError(3, "No account exists for this email address.");
		u.resetRequests++;
		return new JSONObject().put("email", u.email).put("reset_requested", true);
	}

	JSONObject editAccount(JSONObject r) throws JSONException {
		User u = user(r);
		if (r.has("email")) {
			String email = str(r, "email").trim();
			User other = byEmail(email);
			if (other != null && other != u) throw new ApiError(2, "This email address is already registered.");
			if (email.length() > 0) u.email = email;
		}
		if (r.has("password") && str(r, "password").length() > 0) u.password = str(r, "password");
		if (r.has("first_name")) u.firstName = str(r, "first_name");
		if (r.has("last_name")) u.lastName = str(r, "last_name");
		if (r.has("birth_year")) u.birthYear = str(r, "birth_year");
		if (r.has("gender")) u.gender = str(r, "gender");
		return userJson(u);
	}

	// ---- pictures ----

	JSONObject updatePicture(JSONObject r) throws JSONException {
		String id = str(r, "picture_id");
		if (!pictures.containsKey(id)) throw new ApiError(11, "Unknown picture.");
		Picture p = new Picture();
		p.type = r.optString("data_type", "image/jpeg");
		try { p.data = Base64.getMimeDecoder().decode(str(r, "data")); }
		catch (IllegalArgumentException e) { throw new ApiError(1, "The picture data is not base64."); }
		Picture old = pictures.put(id, p);
		p.uploads = old == null ? 1 : old.uploads + 1;
		return new JSONObject().put("picture_id", id);
	}

	/** The stored picture, or null when none was uploaded under this id. */
	public synchronized Picture picture(String id) { return pictures.get(id); }

	// ---- challenges ----

	JSONObject challengeJson(Challenge c, int userId) throws JSONException {
		boolean others = false;
		for (int id : c.participants.keySet()) if (id != c.adminId) others = true;
		return new JSONObject().put("challenge_id", String.valueOf(c.id)).put("challenge_name", c.name)
				.put("picture_id", c.pictureId).put("format_id", String.valueOf(c.format))
				.put("paleo_level", String.valueOf(c.level)).put("start_date", String.valueOf(c.start))
				.put("end_date", String.valueOf(c.end)).put("is_admin", String.valueOf(c.adminId == userId))
				.put("participating", String.valueOf(c.participants.containsKey(userId)))
				.put("has_participants", String.valueOf(others));
	}

	JSONObject searchChallenges(JSONObject r) throws JSONException {
		if (r.has("name_of_challenge")) {
			String q = str(r, "name_of_challenge").trim().toLowerCase();
			int userId = r.optInt("user_id", -1);
			JSONArray list = new JSONArray();
			for (Challenge c : challenges.values())
				if (c.end >= now() && c.name.toLowerCase().contains(q)) list.put(challengeJson(c, userId));
			return new JSONObject().put("challenges", list).put("total_challenges", String.valueOf(list.length()));
		}
		User u = user(r);
		boolean editable = bool(r, "editable_only", false);
		JSONArray admin = new JSONArray(), joined = new JSONArray();
		for (Challenge c : challenges.values()) {
			if (editable && c.end < now()) continue;
			if (c.adminId == u.id) admin.put(challengeJson(c, u.id));
			else if (c.participants.containsKey(u.id)) joined.put(challengeJson(c, u.id));
		}
		return new JSONObject().put("admin_challenges", admin).put("challenges", joined);
	}

	Participant join(Challenge c, User u, Team team) {
		if (c.participants.containsKey(u.id)) throw new ApiError(8, "You are already participating in this challenge.");
		Participant p = new Participant();
		p.userId = u.id; p.teamId = team == null ? 0 : team.id;
		p.points = new String[c.days()];
		java.util.Arrays.fill(p.points, "-");
		p.beforePicture = newPicture(); p.afterPicture = newPicture();
		c.participants.put(u.id, p);
		return p;
	}
	Team newTeam(Challenge c, String name) {
		if (name.trim().length() == 0) throw new ApiError(1, "Please enter a team name.");
		Team t = new Team();
		t.id = nextTeam++; t.challengeId = c.id; t.name = name.trim();
		c.teams.put(t.id, t); teams.put(t.id, t);
		return t;
	}
	void leave(Challenge c, int userId) {
		Participant p = c.participants.remove(userId);
		if (p != null && p.teamId != 0) {
			boolean empty = true;
			for (Participant o : c.participants.values()) if (o.teamId == p.teamId) empty = false;
			if (empty) { c.teams.remove(p.teamId); teams.remove(p.teamId); }
		}
	}
	void requirePurchase(Challenge c, User u) {
		if (!purchases.contains(c.id + ":" + u.id)) throw new ApiError(9, "This challenge has not been purchased.");
		if (c.end < now()) throw new ApiError(14, "This challenge has ended.");
	}

	void applyChallengeFields(Challenge c, JSONObject r) {
		if (r.has("name")) c.name = str(r, "name");
		if (r.has("format")) c.format = intOf(r, "format");
		if (r.has("paleo_level")) c.level = intOf(r, "paleo_level");
		if (r.has("start_date")) c.start = num(r, "start_date");
		if (r.has("end_date")) c.end = num(r, "end_date");
		if (c.name.trim().length() == 0) throw new ApiError(1, "Please enter a challenge name.");
		if (c.format < 1 || c.format > 3 || c.level < 1 || c.level > 3) throw new ApiError(1, "Unknown format or paleo level.");
		if (c.end <= c.start) throw new ApiError(1, "The end date must be after the start date.");
	}
	void applyParticipation(Challenge c, User u, JSONObject r) {
		if (!r.has("participating")) return;
		boolean in = bool(r, "participating", false);
		if (in && !c.participants.containsKey(u.id)) {
			String teamName = r.optString("team_name", "");
			join(c, u, c.format == 1 && teamName.length() > 0 ? newTeam(c, teamName) : null);
		} else if (!in) {
			leave(c, u.id);
		}
	}

	JSONObject createChallenge(JSONObject r) throws JSONException {
		User u = user(r);
		Challenge c = new Challenge();
		c.name = str(r, "name"); c.format = intOf(r, "format"); c.level = intOf(r, "paleo_level");
		c.start = num(r, "start_date"); c.end = num(r, "end_date");
		applyChallengeFields(c, r);
		c.id = nextChallenge++; c.adminId = u.id; c.pictureId = newPicture();
		challenges.put(c.id, c);
		applyParticipation(c, u, r);
		return challengeJson(c, u.id);
	}

	Challenge adminChallenge(JSONObject r, User u) {
		Challenge c = challenge(r);
		if (c.adminId != u.id) throw new ApiError(7, "Only the challenge's admin can do this.");
		return c;
	}

	JSONObject editChallenge(JSONObject r) throws JSONException {
		User u = user(r);
		Challenge c = adminChallenge(r, u);
		Challenge copy = new Challenge();
		copy.name = c.name; copy.format = c.format; copy.level = c.level; copy.start = c.start; copy.end = c.end;
		applyChallengeFields(copy, r); // validate first, then apply
		c.name = copy.name; c.format = copy.format; c.level = copy.level; c.start = copy.start; c.end = copy.end;
		for (Participant p : c.participants.values()) {
			String[] points = new String[c.days()];
			java.util.Arrays.fill(points, "-");
			System.arraycopy(p.points, 0, points, 0, Math.min(points.length, p.points.length));
			p.points = points;
		}
		applyParticipation(c, u, r);
		return challengeJson(c, u.id);
	}

	JSONObject removeChallenge(JSONObject r) throws JSONException {
		User u = user(r);
		Challenge c = adminChallenge(r, u);
		challenges.remove(c.id);
		for (int t : c.teams.keySet()) teams.remove(t);
		for (int i = comments.size() - 1; i >= 0; i--) if (comments.get(i).challengeId == c.id) comments.remove(i);
		return new JSONObject().put("challenge_id", c.id);
	}

	JSONObject leave(JSONObject r) throws JSONException {
		User u = user(r);
		Challenge c = challenge(r);
		participant(c, u);
		leave(c, u.id);
		return new JSONObject().put("challenge_id", c.id);
	}

	// ---- points, ranks, winners ----

	static int total(Participant p) {
		int sum = 0;
		for (String s : p.points) if (!s.equals("-")) sum += Integer.parseInt(s);
		return sum;
	}
	static String avg(int sum, int n) { return n == 0 ? "0" : String.valueOf(Math.round((double) sum / n)); }

	int dayIndex(Challenge c) { return (int) Math.floorDiv(now() - c.start, DAY); }

	JSONObject addPoints(JSONObject r) throws JSONException {
		User u = user(r);
		Challenge c = challenge(r);
		Participant p = participant(c, u);
		JSONArray a = r.getJSONArray("points");
		String[] points = p.points.clone();
		for (int i = 0; i < a.length() && i < points.length; i++) {
			String s = a.get(i).toString().trim().replace("+", "");
			if (s.length() == 0 || s.equals("-")) { points[i] = "-"; continue; }
			try { points[i] = String.valueOf(Integer.parseInt(s)); }
			catch (NumberFormatException e) { throw new ApiError(1, "Points must be whole numbers."); }
		}
		p.points = points;
		return new JSONObject().put("challenge_id", c.id).put("points", new JSONArray(java.util.Arrays.asList(points)))
				.put("total", String.valueOf(total(p)));
	}

	/** Leaderboard entries, best first: teams (format 1) or single participants. */
	List<Object[]> standings(Challenge c) {
		List<Object[]> list = new ArrayList<Object[]>(); // {name, points, teamId or 0, userId or 0}
		if (c.format == 1) {
			for (Team t : c.teams.values()) {
				int sum = 0;
				for (Participant p : c.participants.values()) if (p.teamId == t.id) sum += total(p);
				list.add(new Object[] { t.name, sum, t.id, 0 });
			}
		}
		for (Participant p : c.participants.values())
			if (c.format != 1 || p.teamId == 0) list.add(new Object[] { displayName(users.get(p.userId)), total(p), 0, p.userId });
		list.sort((a, b) -> (Integer) b[1] - (Integer) a[1]);
		return list;
	}
	static int rankAt(List<Object[]> list, int i) {
		int rank = i;
		while (rank > 0 && ((Integer) list.get(rank - 1)[1]).equals(list.get(i)[1])) rank--;
		return rank + 1;
	}

	JSONObject ranks(JSONObject r) throws JSONException {
		Challenge c = challenge(r);
		Object uid = r.opt("user_id");
		Participant me = uid == null ? null : c.participants.get(r.optInt("user_id", -1));
		List<Object[]> list = standings(c);
		List<Object[]> people = new ArrayList<Object[]>();
		for (Participant p : c.participants.values()) people.add(new Object[] { p, total(p) });
		people.sort((a, b) -> (Integer) b[1] - (Integer) a[1]);
		JSONArray board = new JSONArray();
		String myRank = "";
		for (int i = 0; i < list.size(); i++) {
			Object[] e = list.get(i);
			String rank = String.valueOf(rankAt(list, i));
			JSONObject o = new JSONObject().put("name", e[0]).put("rank", rank).put("points", String.valueOf(e[1]));
			int teamId = (Integer) e[2];
			if (teamId != 0) {
				o.put("team_id", String.valueOf(teamId));
				JSONArray members = new JSONArray();
				for (int j = 0; j < people.size(); j++) {
					Participant p = (Participant) people.get(j)[0];
					if (p.teamId != teamId) continue;
					members.put(new JSONObject().put("user_id", String.valueOf(p.userId))
							.put("name", displayName(users.get(p.userId))).put("points", String.valueOf(total(p))));
				}
				for (int j = 0; j < members.length(); j++) members.getJSONObject(j).put("rank", String.valueOf(j + 1));
				o.put("users", members);
				if (me != null && me.teamId == teamId) myRank = rank;
			} else {
				o.put("user_id", String.valueOf(e[3]));
				if (me != null && me.userId == (Integer) e[3]) myRank = rank;
			}
			board.put(o);
		}
		return new JSONObject().put("challenge_id", c.id).put("rank", myRank).put("leaderboard", board);
	}

	JSONObject winners(JSONObject r) throws JSONException {
		Challenge c = challenge(r);
		JSONObject o = new JSONObject().put("challenge_id", c.id);
		Participant champion = null, improved = null, consistent = null;
		int bestGain = Integer.MIN_VALUE, bestDays = -1;
		for (Participant p : c.participants.values()) {
			if (champion == null || total(p) > total(champion)) champion = p;
			List<Integer> entered = new ArrayList<Integer>();
			for (String s : p.points) if (!s.equals("-")) entered.add(Integer.parseInt(s));
			int gain = entered.size() < 2 ? 0 : entered.get(entered.size() - 1) - entered.get(0);
			if (improved == null || gain > bestGain) { improved = p; bestGain = gain; }
			if (consistent == null || entered.size() > bestDays
					|| (entered.size() == bestDays && total(p) > total(consistent))) { consistent = p; bestDays = entered.size(); }
		}
		if (champion == null) return o; // no participants, no winners yet
		String[] keys = { "champion", "most_improved", "most_consistant" };
		Participant[] who = { champion, improved, consistent };
		for (int i = 0; i < keys.length; i++) {
			User u = users.get(who[i].userId);
			o.put(keys[i], new JSONObject().put("user_id", String.valueOf(u.id)).put("first_name", u.firstName)
					.put("last_name", u.lastName).put("picture_id", u.pictureId).put("Points", String.valueOf(total(who[i]))));
		}
		return o;
	}

	// ---- challenge detail, stats, history, participants ----

	JSONObject challengeInfo(JSONObject r) throws JSONException {
		Challenge c = challenge(r);
		int userId = r.optInt("user_id", -1);
		Participant me = c.participants.get(userId);
		boolean admin = c.adminId == userId;
		int d = dayIndex(c);
		JSONObject o = new JSONObject().put("challenge_id", c.id).put("is_admin", admin)
				.put("format", String.valueOf(c.format)).put("current_day", String.valueOf(d >= 0 ? d + 1 : d))
				.put("start_date", String.valueOf(c.start)).put("end_date", String.valueOf(c.end));
		String today = me != null && d >= 0 && d < me.points.length ? me.points[d] : "-";
		o.put("todays_points", today);
		int all = 0;
		for (Participant p : c.participants.values()) all += total(p);
		JSONObject scores = new JSONObject().put("my_score", me == null ? "" : String.valueOf(total(me)))
				.put("group_average", avg(all, c.participants.size()));
		if (me != null && me.teamId != 0) {
			int sum = 0, n = 0;
			for (Participant p : c.participants.values()) if (p.teamId == me.teamId) { sum += total(p); n++; }
			o.put("team_name", c.teams.get(me.teamId).name);
			scores.put("team_total", String.valueOf(sum)).put("team_average", avg(sum, n));
		}
		o.put("scores", scores);
		JSONArray counts = counts(c, userId);
		int unread = 0;
		for (int i = 0; i < counts.length(); i++) unread += Integer.parseInt(counts.getJSONObject(i).getString("unread"));
		o.put("messages_unread", String.valueOf(unread)).put("message_comment_counts", counts);
		if (admin) {
			int female = 0, male = 0;
			for (Participant p : c.participants.values()) {
				String g = users.get(p.userId).gender;
				if (g.equals("2")) female++;
				else if (g.equals("1")) male++;
			}
			o.put("admin_stats", new JSONObject()
					.put("totals", new JSONObject().put("participants", String.valueOf(c.participants.size()))
							.put("teams", String.valueOf(c.teams.size())))
					.put("gender", new JSONObject().put("female", String.valueOf(female)).put("male", String.valueOf(male)))
					.put("average", new JSONObject().put("score", avg(all, c.participants.size()))));
		}
		JSONArray graph = new JSONArray();
		for (int i = 0; i < c.days(); i++) graph.put(me == null ? "-" : me.points[i]);
		o.put("graph_data", graph);
		return o;
	}

	JSONObject stats(JSONObject r) throws JSONException {
		User u = user(r);
		Challenge c = challenge(r);
		Participant p = participant(c, u);
		JSONArray list = new JSONArray();
		for (String name : MEASUREMENTS) {
			String[] v = name.equals("picture_id") ? new String[] { p.beforePicture, p.afterPicture } : p.stats.get(name);
			if (v == null) v = new String[] { "", "" };
			list.put(new JSONObject().put("name", name).put("before", v[0]).put("after", v[1]));
		}
		return new JSONObject().put("challenge_id", c.id).put("measurements", list);
	}

	JSONObject updateStat(JSONObject r) throws JSONException {
		User u = user(r);
		Challenge c = challenge(r);
		Participant p = participant(c, u);
		JSONObject m = r.getJSONObject("measurement");
		String name = str(m, "name");
		if (name.equals("picture_id") || !java.util.Arrays.asList(MEASUREMENTS).contains(name))
			throw new ApiError(1, "Unknown measurement: " + name);
		p.stats.put(name, new String[] { m.optString("before", ""), m.optString("after", "") });
		return new JSONObject().put("challenge_id", c.id).put("measurement", m);
	}

	JSONObject history(JSONObject r) throws JSONException {
		User u = user(r);
		JSONArray list = new JSONArray();
		for (Challenge c : challenges.values()) {
			boolean in = c.participants.containsKey(u.id), admin = c.adminId == u.id;
			if (c.end >= now() || !(in || admin)) continue;
			list.put(new JSONObject().put("challenge_id", String.valueOf(c.id)).put("challenge_name", c.name)
					.put("start_date", String.valueOf(c.start)).put("end_date", String.valueOf(c.end))
					.put("paleo_level", String.valueOf(c.level)).put("format", String.valueOf(c.format))
					.put("picture_id", c.pictureId).put("is_participating", in).put("is_admin", admin));
		}
		return new JSONObject().put("challenges", list);
	}

	JSONObject participants(JSONObject r) throws JSONException {
		Challenge c = challenge(r);
		JSONObject o = new JSONObject().put("challenge_id", c.id);
		if (c.format == 1) {
			JSONArray list = new JSONArray();
			for (Team t : c.teams.values()) {
				List<Participant> team = new ArrayList<Participant>();
				for (Participant p : c.participants.values()) if (p.teamId == t.id) team.add(p);
				team.sort((a, b) -> total(b) - total(a)); // rank inside the team by points
				JSONArray members = new JSONArray();
				for (Participant p : team)
					members.put(new JSONObject().put("user_id", String.valueOf(p.userId))
							.put("name", displayName(users.get(p.userId))).put("rank", String.valueOf(members.length() + 1)));
				list.put(new JSONObject().put("team_id", String.valueOf(t.id)).put("team_name", t.name).put("participants", members));
			}
			return o.put("teams", list);
		}
		JSONArray list = new JSONArray();
		for (Participant p : c.participants.values())
			list.put(new JSONObject().put("user_id", String.valueOf(p.userId))
					.put("name", displayName(users.get(p.userId))).put("is_admin", p.userId == c.adminId));
		return o.put("users", list);
	}

	// ---- joining and purchases ----

	JSONObject createTeam(JSONObject r) throws JSONException {
		User u = user(r);
		Challenge c = challenge(r);
		if (c.format != 1) throw new ApiError(1, "This challenge has no teams.");
		if (c.participants.containsKey(u.id)) throw new ApiError(8, "You are already participating in this challenge.");
		requirePurchase(c, u);
		Team t = newTeam(c, str(r, "name"));
		join(c, u, t);
		return new JSONObject().put("challenge_id", c.id).put("team_id", t.id).put("team_name", t.name);
	}

	JSONObject joinTeam(JSONObject r) throws JSONException {
		User u = user(r);
		Team t = teams.get(intOf(r, "team_id"));
		if (t == null) throw new ApiError(10, "This team does not exist.");
		Challenge c = challenges.get(t.challengeId);
		if (c.participants.containsKey(u.id)) throw new ApiError(8, "You are already participating in this challenge.");
		requirePurchase(c, u);
		join(c, u, t);
		return new JSONObject().put("challenge_id", c.id).put("team_id", t.id);
	}

	JSONObject joinChallenge(JSONObject r) throws JSONException {
		User u = user(r);
		Challenge c = challenge(r);
		if (c.participants.containsKey(u.id)) throw new ApiError(8, "You are already participating in this challenge.");
		requirePurchase(c, u);
		join(c, u, null);
		return new JSONObject().put("challenge_id", c.id);
	}

	JSONObject checkPurchase(JSONObject r) throws JSONException {
		User u = user(r);
		Challenge c = challenge(r);
		return new JSONObject().put("challenge_id", c.id).put("purchased", purchases.contains(c.id + ":" + u.id))
				.put("can_join", c.end >= now() && !c.participants.containsKey(u.id));
	}

	JSONObject purchase(JSONObject r) throws JSONException {
		User u = user(r);
		Challenge c = challenge(r);
		purchases.add(c.id + ":" + u.id);
		return new JSONObject().put("challenge_id", c.id).put("purchased", true);
	}

	// ---- messages (one per day: -5..-1 before the start, 1..31 during), comments, notes ----

	static List<Integer> messageIds() {
		List<Integer> ids = new ArrayList<Integer>();
		for (int i = -5; i <= 31; i++) if (i != 0) ids.add(i);
		return ids;
	}
	static int messageId(JSONObject r) {
		int m = intOf(r, "message_id");
		if (!messageIds().contains(m)) throw new ApiError(1, "Unknown message.");
		return m;
	}

	JSONArray counts(Challenge c, int userId) throws JSONException {
		JSONArray list = new JSONArray();
		for (int m : messageIds()) {
			int count = 0, unread = 0;
			Integer seen = lastRead.get(c.id + ":" + m + ":" + userId);
			for (Comment k : comments) {
				if (k.challengeId != c.id || k.messageId != m) continue;
				count++;
				if (k.userId != userId && (seen == null || k.id > seen)) unread++;
			}
			list.put(new JSONObject().put("message_id", String.valueOf(m)).put("count", String.valueOf(count))
					.put("unread", String.valueOf(unread)));
		}
		return list;
	}

	JSONObject commentCounts(JSONObject r) throws JSONException {
		Challenge c = challenge(r);
		int userId = -1;
		try { userId = Integer.parseInt(r.optString("user_id", "-1").trim()); } catch (NumberFormatException e) { }
		return new JSONObject().put("challenge_id", c.id).put("message_comment_counts", counts(c, userId));
	}

	/** The comments of one message of a challenge, oldest first; marks them read for userId. */
	List<Comment> commentsOf(Challenge c, int messageId, int userId) {
		List<Comment> list = new ArrayList<Comment>();
		int last = 0;
		for (Comment k : comments)
			if (k.challengeId == c.id && k.messageId == messageId) { list.add(k); last = k.id; }
		if (userId != -1 && last != 0) lastRead.put(c.id + ":" + messageId + ":" + userId, last);
		return list;
	}

	JSONObject getComments(JSONObject r) throws JSONException {
		Challenge c = challenge(r);
		int m = messageId(r);
		JSONArray list = new JSONArray();
		for (Comment k : commentsOf(c, m, r.optInt("user_id", -1)))
			list.put(new JSONObject().put("comment_id", String.valueOf(k.id)).put("comment", k.text)
					.put("date", String.valueOf(k.date)).put("user_name", displayName(users.get(k.userId))));
		return new JSONObject().put("challenge_id", c.id).put("message_id", m).put("comments", list);
	}

	Comment addComment(Challenge c, int messageId, User u, String text) {
		if (!c.participants.containsKey(u.id) && c.adminId != u.id)
			throw new ApiError(13, "You are not participating in this challenge.");
		if (text.trim().length() == 0) throw new ApiError(1, "Please write a comment.");
		Comment k = new Comment();
		k.id = nextComment++; k.challengeId = c.id; k.messageId = messageId; k.userId = u.id; k.text = text.trim(); k.date = now();
		comments.add(k);
		return k;
	}

	JSONObject createComment(JSONObject r) throws JSONException {
		User u = user(r);
		Challenge c = challenge(r);
		Comment k = addComment(c, messageId(r), u, str(r, "comment"));
		return new JSONObject().put("challenge_id", c.id).put("message_id", k.messageId).put("comment_id", String.valueOf(k.id));
	}

	JSONObject getNotes(JSONObject r) throws JSONException {
		User u = user(r);
		Challenge c = challenge(r);
		JSONArray list = new JSONArray();
		TreeMap<Integer, String> mine = notes.get(c.id + ":" + u.id);
		// one entry per challenge day, as the app reads the list position as the day
		for (int day = 1; day <= c.days(); day++) {
			String note = mine == null || !mine.containsKey(day) ? "" : mine.get(day);
			list.put(new JSONObject().put("day", String.valueOf(day)).put("note", note));
		}
		return new JSONObject().put("challenge_id", c.id).put("notes", list);
	}

	JSONObject createNote(JSONObject r) throws JSONException {
		User u = user(r);
		Challenge c = challenge(r);
		int day = intOf(r, "day");
		String note = str(r, "note");
		if (day < 1 || day > c.days()) throw new ApiError(1, "Unknown day.");
		if (note.trim().length() == 0) throw new ApiError(1, "Please write a note.");
		String key = c.id + ":" + u.id;
		if (!notes.containsKey(key)) notes.put(key, new TreeMap<Integer, String>());
		notes.get(key).put(day, note);
		return new JSONObject().put("challenge_id", c.id).put("day", String.valueOf(day)).put("note", note);
	}

	JSONObject postFeedback(JSONObject r) throws JSONException {
		if (str(r, "body").trim().length() == 0) throw new ApiError(1, "Please write your feedback.");
		feedback.add(r);
		return new JSONObject().put("feedback_id", String.valueOf(feedback.size()));
	}

	// ---- the comments page the app shows in a WebView ----

	/** Adds a comment from the page's form; returns null or the error message. */
	public synchronized String postFromPage(int messageId, int challengeId, int userId, String text) {
		try {
			Challenge c = challenges.get(challengeId);
			if (c == null) throw new ApiError(6, "This challenge does not exist.");
			if (!messageIds().contains(messageId)) throw new ApiError(1, "Unknown message.");
			User u = users.get(userId);
			if (u == null) throw new ApiError(5, "Unknown user.");
			addComment(c, messageId, u, text);
			return null;
		} catch (ApiError e) {
			return e.getMessage();
		}
	}

	/** The page for messagingHtml/&lt;message&gt;/&lt;challenge&gt;/&lt;user&gt;. */
	public synchronized String page(int messageId, int challengeId, int userId, String error) {
		StringBuilder b = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
				+ "<meta name=\"viewport\" content=\"width=device-width\"><title>Comments</title></head><body>");
		Challenge c = challenges.get(challengeId);
		if (c == null || !messageIds().contains(messageId)) {
			return b.append("<p>This message does not exist.</p></body></html>").toString();
		}
		b.append("<h3>").append(html(c.name)).append(" &middot; ")
				.append(messageId < 0 ? (-messageId) + " day(s) before the start" : "Day " + messageId).append("</h3>");
		if (error != null) b.append("<p class=\"error\">").append(html(error)).append("</p>");
		List<Comment> list = commentsOf(c, messageId, users.containsKey(userId) ? userId : -1);
		if (list.isEmpty()) b.append("<p>No comments yet.</p>");
		b.append("<ul>");
		java.text.SimpleDateFormat f = new java.text.SimpleDateFormat("dd/MM/yyyy HH:mm");
		for (Comment k : list)
			b.append("<li><b>").append(html(displayName(users.get(k.userId)))).append("</b> <small>")
					.append(f.format(new java.util.Date(k.date * 1000))).append("</small><br>").append(html(k.text)).append("</li>");
		b.append("</ul>");
		if (users.containsKey(userId))
			b.append("<form method=\"post\"><textarea name=\"comment\" rows=\"3\"></textarea><br>")
					.append("<input type=\"submit\" value=\"Post\"></form>");
		return b.append("</body></html>").toString();
	}

	static String html(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
