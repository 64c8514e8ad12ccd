/*
 * Builds a day-by-day message list for the active challenge. onAttach asks the host activity to
 * fetch comment counts. When handleResult receives this class's name, loadMessages rebuilds four
 * parallel lists (labels, dates, day offsets, comment summaries) from the active challenge's
 * creator profile and hands them to MessagesAdapter. loadMessages also runs in onActivityCreated,
 * so the list first shows whatever the challenge already holds.
 */
package com.elvivik.paleochallenge.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elvivik.paleochallenge.R;
import com.elvivik.paleochallenge.base.CompatFragment;
import com.elvivik.paleochallenge.callbacks.MainCallbacks;
import com.elvivik.paleochallenge.customViews.PCTextView;
import com.elvivik.paleochallenge.model.UserProfile;
import com.elvivik.paleochallenge.utils.AnalyticsNames;
import com.elvivik.paleochallenge.utils.AppPreferences;
import com.elvivik.paleochallenge.utils.ChallengeManager;
import com.elvivik.paleochallenge.utils.InAppBillingManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class MessagesFragment extends CompatFragment {
    /**
     * Parallel lists read by MessagesAdapter and MessageClickListener; the same position in each
     * describes one row.
     */
    ArrayList labelList;
    ArrayList dateList;
    ArrayList dayOffsets;
    ArrayList summaries;
    private PCTextView titleView;
    private MessagesAdapter adapter;
    private int dayCount;
    private Calendar calendar;
    private String[] labelArray;

    /**
     * Creates the view
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent,
                             Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.pc_message_list_frag_layout,
                null);

        titleView = (PCTextView) view.findViewById(R.id.titleBarTV);
        titleView.setText(R.string.paleo_on);

        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        JSONObject data = new JSONObject();
        try {
            // Requires an active challenge; a JSONException only prints a trace, and then no
            // request is sent.
            data.put("challenge_id", ChallengeManager.getInstance().getActiveChallenge().getType());
            data.put("user_id", AppPreferences.getInstance().getString("user_id_key", ""));
            ((MainCallbacks) activity).sendRequest("https://www.service.example/v1.5/api/getMessagesCommentCount", data, new ArrayList(), true, null, "", "-1");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        super.onAttach(activity);
    }

    @Override
    public void handleResult(Object object) {
        if (object != null && object instanceof String && ((String) object).equals(MessagesFragment.class.getName())) {
            loadMessages();
        }
    }

    public void loadMessages() {
        // The creator profile's level sets how many rows are built, and its comments supply one
        // summary per row.
        UserProfile profile = ChallengeManager.getInstance().getActiveChallenge().getCreator();
        dayCount = profile.getLevel();
        summaries = profile.getComments();
        labelArray = getResources().getStringArray(R.array.messages_arr);
        calendar = Calendar.getInstance();
        long startDateLong = ChallengeManager.getInstance().getActiveChallenge().getStartDate();
        // The start date is stored in seconds, so it is scaled to milliseconds.
        calendar.setTime(new Date(startDateLong * 1000L));

        labelList = new ArrayList();
        dateList = new ArrayList();
        int i;

        // Row count: a negative level gives 6 plus the level (-2 gives 4 rows, -6 or less gives
        // none). Otherwise the level is capped at 31 and 5 is added (3 gives 8 rows, 40 gives 36).
        // messages_arr and the comments list must hold at least that many entries.
        if (dayCount < 0) {
            i = 6 - dayCount * -1;
        } else {
            if (dayCount > 31) {
                dayCount = 31;
            }
            i = dayCount + 5;
        }
        dayOffsets = new ArrayList();
        ArrayList newList = new ArrayList();
        for (int j = 0; j < i; j++) {
            labelList.add(labelArray[j]);
            SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy");
            // Row j is dated j - 5 days from the start, so the first five rows fall before the
            // start date.
            int dayOffset = j - 5;
            long time = calendar.getTimeInMillis();
            Calendar cloneCal = Calendar.getInstance();
            cloneCal.setTimeInMillis(time);
            cloneCal.add(Calendar.DATE, dayOffset);
            dayOffsets.add(dayOffset);
            dateList.add(formatter.format(cloneCal.getTime()));
            newList.add(summaries.get(j));
        }
        summaries = newList;
        Collections.reverse(labelList);
        Collections.reverse(dateList);
        Collections.reverse(dayOffsets);
        // All four lists are reversed together so their positions still line up and the latest day
        // comes first.
        Collections.reverse(summaries);
        // The adapter is created once; later reloads only notify it.
        if (adapter == null) {
            adapter = new MessagesAdapter(this);
            setListAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onActivityCreated(Bundle state) {
        super.onActivityCreated(state);
        loadMessages();
        InAppBillingManager iabm = InAppBillingManager.getInstance();
        try {
            iabm.getAnalyticsProperties().put(AnalyticsNames.messageBoard, AnalyticsNames.yes);
            iabm.getMixpanel().registerSuperProperties(iabm.getAnalyticsProperties());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
