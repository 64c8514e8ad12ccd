/*
 * Shows the user's challenges in two groups. onCreateView asks the host activity to search
 * challenges for the stored user id. When handleResult receives this class's name, updateList
 * rebuilds the list from ChallengeManager's user data; it also does this once in
 * onActivityCreated. Tapping a row's view button makes that challenge active and opens page 9 with
 * the landing tab's arguments.
 */
package com.elvivik.paleochallenge.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elvivik.paleochallenge.R;
import com.elvivik.paleochallenge.base.CompatFragment;
import com.elvivik.paleochallenge.callbacks.MainCallbacks;
import com.elvivik.paleochallenge.customViews.PCTextView;
import com.elvivik.paleochallenge.model.Challenge;
import com.elvivik.paleochallenge.navigation.TabController;
import com.elvivik.paleochallenge.utils.AppPreferences;
import com.elvivik.paleochallenge.utils.ChallengeManager;
import com.elvivik.paleochallenge.utils.TabInfo;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONObject;

public class MyChallengesFragment extends CompatFragment implements View.OnClickListener {
    /**
     * Combined list read by MyChallengesAdapter: the isHidden group first, then the isAdmin group.
     */
    ArrayList challenges;
    /**
     * Size of the first group; the adapter uses it as the index where the second group starts.
     */
    int adminCount;
    private PCTextView emptyView;
    private int participatingCount;
    private MyChallengesAdapter adapter;

    /**
     * Request challenges
     */
    private void loadChallenges() {
        try {
            // Any exception while building or sending the request only prints a stack trace.
            JSONObject challengeParams = new JSONObject();
            challengeParams.put("user_id", AppPreferences.getInstance().getInt("user_id_key", -1));
            ((MainCallbacks) getActivity()).sendRequest("https://www.service.example/v1.5/api/searchChallenges", challengeParams, null, true, new Boolean(true), "", "-1");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Updates the list
     */
    private void updateList() {
        challenges = new ArrayList();
        ArrayList availableChallenges = ChallengeManager.getInstance().getUserData().getChallenges();
        ArrayList participatingChallenges = new ArrayList();
        ArrayList adminChallenges = new ArrayList();

        if (availableChallenges.size() > 0) {
            Iterator it = availableChallenges.iterator();

            while (it.hasNext()) {
                Challenge obj = (Challenge) it.next();
                // The two checks are independent, so a challenge that is both isAdmin and isHidden
                // appears in both groups, and one that is neither is left out.
                if (obj.isAdmin()) {
                    participatingChallenges.add(obj);
                }

                if (obj.isHidden()) {
                    adminChallenges.add(obj);
                }
            }

            participatingCount = participatingChallenges.size();
            adminCount = adminChallenges.size();
            challenges = new ArrayList(adminChallenges);
            challenges.addAll(participatingChallenges);
            // The adapter is created once and notified on every rebuild.
            if (adapter == null) {
                adapter = new MyChallengesAdapter(this);
                setListAdapter(adapter);
            }
            adapter.notifyDataSetChanged();
            getListView().setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        } else {
            getListView().setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Initializes the view
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.pc_my_challenges_frag_layout, null);

        emptyView = (PCTextView) view.findViewById(R.id.noChallengeTV);
        loadChallenges();
        return view;
    }

    /**
     * Applies data to views
     */
    @Override
    public void handleResult(Object object) {
        if (object instanceof String && ((String) object).equals(MyChallengesFragment.class.getName())) {
            updateList();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Shows any challenges already in user data before the search request completes.
        updateList();
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Triggers actions based on UI event
     */
    @Override
    public void onClick(View view) {
        // The button id is the row position set by MyChallengesAdapter.
        Challenge challenge = (Challenge) challenges.get(view.getId());
        ChallengeManager.getInstance().setActiveChallengeId(challenge.getType());

        // The landing tab's own argument Bundle is changed in place before being passed on, so
        // startFromKey -1 stays in it afterwards.
        Bundle args = ((TabInfo)((MainCallbacks) getActivity()).getNavigator().getTabs().get(TabController.landingPageTag)).arguments;
        args.putInt("startFromKey", -1);

        ((MainCallbacks) getActivity()).openPage(9, args);
    }
}
