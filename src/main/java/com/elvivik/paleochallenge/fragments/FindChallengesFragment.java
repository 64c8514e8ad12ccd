/*
 * Shows a searchable list of challenges. View creation, each text change and the search key all
 * send the query text through the activity's MainCallbacks.sendRequest, and the reply arrives
 * later in handleResult. Replies keyed by this class's name replace the challenges list and
 * publish it through ChallengeManager, so a recreated fragment starts from it in
 * onActivityCreated. They also refresh the adapter and the total count label. Touching any direct
 * child of the root other than the search field hides the keyboard.
 */
package com.elvivik.paleochallenge.fragments;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.elvivik.paleochallenge.R;
import com.elvivik.paleochallenge.base.CompatFragment;
import com.elvivik.paleochallenge.callbacks.MainCallbacks;
import com.elvivik.paleochallenge.customViews.PCEditText;
import com.elvivik.paleochallenge.customViews.PCTextView;
import com.elvivik.paleochallenge.model.ObjectEntry;
import com.elvivik.paleochallenge.utils.AppPreferences;
import com.elvivik.paleochallenge.utils.ChallengeManager;
import com.elvivik.paleochallenge.utils.ImageUtils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class FindChallengesFragment extends CompatFragment implements
		TextWatcher, View.OnTouchListener, TextView.OnEditorActionListener {
	/**
	 * Raw list of Challenge objects that ChallengeListAdapter reads by position; it is replaced,
	 * not changed in place, when results arrive.
	 */
	ArrayList challenges;
	private ChallengeListAdapter challengeAdapter;
	private PCTextView challengeCountTV;
	private PCEditText searchField;

	private void refreshChallengeCount() {
		// The label shows a stored preference string, "0" when none is saved, rather than the size
		// of the list.
		challengeCountTV.setText(AppPreferences.getInstance().getString(
				"total_challenges_key", "0"));
		// onCreateView runs before onActivityCreated creates the adapter, so the first call here
		// finds it null and only sets the label.
		if (challengeAdapter != null)
			challengeAdapter.notifyDataSetChanged();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(
				R.layout.pc_find_challenges_frag_layout, null);
		challengeCountTV = (PCTextView) view
				.findViewById(R.id.findChallengeChallengeCountTV);
		searchField = ((PCEditText) view
				.findViewById(R.id.findChallengeChallengeName));
		searchField.setOnEditorActionListener(this);
		searchField.addTextChangedListener(this);
		// Queries with the field's current text so results load before the user types.
		searchChallenges(searchField.getText().toString());
		refreshChallengeCount();
		ViewGroup v = (ViewGroup) view;
		for (int i = 0; i < v.getChildCount(); i++) {
			// Only direct children of the root get the touch listener; views nested inside them
			// are not registered.
			v.getChildAt(i).setOnTouchListener(this);
		}

		ChallengeManager.getInstance().setRefreshing(false);
		return view;
	}

	@Override
	public void handleResult(Object obj) {
		if (obj instanceof ObjectEntry) {
			ObjectEntry entry = (ObjectEntry) obj;
			// Other responses delivered to this fragment are ignored; only entries keyed by this
			// class's name carry search results.
			if (entry.getKey().equals(getClass().getName())) {
				challenges = (ArrayList) entry.getValue();
				// A null value becomes an empty list so the adapter and shared state get an empty
				// list rather than null.
				if (challenges == null)
					challenges = new ArrayList();
				ChallengeManager.setSharedChallenges(challenges);
				refreshChallengeCount();
			}
		}

	}

	public void searchChallenges(String query) {
		JSONObject body = new JSONObject();
		try {
			body.put("name_of_challenge", query);
			((MainCallbacks) getActivity()).sendRequest(
					"https://www.service.example/v1.5/api/searchChallenges",
					body, null, true, null, "", "-1");
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/*
	 * ************************************************************ Text Watcher
	 * implementation ************************************************************
	 */
	@Override
	public void afterTextChanged(Editable s) {

	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Every change in the field sends a new request carrying the full current text.
		searchChallenges(s.toString());
	}

	// Support library lifecycle callback receiving the saved state
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Starts from the last shared list so rows show before a fresh response arrives.
		challenges = ChallengeManager.getSharedChallenges();
		challengeAdapter = new ChallengeListAdapter(this);
		setListAdapter(challengeAdapter);
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		if (actionId == EditorInfo.IME_ACTION_SEARCH) {
			searchChallenges(searchField.getEditableText().toString());
			InputMethodManager imm = (InputMethodManager) getActivity()
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(searchField.getWindowToken(), 0);
		}
		// Returning false lets the default editor action handling continue after the search.
		return false;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (v.getId() != R.id.findChallengeChallengeName)
			ImageUtils.hideKeyboard(getActivity(), v);
		// Returning false leaves the touch to the view's own handling.
		return false;
	}
}
