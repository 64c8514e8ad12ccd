/*
 * Feeds a list view from the hosting fragment's historyItems, showing each challenge's name and
 * formatted start date in a recycled row. Each row keeps its holder as the view tag. Each row's id
 * is set to its position, so the click listener attached here can find the challenge in the same
 * list.
 */
package com.elvivik.paleochallenge.fragments;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.elvivik.paleochallenge.R;
import com.elvivik.paleochallenge.customViews.PCTextView;
import com.elvivik.paleochallenge.model.Challenge;
import com.elvivik.paleochallenge.utils.ImageUtils;

class HistoryAdapter extends BaseAdapter
{
    final HistoryFragment fragment;
    private LayoutInflater inflater = null;

    public HistoryAdapter(final HistoryFragment mainFrag)
    {
        super();
        fragment = mainFrag;
        // The inflater comes from the fragment's activity, so the fragment must already be
        // attached when the adapter is built.
        inflater = (LayoutInflater)fragment.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount()
    {
        // Reads the fragment's list on every call, so a new list assigned to historyItems shows up
        // on the next notifyDataSetChanged.
        return fragment.historyItems.size();
    }

    @Override
    public Object getItem(final int position)
    {
        return fragment.historyItems.get(position);
    }

    @Override
    public long getItemId(final int position)
    {
        // Every row reports id 0; rows are told apart by position, not by id.
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent)
    {
        if (convertView == null)
        {
            convertView = inflater.inflate(R.layout.pc_history_list_item_layout, null);

            // A holder is created only for a newly inflated row; a recycled row reuses the holder
            // already in its tag.
            final HistoryItemHolder newHolder = new HistoryItemHolder(this);

            newHolder.challengeTypeView = (PCTextView)convertView.findViewById(R.id.challengeTypeLableTV);
            newHolder.startDateView = (PCTextView)convertView.findViewById(R.id.challengeStartDateTV);

            convertView.setTag(newHolder);
        }

        // The cast assumes every entry in historyItems is a Challenge.
        final Challenge currChallenge = (Challenge) fragment.historyItems.get(position);
        final String formatedDateStr = ImageUtils.formatDate(currChallenge.getStartDate());

        final HistoryItemHolder holder = (HistoryItemHolder)convertView.getTag();
        holder.challengeTypeView.setText(currChallenge.getName());
        holder.startDateView.setText(formatedDateStr);
        // The click listener reads the list position back from the view id
        convertView.setId(position);
        // A new listener is attached on each bind; it reads the position from the view id set just
        // above.
        convertView.setOnClickListener(new HistoryItemClickListener(this));

        return convertView;
    }
}
