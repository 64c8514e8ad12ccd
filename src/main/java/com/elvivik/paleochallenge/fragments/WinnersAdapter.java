/*
 * Adapts WinnersBoardFragment's winners list to list rows. It reads the fragment's list and avatar
 * size directly on every call, so it reflects whatever list refreshList last assigned. Each row is
 * bound through a WinnerViewHolder kept in the row view's tag.
 */
package com.elvivik.paleochallenge.fragments;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;

import com.elvivik.paleochallenge.R;
import com.elvivik.paleochallenge.customViews.PCProfileImageView;
import com.elvivik.paleochallenge.customViews.PCTextView;
import com.elvivik.paleochallenge.model.Milestone;

class WinnersAdapter extends BaseAdapter
{
    final WinnersBoardFragment owner;
    private LayoutInflater inflater = null;

    public WinnersAdapter(WinnersBoardFragment f)
    {
        owner = f;
        inflater = (LayoutInflater) f.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount()
    {
        // Reads the fragment's current list reference, so after refreshList swaps the list,
        // notifyDataSetChanged is enough to show the new entries.
        return owner.winners.size();
    }

    @Override
    public Object getItem(int position)
    {
        return owner.winners.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        // Every item gets id 0.
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        WinnerViewHolder holder;
        // New rows are inflated and their holder stored as the tag; recycled rows reuse the holder
        // from the tag.
        if (convertView == null)
        {
            convertView = inflater.inflate(R.layout.pc_winner_baord_frag_listitem_layout, null);
            holder = new WinnerViewHolder(this);

            holder.rankView = (PCTextView)convertView.findViewById(R.id.winnerBoardListItemRankingTitleTV);
            holder.avatarView = (PCProfileImageView)convertView.findViewById(R.id.winnerBoardListItemProfileIV);
            holder.nameView = (PCTextView)convertView.findViewById(R.id.winnerBoardListItemFullNameTV);
            holder.pointsView = (PCTextView)convertView.findViewById(R.id.winnerBoardListItemPointsTV);

            convertView.setTag(holder);
        }
        else
        {
            holder = (WinnerViewHolder)convertView.getTag();
        }

        // Avatar size is applied on every bind, including recycled rows, from the fragment's pixel
        // size.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)holder.avatarView.getLayoutParams();
        params.width = owner.avatarSize;
        params.height = owner.avatarSize;
        holder.avatarView.setLayoutParams(params);
        holder.avatarView.setSize(owner.avatarSize);
        // Clears the avatar before loading so a recycled row does not keep showing the previous
        // winner's picture while the new one loads.
        holder.avatarView.setImage(null);

        Milestone winner = (Milestone) owner.winners.get(position);
        String rank = winner.getSubtitle();
        // The two known award keys are swapped for localized strings; any other subtitle is shown
        // as it stands, upper-cased.
        if (rank.equals("most_consistant"))
        {
            rank = owner.getString(R.string.most_consistent);
        }
        else if(rank.equals("most_improved"))
        {
            rank = owner.getString(R.string.most_improved);
        }
        holder.rankView.setText(rank.toUpperCase());
        // The row's name text is the label and the image URL field, on two lines.
        holder.nameView.setText(winner.getLabel() + "\n" + winner.getImageUrl());
        holder.setPoints(winner.getCount());
        // The title field is used as the picture id, where "-1" means no picture.
        holder.loadPicture(winner.getTitle());

        return convertView;
    }
}
