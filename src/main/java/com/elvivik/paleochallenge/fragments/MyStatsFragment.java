/*
 * Shows participant stats for the active challenge in a list. onCreateView asks the host activity
 * to fetch current stats. When handleResult receives this class's name, or refresh is called,
 * refreshStats reads the participants from ChallengeManager into stats and binds them through
 * StatsListAdapter. The Slot given at creation is kept for MyStatsItemClickListener, which passes
 * its position on when a row is tapped.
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
import android.widget.ListView;

import com.elvivik.paleochallenge.R;
import com.elvivik.paleochallenge.base.BaseFragment;
import com.elvivik.paleochallenge.callbacks.MainCallbacks;
import com.elvivik.paleochallenge.customViews.PCTextView;
import com.elvivik.paleochallenge.model.Slot;
import com.elvivik.paleochallenge.utils.ChallengeManager;
import com.elvivik.paleochallenge.utils.AppPreferences;
import com.elvivik.paleochallenge.utils.ImageUtils;

import java.util.ArrayList;

import org.json.JSONObject;

public class MyStatsFragment extends BaseFragment {

    /**
     * Set through newInstance or setChallenge; read by MyStatsItemClickListener for the
     * "startFromKey" value.
     */
    Slot challenge;
    /**
     * Reassigned on every refresh from the active challenge's participants.
     */
    ArrayList stats = new ArrayList();
    private PCTextView titleView;
    private Typeface typeface;
    private int titleSize;
    private StatsListAdapter adapter;
    private ListView listView;

    /**
     * Creates a fragment for the given challenge model
     *
     * @param challenge Set of all info about the challenge to be displayed
     * @return MyStatsFragment object
     */
    static MyStatsFragment newInstance(Slot challenge) {
        final MyStatsFragment fragment = new MyStatsFragment();
        fragment.setChallenge(challenge);
        return fragment;
    }

    /**
     * Loads & updates stats
     */
    private void refreshStats() {
        stats = ChallengeManager.getInstance().getActiveChallenge().getParticipants();

        // Requires an active challenge. The first call creates and attaches the adapter; later
        // calls notify it only when participants exist, so an empty result leaves the list as last
        // shown.
        if (adapter == null) {
            // Set ListView adapter
            adapter = new StatsListAdapter(this);
            listView.setAdapter(adapter);
        } else if (!stats.isEmpty()) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Requests the current challenge stats
     */
    private void loadStats() {
        try {
            JSONObject groupStatsParams = new JSONObject();
            // The challenge id comes from the active challenge's getType, and the user id from
            // preferences, -1 if none is stored; any exception only prints a trace.
            groupStatsParams.put("challenge_id", ChallengeManager.getInstance().getActiveChallenge().getType());
            groupStatsParams.put("user_id", AppPreferences.getInstance().getInt("user_id_key", -1));
            ((MainCallbacks) getActivity()).sendRequest("https://www.service.example/v1.5/api/getCurrentChallengeStats", groupStatsParams, null, true, null, "", "-1");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public Fragment createFragment(Context context, Slot challenge) {
        return MyStatsFragment.newInstance(challenge);
    }

    /**
     * Initializes the fragment view
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.pc_my_stats_frag_layout,
                null);

        typeface = Typeface.createFromAsset(getActivity().getAssets(),
                "fonts/" + "HelveticaNeueLTStd_BdCn" + ".ttf");
        titleSize = ImageUtils.dpToPx(getActivity(), 80);
        titleView = (PCTextView) view.findViewById(R.id.titleBarTV);
        titleView.setText(R.string.title_bar_my_stats);
        titleView.setGravity(Gravity.CENTER);
        titleView.setTypeface(typeface);

        listView = (ListView) view.findViewById(android.R.id.list);
        // On a recreated view this reattaches the existing adapter; on first creation the adapter
        // is still null until refreshStats runs.
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new MyStatsItemClickListener(this));

        loadStats();

        return view;
    }

    /**
     * Applies data to views
     */
    @Override
    public void handleResult(Object object) {
        // Update content after loading finishes
        if (object instanceof String && ((String) object).equals(getClass().getName())) {
            refreshStats();
        }
    }

    /**
     * Forces a refresh on the list view
     */
    @Override
    public void refresh() {
        refreshStats();
    }

    /**
     * Sets the set of all info about the challenge to be displayed
     * @param challenge Set of all info about the challenge to be displayed
     */
    public void setChallenge(final Slot challenge) {
        this.challenge = challenge;
    }
}
