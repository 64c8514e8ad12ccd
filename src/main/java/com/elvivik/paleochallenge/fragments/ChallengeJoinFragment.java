/*
 * Shows one challenge's details and its team list, and drives joining it, either by creating a
 * team (format 1) or by joining individually. Challenge fields come from the fragment arguments.
 * onCreateView fills the views, requests the participants and the picture, and may resume a join
 * started before the signup or account pages, using flags and a JSON cache kept in the
 * ChallengeManager singleton. Replies come back through handleResult: a list replaces teams and
 * updates the buttons; a JSON object with purchase flags leads to createTeam, joinChallenge, the
 * account page or an error; a map shows the loaded picture. The teams and challengeId fields are
 * shared with the adapter and listeners in the same package.
 */
package com.elvivik.paleochallenge.fragments;

import android.app.AlertDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.elvivik.paleochallenge.R;
import com.elvivik.paleochallenge.base.BaseFragment;
import com.elvivik.paleochallenge.callbacks.MainCallbacks;
import com.elvivik.paleochallenge.customViews.PCButtonView;
import com.elvivik.paleochallenge.customViews.PCEditText;
import com.elvivik.paleochallenge.customViews.PCProfileImageView;
import com.elvivik.paleochallenge.customViews.PCTextView;
import com.elvivik.paleochallenge.model.Challenge;
import com.elvivik.paleochallenge.model.ChallengeImage;
import com.elvivik.paleochallenge.model.ObjectEntry;
import com.elvivik.paleochallenge.model.Team;
import com.elvivik.paleochallenge.navigation.TabController;
import com.elvivik.paleochallenge.utils.AppPreferences;
import com.elvivik.paleochallenge.utils.ChallengeManager;
import com.elvivik.paleochallenge.utils.ImageFileCache;
import com.elvivik.paleochallenge.utils.ImageUtils;
import com.elvivik.paleochallenge.utils.TabInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Listens to its own buttons and info icon, to touches on the root layout's direct children, and
 * to clicks on team list rows.
 */
public class ChallengeJoinFragment extends BaseFragment implements
        View.OnClickListener, View.OnTouchListener, AdapterView.OnItemClickListener {

    int userId;
    /**
     * Raw list of Team objects, read by TeamListAdapter and by the join checks; handleResult
     * replaces it whole, so the adapter always reads it through this field rather than holding its
     * own copy.
     */
    ArrayList teams = new ArrayList();
    private String challengeName;
    private String pictureId;
    private TeamListAdapter teamAdapter = null;
    private ListView teamList;
    private long startDate;
    private long endDate;
    private int paleoLevel;
    /**
     * Read from the "type" argument, and package-private so RemoveFromTeamConfirmListener can send
     * it.
     */
    int challengeId;
    // 1 is the team format
    int challengeFormat;
    /**
     * Only one of these two blocks is visible, chosen by challengeFormat in onCreateView;
     * handleResult hides createTeamLayout again once the user has joined a team format challenge.
     */
    private RelativeLayout createTeamLayout;
    private RelativeLayout joinIndividualLayout;
    private ImageView typeInfoIcon;
    private PCTextView titleText;
    private PCTextView startDateText;
    private PCTextView endDateText;
    private PCTextView typeText;
    private PCProfileImageView challengeImage;
    private PCEditText teamNameInput;
    private PCButtonView joinTeamButton;
    private PCButtonView createTeamButton;
    private PCButtonView joinIndividualButton;
    private LinearLayout container;
    public View.OnClickListener purchaseCheckListener = new PurchaseCheckClickListener(this);
    /**
     * Shared by every row's cross icon in TeamListAdapter; it asks for confirmation before
     * removeFromTeam is sent.
     */
    public View.OnClickListener removeMemberListener = new RemoveMemberClickListener(this);

    /**
     * Opens page 10 with type 1; handleResult calls this when the check reports not purchased but
     * can join, after storing the tab, group and arguments in ChallengeManager.
     */
    private void openAccountScreen(){
        Bundle args = new Bundle();
        args.putInt("type", 1);
        ((MainCallbacks) getActivity()).openPage(10, args);
    }

    /**
     * Team format looks for the stored user id among each team's participants. Other formats compare
     * each team's owner with the stored user id, which is -1 when logged out.
     */
    private boolean isCurrentUserJoined(){
        int myId = AppPreferences.getInstance().getInt("user_id_key", -1);
        boolean ret = false;
        for(Object obj : teams){
            Team team = (Team) obj;
            if(challengeFormat == 1){
                List<ChallengeImage> members = team.getMembers();
                for(ChallengeImage image : members){
                    // The break only leaves the members loop; the outer loop keeps scanning, but
                    // ret cannot go back to false once set.
                    if(image.getChallengeId() == myId){
                        ret = true;
                        break;
                    }
                }
            }else{
                if(team.getScore() == myId){
                    ret = true;
                    break;
                }
            }
        }
        return ret;
    }

    /**
     * Requests the participants with only challenge_id, no receivers and no progress message;
     * onCreateView sends it on every view build.
     */
    private void loadParticipants(){
        try {
            JSONObject params = new JSONObject();
            params.put("challenge_id", challengeId);
            ((MainCallbacks) getActivity()).sendRequest("https://www.service.example/v1.5/api/getChallengeParticipants",
                    params, null, true, null, "", "-1");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends challenge_id and the stored user id (-1 if none). handleResult's JSONObject branch
     * acts on the purchased and can_join flags and from there calls createTeam or joinChallenge,
     * opens the account page or shows an error. Package-private so PurchaseCheckClickListener can
     * call it.
     */
    final void checkPurchase(){
        try {
            JSONObject params = new JSONObject();
            params.put("challenge_id", challengeId);
            params.put("user_id", AppPreferences.getInstance().getInt("user_id_key", -1));
            ((MainCallbacks) getActivity()).sendRequest("https://www.service.example/v1.5/api/checkChallengePurchase",
                    params, null, false, null, getActivity().getString(R.string.checking), "-1");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null if a put fails. That null is stored as the JSON cache, and onCreateView then falls back
     * to joinChallenge.
     */
    private JSONObject buildCreateTeamJson(){
        JSONObject params = null;
        try {
            params = new JSONObject();
            params.put("challenge_id", challengeId);
            params.put("user_id", AppPreferences.getInstance().getInt("user_id_key", -1));
            params.put("name", teamNameInput.getText().toString());
        } catch (JSONException e) {
            e.printStackTrace();
            params = null;
        }
        return params;
    }

    /**
     * Joins with challenge_id and user id, lists the participants endpoint as a receiver, and
     * passes challengeId where loadParticipants passes null.
     */
    private void joinChallenge(){
        try {
            JSONObject params = new JSONObject();
            params.put("challenge_id", challengeId);
            params.put("user_id", AppPreferences.getInstance().getInt("user_id_key", -1));
            ArrayList receivers = new ArrayList();
            receivers.add("https://www.service.example/v1.5/api/getChallengeParticipants");
            ((MainCallbacks) getActivity()).sendRequest("https://www.service.example/v1.5/api/joinChallenge",
                    params, receivers, false, challengeId, getActivity().getString(R.string.joining_challenge), "-1");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * MODE_MULTI and the refreshing flag are set before any branch. When the view is rebuilt after
     * signup or account pages, onCreateView resumes with a purchase check. An already joined user gets a
     * local Challenge and page 9 without any request.
     */
    final void joinIndividually(){
        ChallengeManager cm = ChallengeManager.getInstance();
        cm.setViewMode(ChallengeManager.MODE_MULTI);
        cm.setRefreshing(true);
        if(isLoggedIn()){
            boolean isActive = isCurrentUserJoined();
            boolean hasActiveTeam = hasActiveTeam();

            if(isActive){
                Challenge newChallenge = new Challenge(challengeId, challengeFormat, paleoLevel, challengeName, startDate, endDate, isActive, pictureId, false, hasActiveTeam);
                cm.setActiveChallengeId(challengeId);
                cm.getUserData().addOrReplace(newChallenge);
                TabInfo td = (TabInfo) ((MainCallbacks) getActivity()).getNavigator().getTabs().get(TabController.landingPageTag);
                td.arguments.putInt("startFromKey", -1);
                ((MainCallbacks) getActivity()).openPage(9, null);
                return;
            }
            checkPurchase();
        }else{
            openSignup();
        }
    }

    /**
     * Logged out (-1) returns false at once; otherwise true only for a team with isSelected set
     * whose getScore equals the user id. joinIndividually passes the result into the Challenge it
     * builds.
     */
    private boolean hasActiveTeam(){
        int userId = AppPreferences.getInstance().getInt("user_id_key", -1);
        if(userId != -1){
            for (Object o : teams) {
                Team team = (Team) o;
                if (team.isSelected()) {
                    if(team.getScore() == userId){
                        return true;
                    }
                }
            }
            return false;
        }
        return false;
    }

    /**
     * Sends the given JSON as is; callers pass the ChallengeManager cache, so the name is the text
     * captured when the create button was pressed, not the field's current text.
     */
    private void createTeam(JSONObject params){
        ArrayList receivers = new ArrayList();
        receivers.add("https://www.service.example/v1.5/api/getChallengeParticipants");
        ((MainCallbacks) getActivity()).sendRequest("https://www.service.example/v1.5/api/createTeam",
                params, receivers, false, challengeId, getActivity().getString(R.string.creating_team), "-1");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments();
        // The challenge id arrives under the "type" key.
        challengeId = args.getInt("type");
        challengeName = args.getString("challengeName");
        startDate = args.getLong("challengeStartDate");
        endDate = args.getLong("challengeEndDate");
        paleoLevel = args.getInt("challengePaleoLevel");
        challengeFormat = args.getInt("challengeFormat");
        pictureId = args.getString("challengePictureId");

        // Inflated without a parent, and the root is cast to LinearLayout, so the layout's root
        // must be one.
        View v = inflater.inflate(R.layout.pc_join_challenge_frag_layout, null);
        LinearLayout layout = (LinearLayout) v;

        int len = layout.getChildCount();
        // Every direct child of the root gets the touch listener, so a touch anywhere but the team
        // name field hides the keyboard.
        for(int i=0; i < len; i++){
            layout.getChildAt(i).setOnTouchListener(this);
        }

        challengeImage = (PCProfileImageView) v.findViewById(R.id.imageChallengeImage);
        titleText = (PCTextView) v.findViewById(R.id.textChallengeTitle);
        typeInfoIcon = (ImageView) v.findViewById(R.id.joinChallengeTypeInfoIV);
        typeInfoIcon.setOnClickListener(this);
        this.container = (LinearLayout) v.findViewById(R.id.linearLayoutContainer);
        joinTeamButton = (PCButtonView) v.findViewById(R.id.joinTeamBTN);
        createTeamButton = (PCButtonView) v.findViewById(R.id.createTeamBTN);
        joinIndividualButton = (PCButtonView) v.findViewById(R.id.joinIndividualBTN);
        startDateText = (PCTextView) v.findViewById(R.id.joinChallengeStartDate);
        endDateText = (PCTextView) v.findViewById(R.id.joinChallengeEndDate);
        typeText = (PCTextView) v.findViewById(R.id.joinChallengeType);
        teamNameInput = (PCEditText) v.findViewById(R.id.createTeamNameET);

        joinTeamButton.setOnClickListener(this);
        createTeamButton.setOnClickListener(this);
        joinIndividualButton.setOnClickListener(this);
        createTeamLayout = (RelativeLayout) v.findViewById(R.id.createTeamRL);
        joinIndividualLayout = (RelativeLayout) v.findViewById(R.id.joinIndividualRL);

        teamList = (ListView) v.findViewById(R.id.teamListLV);
        teamAdapter = new TeamListAdapter(this);
        teamList.setAdapter(teamAdapter);
        teamList.setOnItemClickListener(this);

        // Must run after the views are found above; it also reads the dates from
        // ChallengeManager's selected challenge.
        showChallengeDetails(challengeName, startDate, endDate, paleoLevel, challengeFormat);

        if(challengeFormat == 1){
            createTeamLayout.setVisibility(View.VISIBLE);
            joinIndividualLayout.setVisibility(View.GONE);
        }else{
            createTeamLayout.setVisibility(View.GONE);
            joinIndividualLayout.setVisibility(View.VISIBLE);
        }
        // Requested before any resumed join request below.
        loadParticipants();


        // Resume logic: when loaded is set, a non-null cache in MODE_SINGLE goes to createTeam and
        // every other case joins, then loaded is cleared so this runs once. Otherwise a pending
        // refreshing flag is cleared and the purchase is checked. Example: pressing join
        // individually while logged out sets MODE_MULTI and refreshing before opening signup, so
        // the rebuilt view calls checkPurchase.
        ChallengeManager cm = ChallengeManager.getInstance();
        if(cm.isLoaded()) {
            JSONObject cache = ChallengeManager.getInstance().getJsonCache();

            if(cache != null){
                if(cm.getViewMode() == ChallengeManager.MODE_SINGLE){
                    createTeam(cache);
                }else {
                    joinChallenge();
                }
            }else{
                joinChallenge();
            }
            cm.setLoaded(false);
        }else if(cm.isRefreshing()){
            cm.setRefreshing(false);
            checkPurchase();
        }

        ((MainCallbacks) getActivity()).sendRequest("https://www.service.example/v1.5/api/getPicture/" + pictureId,
                new JSONObject(), null, true, null, "", pictureId);

        return v;
    }


    /**
     * Only entries keyed with this class's name are handled. A team list replaces teams, refreshes
     * the adapter and, if the user has joined, switches the button to the enter text and hides the
     * create team block in team format; otherwise it restores them.
     */
    @Override
    public void handleResult(Object object){
        ChallengeManager cm = ChallengeManager.getInstance();
        if(object instanceof ObjectEntry){
            ObjectEntry oe = (ObjectEntry) object;
            if (oe.getKey().equals(getClass().getName())) {
                Object value = oe.getValue();
                if (value instanceof ArrayList) {
                    teams = (ArrayList) oe.getValue();
                    if (teams == null) {
                        teams = new ArrayList();
                    }

                    if (teamAdapter != null) {
                        teamAdapter.notifyDataSetChanged();
                    }

                    if(isCurrentUserJoined()){
                        if(challengeFormat == 1) {
                            createTeamLayout.setVisibility(View.GONE);
                        }
                        joinIndividualButton.setText(R.string.enter);
                    }else{
                        if(challengeFormat == 1) {
                            createTeamLayout.setVisibility(View.VISIBLE);
                        }
                        joinIndividualButton.setText(R.string.join_challenge_join_team_button);
                    }
                } else if(value instanceof JSONObject){
                    JSONObject object2 = (JSONObject) value;
                    try {
                        // getBoolean throws JSONException for a missing or non-boolean flag, which
                        // ends in the server error below.
                        Boolean purchased = object2.getBoolean("purchased");
                        Boolean canJoin = object2.getBoolean("can_join");

                        // Cases: not purchased but can join opens the account page; purchased and
                        // can join sends the cached team in MODE_SINGLE or joins otherwise;
                        // purchased but cannot join shows the already participating error; not
                        // purchased and cannot join does nothing.
                        if(!purchased && canJoin){
                            cm.setSelectedTab(challengeId);
                            cm.setSelectedGroup(-1);
                            cm.setSavedState(getArguments());
                            openAccountScreen();
                        }else if(purchased){
                            if(canJoin){
                                if(cm.getViewMode() == ChallengeManager.MODE_SINGLE){
                                    createTeam(cm.getJsonCache());
                                }else{
                                    joinChallenge();
                                }
                            }else{
                                ((MainCallbacks) getActivity()).showError(getString(R.string.already_participating_error));
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        ((MainCallbacks) getActivity()).showError(getActivity().getString(R.string.error_server));
                    }
                }
            }
        }else if(object instanceof HashMap){
            // Any HashMap result is handled as the picture reply and shows the cached image named
            // after pictureId.
            ImageFileCache.getInstance().display("paleoChallenge_" + pictureId, getActivity(), challengeImage);
        }
    }

    /**
     * The parameters give the title, format and level, but the shown dates come from
     * ChallengeManager's selected challenge, formatted as day and month name and upper-cased. The
     * image is cleared and tagged with its cache file name before display, the same name
     * handleResult displays later.
     */
    public void showChallengeDetails(String challengeName, long start, long end, int paleoLevel,
                                      int challengeFormat) {
        container.setBackgroundColor(Color.parseColor("#00000000"));
        ImageUtils.setProfileImageSize(getActivity(), challengeImage, 100);

        ChallengeManager cm = ChallengeManager.getInstance();
        Challenge cha = cm.getSelectedChallenge();
        String startDate = ImageUtils.formatDateWithPattern(cha.getStartDate(), "dd MMMM");
        String endDate = ImageUtils.formatDateWithPattern(cha.getEndDate(), "dd MMMM");

        SimpleDateFormat sdf = new SimpleDateFormat("dd MMMM");

        String fileName = "paleoChallenge_" + pictureId;
        challengeImage.setTag(fileName);
        challengeImage.setImage(null);

        titleText.setText(challengeName);
        startDateText.setText(startDate.toUpperCase());
        endDateText.setText(endDate.toUpperCase());
        typeText.setText(ImageUtils.getChallengeFormatName(getActivity(), challengeFormat) + " / "
                + ImageUtils.getPaleoLevelName(getActivity(), paleoLevel));

        ImageFileCache.getInstance().display(fileName, getActivity(), challengeImage);
    }

    /**
     * -1 is the default when no user id is stored, so it means logged out.
     */
    public boolean isLoggedIn(){
        int userId = AppPreferences.getInstance().getInt("user_id_key", -1);
        return userId != -1;
    }

    @Override
    public void refresh(){
        teamList.setAdapter(teamAdapter);
    }

    /**
     * Opens page 14 with the signup layout, type 1 and fromAccountKey 11, and sets the
     * ChallengeManager sort order to 11.
     */
    public void openSignup(){
        Bundle args = new Bundle();
        args.putInt("type", 1);
        args.putInt("fromAccountKey", 11);
        args.putInt("layoutId", R.layout.pc_signup_frag_layout);
        ((MainCallbacks) getActivity()).openPage(14, args);
        ChallengeManager.getInstance().setSortOrder(11);
    }

    @Override
    public void onClick(View v) {
        ChallengeManager cm = null;
        switch(v.getId()){
            case R.id.joinChallengeTypeInfoIV:
                ((MainCallbacks) getActivity()).showInfoPage("popups/paleo_levels.html");
                break;
            case R.id.createTeamBTN:
                String teamName = teamNameInput.getText().toString();

                // Mode and cache are set before the login and name checks. MODE_SINGLE makes the
                // resume path in onCreateView call createTeam with this cache.
                cm = ChallengeManager.getInstance();
                cm.setViewMode(ChallengeManager.MODE_SINGLE);
                cm.setRefreshing(true);
                ChallengeManager.getInstance().setJsonCache(buildCreateTeamJson());
                if(isLoggedIn()){
                    // For an empty name, refreshing is cleared again so a later onCreateView does
                    // not run a purchase check; the mode and cache stay set.
                    if(teamName == null || teamName.equals("")){
                        cm.setRefreshing(false);
                        ((MainCallbacks) getActivity()).showError(getActivity().getString(R.string.please_enter_a_team_name_));
                    }else{
                        checkPurchase();
                    }
                }else{
                    openSignup();
                }
                break;
            case R.id.joinIndividualBTN:
                boolean isActive = isCurrentUserJoined();

                // A joined user enters at once; otherwise a dialog with only an OK button calls
                // joinIndividually on confirm.
                if(isActive){
                    joinIndividually();
                }else{
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setMessage(R.string.join_challenge_check_message);
                    builder.setPositiveButton(R.string.ok, new JoinIndividualConfirmListener(this));
                    AlertDialog dialog = builder.create();
                    dialog.show();
                }
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        // Only team format rows open page 24 with the members, team id, name and challenge id;
        // refreshing is cleared so the next view build does not check the purchase.
        if(challengeFormat == 1) {
            Bundle args = new Bundle();
            Team team = (Team) teams.get(position);
            args.putSerializable("participants", team.getMembers());
            args.putInt("teamId", team.getId());
            args.putString("teamName", team.getName());
            args.putInt("challengeId", challengeId);
            ChallengeManager.getInstance().setRefreshing(false);
            ((MainCallbacks) getActivity()).openPage(24, args);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent e) {
        // Touches on the team name field keep the keyboard open; returning false leaves the touch
        // to the view's own handling.
        if(v.getId() != R.id.createTeamNameET) {
            ImageUtils.hideKeyboard(getActivity(), v);
        }
        return false;
    }
}
