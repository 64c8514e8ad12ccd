/*
 * Shows the leaderboard of ChallengeManager's active challenge: the user's own rank with an
 * ordinal suffix above an expandable list of ranked sections and their members. Building the view
 * first sends a rank request, then renders whatever the active challenge already holds. When
 * handleResult receives this class's name, or refresh is called, the rank text and a new adapter
 * are rebuilt from the challenge. The list adapter reads rankGroups, userName, challengeEnded and
 * regularFont straight from this fragment.
 */
package com.elvivik.paleochallenge.fragments;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import com.elvivik.paleochallenge.R;
import com.elvivik.paleochallenge.base.BaseFragment;
import com.elvivik.paleochallenge.callbacks.MainCallbacks;
import com.elvivik.paleochallenge.customViews.PCTextView;
import com.elvivik.paleochallenge.model.Challenge;
import com.elvivik.paleochallenge.model.Slot;
import com.elvivik.paleochallenge.utils.AppPreferences;
import com.elvivik.paleochallenge.utils.ChallengeManager;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONObject;

public class LeaderBoardFragment extends BaseFragment {

	private ExpandableListView rankList;

	private PCTextView myRankView;
	private PCTextView titleView;
	private RankingsExpandableAdapter rankAdapter;
	/**
	 * Sections of the active challenge; the adapter takes child row text from here but group rows
	 * and counts from the challenge it was given.
	 */
	ArrayList rankGroups = new ArrayList();
	String userName;
	private ChallengeManager appState;
	/**
	 * True once the current time is past the challenge end; the adapter uses it to decide which
	 * score icons are shown.
	 */
	boolean challengeEnded;
	private Typeface boldFont;
	Typeface regularFont;

	static LeaderBoardFragment newInstance(Slot slot) {
		return new LeaderBoardFragment();
	}

	@Override
	public Fragment createFragment(Context context, Slot slot) {
		return newInstance(slot);
	}

	@Override
	public View onCreateView(
			LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The rank request goes out before the layout is inflated; the view below is built from
		// the data the active challenge already holds.
		loadRanks();
		View root = inflater.inflate(R.layout.pc_leader_board_frag_layout,
				null);
		boldFont = Typeface.createFromAsset(getActivity().getAssets(),
				"fonts/HelveticaNeueLTStd_BdCn.ttf");
		regularFont = Typeface.createFromAsset(getActivity().getAssets(),
				"fonts/HelveticaNeueLTStd_Md.ttf");
		myRankView = (PCTextView) root
				.findViewById(R.id.LeaderBoardMyRankingTV);
		titleView = (PCTextView) root.findViewById(R.id.titleBarTV);
		titleView.setText(R.string.title_bar_leaderboard);
		titleView.setGravity(Gravity.CENTER);
		titleView.setTypeface(boldFont);
		userName = AppPreferences.getPreferences().getString(
				"user_name_key", "");
		appState = ChallengeManager.getInstance();
		Challenge challenge = appState.getActiveChallenge();
		Calendar now = Calendar.getInstance();

		Calendar endCalendar = Calendar.getInstance();
		// The end date is treated as seconds; the 1000l literal keeps the product in long
		// arithmetic, e.g. 1,500,000,000 s becomes 1,500,000,000,000 ms.
		endCalendar.setTimeInMillis(challenge.getEndDate() * 1000l);
		challengeEnded = false;
		if (now.after(endCalendar)) {
			challengeEnded = true;
		}
		rankGroups = challenge.getSubmissions();

		myRankView.setText(addOrdinalSuffix(challenge.getSummary()));
		myRankView.setTypeface(boldFont);
		rankAdapter = new RankingsExpandableAdapter(
				this, getActivity(), challenge);
		rankList = (ExpandableListView) root
				.findViewById(R.id.valList);
		rankList.setAdapter(rankAdapter);
		return root;
	}

	/**
	 * Appends st, nd, rd or th to a numeric rank: 1 gives 1st, 22 gives 22nd, and 113 gives 113th
	 * because its last two digits are 13. A dash is returned unchanged, and text parseInt rejects
	 * throws an exception that is swallowed, so that text is returned unchanged too.
	 */
	private String addOrdinalSuffix(String s) {
		boolean isDash = s.equals("-");
		try {
			if (!isDash) {
				int value = Integer.parseInt(s);
				int lastTwoDigits = value % 100;
				if (lastTwoDigits >= 11 && lastTwoDigits <= 13) {
					// 11th, 12th and 13th take "th"
					s = s + "th";
				} else if (value % 10 == 1) {
					s = s + "st";
				} else if (value % 10 == 2) {
					s = s + "nd";
				} else if (value % 10 == 3) {
					s = s + "rd";
				} else {
					s = s + "th";
				}
			}
		} catch (Exception e) {

		}
		return s;
	}

	/**
	 * Reloads sections and summary from the active challenge and builds a new adapter, because
	 * each adapter keeps the challenge object it was created with.
	 */
	public void refreshRanks() {
		rankGroups = ChallengeManager.getInstance().getActiveChallenge().getSubmissions();
		myRankView.setText(addOrdinalSuffix(ChallengeManager.getInstance().getActiveChallenge()
				.getSummary()));
		rankAdapter = new RankingsExpandableAdapter(
				this, getActivity(), ChallengeManager.getInstance().getActiveChallenge());
		rankList.setAdapter(rankAdapter);
	}

	private void loadRanks() {
		try {
			JSONObject data = new JSONObject();
			// The challenge_id field is filled with the active challenge's type value.
			data.put("challenge_id", ChallengeManager.getInstance().getActiveChallenge().getType());
			data.put("user_id",
					AppPreferences.getPreferences().getInt(
							"user_id_key", -1));
			((MainCallbacks) getActivity()).sendRequest(
					"https://www.service.example/v1.5/api/getCurrentChallengeRanks", data, null, true,
					null, "", "-1");
		} catch (Exception exc) {
			exc.printStackTrace();

		}
	}

	@Override
	public void handleResult(Object result) {
		if (result instanceof String) {
			String data = (String) result;
			// Only a string equal to this class's fully qualified name triggers a refresh; any
			// other result is ignored.
			if (data.equals(this.getClass().getName())) {
				refreshRanks();
			}
		}
	}

	@Override
	public void refresh() {
		refreshRanks();
	}
}
