/*
 * Shows one team of a challenge: its name, its members and a button that enters the challenge when
 * the stored user id is among the members, or otherwise starts joining. Joining checks that a user
 * id is stored, then asks the server whether the challenge is purchased and joinable. handleResult
 * decodes that reply and opens the purchase flow, sends the join request or shows an error. Flags
 * on ChallengeManager, read when the view is built, let it resume. A loaded flag sends the join
 * request, and a refreshing flag, set before sign-up, reruns the purchase check.
 */
package com.elvivik.paleochallenge.fragments;

import android.app.AlertDialog.Builder;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ListView;

import com.elvivik.paleochallenge.R;
import com.elvivik.paleochallenge.base.CompatFragment;
import com.elvivik.paleochallenge.callbacks.MainCallbacks;
import com.elvivik.paleochallenge.customViews.PCButtonView;
import com.elvivik.paleochallenge.customViews.PCTextView;
import com.elvivik.paleochallenge.model.Challenge;
import com.elvivik.paleochallenge.model.ChallengeImage;
import com.elvivik.paleochallenge.model.ObjectEntry;
import com.elvivik.paleochallenge.utils.AppPreferences;
import com.elvivik.paleochallenge.utils.ChallengeManager;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class JoinChallengeFragment extends CompatFragment implements OnClickListener {

	private PCTextView titleView;
	private PCButtonView joinButton;
	private ListView membersList;
	private ChallengeMembersAdapter membersAdapter;
	/**
	 * Raw list taken from the arguments whose entries are used as ChallengeImage. The members
	 * adapter reads it directly, so it must be set before the adapter is created.
	 */
	ArrayList participants;
	private int teamId = 0;
	/**
	 * Package-visible because the remove click listener passes it as the challenge to leave.
	 */
	int challengeId = 0;
	private String teamName;

	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		Bundle args = getArguments();
		// The arguments must carry participants; if that list is null, the membership loop below
		// throws NullPointerException.
		participants = (ArrayList) args.getSerializable("participants");
		teamId = args.getInt("teamId");
		challengeId = args.getInt("challengeId");
		teamName = args.getString("teamName");
		View root = inflater.inflate(
				R.layout.pc_join_challenge_team_frag_layout, null);
		titleView = (PCTextView) root.findViewById(R.id.titleBarTV);
		titleView.setText(teamName);
		joinButton = (PCButtonView) root.findViewById(R.id.joinTeamBTN);
		joinButton.setVisibility(View.VISIBLE);
		// Members see the enter label and everyone else the join label; onClick branches on the
		// same membership test.
		if(isUserParticipant()){
			joinButton.setText(R.string.enter);
		}else{
			joinButton.setText(R.string.join);
		}
		joinButton.setOnClickListener(this);
		membersList = (ListView) root.findViewById(android.R.id.list);
		membersAdapter = new ChallengeMembersAdapter(this);		
		membersList.setAdapter(membersAdapter);
		ChallengeManager challengeState = ChallengeManager.getInstance();
		// Each flag is cleared as it is consumed, so the resumed action runs once; if both are
		// set, only loaded is handled and refreshing stays set.
		if (challengeState.isLoaded()) {
			joinTeam();
			challengeState.setLoaded(false);
		} else if (challengeState.isRefreshing()) {
			challengeState.setRefreshing(false);
			checkPurchase();
		}
		return root;
	}
	
	/**
	 * The positive button sends a removal request for id to url, and the negative button goes to a
	 * separate cancel listener.
	 */
	public void showConfirmationDialog(int title, int message, int positiveButtonText, int id,
			final String url, int progressMessage) {
		Builder confirmationDg = new Builder(getActivity());
		confirmationDg.setTitle(title);
		confirmationDg.setMessage(message);
		confirmationDg.setPositiveButton(positiveButtonText,
				new RemoveFromChallengeListener(this, id, url));
		confirmationDg.setNegativeButton(R.string.cancel,
				new CancelRemoveFromChallengeListener(this));
		Dialog dg = confirmationDg.create();
		dg.show();
	}
	
	final void onJoinClicked(){
		ChallengeManager challengeState = ChallengeManager.getInstance();
		// Multi mode is recorded before either branch, so it is already set when sign-up or the
		// purchase check follows.
		challengeState.setViewMode(ChallengeManager.MODE_MULTI);
		if (isLoggedIn()) {
			checkPurchase();
		} else {
			// Marks that checkPurchase should run the next time this fragment's onCreateView runs.
			challengeState.setRefreshing(true);
			openSignUp();
		}
	}
	
	public void showMessageDialog(int messageRes){
		Builder dialog = new Builder(getActivity());
		// Not cancelable, so OK is the only way out, and OK also navigates back.
		dialog.setCancelable(false);
		dialog.setMessage(messageRes);
		dialog.setPositiveButton(R.string.ok, new ErrorOkListener(this));
		Dialog dg = dialog.create();
		dg.show();	 
	}
	
	/**
	 * Takes two reply shapes: an ObjectEntry wrapping JSON with purchased and can_join, and the
	 * string update-removed. Not purchased but joinable opens the purchase flow, purchased and
	 * joinable joins, and not joinable shows the already-participating error. A missing or
	 * non-boolean field raises JSONException and shows a server error instead.
	 */
	@Override
	public void handleResult(Object result) {
		if (result instanceof ObjectEntry) {
			ObjectEntry entry = (ObjectEntry) result;
			if (entry.getValue() instanceof JSONObject) {
				JSONObject json = (JSONObject) entry.getValue();
				try {
					Boolean purchased = json.getBoolean("purchased");
					Boolean canJoin = json.getBoolean("can_join");
					if (!purchased && canJoin) {
						openPurchaseFlow();
					} else if (canJoin) {
						joinTeam();
					} else {
						((MainCallbacks) getActivity()).showError(getString(R.string.already_participating_error));
					}
				} catch (JSONException e) {
					e.printStackTrace();
					((MainCallbacks) getActivity()).showError(getActivity().getString(
							R.string.error_server));
				}
			}
		}else if (result instanceof String) {
			if (((String) result).equals("update-removed")) {
				showMessageDialog(R.string.successfully_removed);
			}
		}
	}
	
	private void checkPurchase() {
		try {
			JSONObject obj = new JSONObject();
			ChallengeManager.getInstance().setJsonCache(obj);
			JSONObject request = new JSONObject();
			request.put("challenge_id", challengeId);
			request.put(
					"user_id",
					AppPreferences.getPreferences().getInt(
							"user_id_key", -1));
			MainCallbacks callbacks = (MainCallbacks) getActivity();
			// The challenge and user ids go out with the checking progress text; handleResult
			// decodes a reply with purchased and can_join.
			callbacks.sendRequest(
					"https://www.service.example/v1.5/api/checkChallengePurchase", request, null,
					false, null, getActivity().getString(R.string.checking),
					"-1");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	private void openSignUp() {
		Bundle data = new Bundle();
		data.putInt("type", 1);
		data.putInt("fromAccountKey", 11);
		data.putInt("layoutId", R.layout.pc_signup_frag_layout);
		MainCallbacks callbacks = (MainCallbacks) getActivity();
		callbacks.openPage(14,
				data);
		ChallengeManager.getInstance().setSortOrder(24);
	}

	/**
	 * Logged in means any stored user id other than the -1 default.
	 */
	public boolean isLoggedIn() {
		return AppPreferences.getPreferences().getInt(
				"user_id_key", -1) != -1;
	}
	
	private void openPurchaseFlow() {
		ChallengeManager manager = ChallengeManager.getInstance();
		manager.setSelectedTab(challengeId);
		manager.setSelectedGroup(teamId);
		// Challenge id, team id and this fragment's arguments are stored on the manager as
		// selected tab, selected group and saved state before page 10 opens.
		manager.setSavedState(getArguments());
		Bundle dataBundle = new Bundle();
		dataBundle.putInt("type", 1);
		MainCallbacks callbacks = (MainCallbacks) getActivity();
		callbacks.openPage(10,
				dataBundle);
	}
	
	private void joinTeam() {
		try {
			JSONObject obj = new JSONObject();
			obj.put("team_id", teamId);
			obj.put("user_id", AppPreferences.getPreferences().getInt(
					"user_id_key", -1));
			MainCallbacks callbacks = (MainCallbacks) getActivity();
			callbacks.sendRequest("https://www.service.example/v1.5/api/joinTeam", obj, null,
					false, challengeId,
					getActivity().getString(R.string.joining_team), "-1");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
		
	/**
	 * Linear scan comparing each member's challenge id with the stored user id; with no stored id
	 * it compares against -1.
	 */
	private boolean isUserParticipant(){
		for(ChallengeImage entry : (ArrayList<ChallengeImage>) participants){
			if(entry.getChallengeId() == AppPreferences.getPreferences().getInt(
					"user_id_key", -1)){
				return true;
			}
		}
		return false;
	}

	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.joinTeamBTN){
			// Enter path: needs a selected challenge on ChallengeManager. It is marked
			// participating and active, made the current challenge, and opened. Otherwise a
			// confirmation dialog leads to onJoinClicked.
			if(isUserParticipant()){
				// enter
				ChallengeManager manager = ChallengeManager.getInstance();
				Challenge model = manager.getSelectedChallenge();
				// setHidden always gets true here, because this branch runs only after
				// isUserParticipant returned true.
				model.setHidden(isUserParticipant());
				model.setOpen(true);
				// The challenge is stored in the user data before its id is made active and page 9
				// opens.
				manager.getUserData().addOrReplace(model);
				manager.setActiveChallengeId(challengeId);
				Bundle challengeData = new Bundle();
				challengeData.putInt("startFromKey", 1);
				((MainCallbacks) getActivity()).openPage(9, challengeData);
			}else{
				Builder confirmation = new Builder(getActivity());
				confirmation.setMessage(R.string.join_challenge_check_message);
				confirmation.setPositiveButton(R.string.ok, new JoinConfirmListener(this));
				Dialog dg = confirmation.create();
				dg.show();
			}
		}
	}
}
