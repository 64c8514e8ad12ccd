/*
 * Shows the winners board of the active challenge. onCreateView asks the server for the board,
 * sets up the title, avatar size and list, and fills the list from the rankings the active
 * challenge already holds. handleResult refreshes the list when a class-name string arrives. It
 * also redraws the rows when a map of loaded pictures includes a listed winner's picture.
 * WinnersAdapter and WinnerViewHolder read winners and avatarSize directly.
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
import com.elvivik.paleochallenge.model.Milestone;
import com.elvivik.paleochallenge.model.Slot;
import com.elvivik.paleochallenge.utils.AppPreferences;
import com.elvivik.paleochallenge.utils.ChallengeManager;
import com.elvivik.paleochallenge.utils.ImageUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class WinnersBoardFragment extends BaseFragment
{
    /**
     * Row avatar size in pixels, 45 dp converted for the screen density; the adapter applies it to
     * every row.
     */
    int avatarSize;
    private WinnersAdapter adapter;
    private PCTextView noDataView;
    private ListView listView;
    private PCTextView titleView;
    private Typeface typeface;

    /**
     * A raw list of Milestone entries, replaced wholesale by refreshList.
     */
    ArrayList winners = new ArrayList();

    /**
     * The slot argument is not used; every call returns a plain new fragment.
     */
    static WinnersBoardFragment newInstance(Slot slot)
    {
        return new WinnersBoardFragment();
    }

    /**
     * Sends the active challenge's getType() value as challenge_id and the stored user id as
     * user_id, with -1 when none is stored. An exception while building or sending is only
     * printed.
     */
    private void loadWinners()
    {
        try
        {
            JSONObject params = new JSONObject();
            params.put("challenge_id", ChallengeManager.getInstance().getActiveChallenge().getType());
            params.put("user_id", AppPreferences.getInstance().getInt("user_id_key", -1));
            ((MainCallbacks)getActivity()).sendRequest("https://www.service.example/v1.5/api/getChallengeWinnersBoard", params, null, true, null, "", "-1");
        } catch (Exception e)
        {
            e.printStackTrace();
        }

    }

    private void refreshList()
    {
        // The list is taken from the active challenge by reference, and the adapter is created
        // only once. Later refreshes just notify it, since it reads this field on each call.
        winners = ChallengeManager.getInstance().getActiveChallenge().getRankings();
        if (adapter == null)
        {
            adapter = new WinnersAdapter(this);
            listView.setAdapter(adapter);
        }
        else
        {
            adapter.notifyDataSetChanged();
        }
        // An empty ranking hides the list and shows the no-data text instead.
        if(winners.size() > 0)
        {
            listView.setVisibility(View.VISIBLE);
            noDataView.setVisibility(View.GONE);
        }
        else
        {
            listView.setVisibility(View.GONE);
            noDataView.setVisibility(View.VISIBLE);
        }
    }


    @Override
    public Fragment createFragment(Context context, Slot slot)
    {
        return WinnersBoardFragment.newInstance(slot);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        loadWinners();
        View root = inflater.inflate(R.layout.pc_winner_baord_frag_layout, null);

        typeface = Typeface.createFromAsset (getActivity().getAssets(),
                "fonts/" + "HelveticaNeueLTStd_BdCn" + ".ttf");
        noDataView = (PCTextView) root.findViewById(R.id.noDataTV);
        titleView = (PCTextView)root.findViewById(R.id.titleBarTV);
        titleView.setText(R.string.winners_board);
        titleView.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
        titleView.setTypeface(typeface);

        // 45 dp becomes, for example, 90 pixels on a screen with a density of 2.
        avatarSize = ImageUtils.dpToPx(getActivity(),45);

        listView = (ListView) root.findViewById(android.R.id.list);
        refreshList();
        return root;
    }

    @Override
    public void handleResult(Object data)
    {
        // A string equal to this class's name is treated as a signal that the rankings changed.
        if(data instanceof String && ((String) data).equals(this.getClass().getName()))
        {
            refreshList();
        }else if(data instanceof HashMap)
        {
            // The map is treated as loaded pictures keyed by picture id, matching the winners'
            // titles.
            HashMap images = (HashMap)data;
            if(winners != null && winners.size() > 0)
            {
                // refresh once as soon as a loaded picture belongs to a listed winner
                for(Object object : winners)
                {
                    String key = ((Milestone)object).getTitle();
                    // One notify redraws every row, so the loop stops at the first winner whose
                    // picture has arrived; winners without a picture ("-1") are skipped.
                    if (!key.equals("-1") && images.containsKey(key))
                    {
                        adapter.notifyDataSetChanged();
                        break;
                    }
                }
            }
        }
    }

    @Override
    public void refresh()
    {
        // A refresh re-reads the rankings from the active challenge without sending a new request.
        refreshList();
    }
}
