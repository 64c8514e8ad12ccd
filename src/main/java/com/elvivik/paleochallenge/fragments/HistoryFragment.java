/*
 * Shows the user's challenge history as a list, or an empty-state text when there is none.
 * Creating the view sends a history request through the activity. The answer arrives later in
 * handleResult, which reloads historyItems from ChallengeManager's user data and switches between
 * the list and the empty view. The adapter and the click listener read historyItems directly from
 * this fragment, so it must be set before the adapter is first asked for rows.
 */
package com.elvivik.paleochallenge.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.elvivik.paleochallenge.R;
import com.elvivik.paleochallenge.base.CompatFragment;
import com.elvivik.paleochallenge.callbacks.MainCallbacks;
import com.elvivik.paleochallenge.customViews.PCTextView;
import com.elvivik.paleochallenge.utils.AppPreferences;
import com.elvivik.paleochallenge.utils.ChallengeManager;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class HistoryFragment extends CompatFragment
{
    /**
     * Shared with the adapter and the click listener; replaced with a new list on each refresh.
     */
    ArrayList historyItems;
    private ListView listView;
    private PCTextView emptyView;

    private HistoryAdapter adapter;

    private void requestHistory()
    {
        try
        {
            JSONObject params = new JSONObject();
            // With no stored user id, the request carries -1.
            params.put("user_id", AppPreferences.getInstance().getInt("user_id_key", -1));
            ((MainCallbacks) getActivity()).sendRequest("https://www.service.example/v1.5/api/getHistory", params, null, true, null, "", "-1");
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

    private void refreshHistory()
    {
        historyItems = ChallengeManager.getInstance().getUserData().getActive();
        // The adapter is created on the first refresh and reused after that.
        if (adapter == null)
        {
            adapter = new HistoryAdapter(this);
            setListAdapter(adapter);
        }

        if(historyItems.isEmpty())
        {
            listView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        }
        else
        {
            emptyView.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
            // Only the non-empty branch notifies the adapter; an empty list just hides the list
            // view.
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState)
    {

        final View view = inflater.inflate(R.layout.pc_history_frag_layout, null);

        listView = (ListView) view.findViewById(android.R.id.list);

        emptyView = (PCTextView) view.findViewById(R.id.noHistoryTV);

        // listView and emptyView are assigned first, so refreshHistory can use them when the
        // result comes back.
        requestHistory();

        return view;
    }

    @Override
    public void handleResult(final Object resultObj)
    {
        if(resultObj instanceof String)
        {
            final String resultString = (String) resultObj;
            // Only a String result that is the same object as this class's name causes a refresh;
            // other results are ignored.
            if(resultString==this.getClass().getName())
            {
                refreshHistory();
            }
        }
    }
}
