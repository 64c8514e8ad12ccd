/*
 * Adapts the fragment's teams list to team rows, reading the field on each call, so a list
 * replaced in handleResult shows after notifyDataSetChanged. Rows are recycled through a
 * TeamViewHolder kept in the row tag. A cross icon appears on rows the stored user belongs to,
 * judged by hasMember in team format and by getScore otherwise.
 */
package com.elvivik.paleochallenge.fragments;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.elvivik.paleochallenge.R;
import com.elvivik.paleochallenge.customViews.PCTextView;
import com.elvivik.paleochallenge.model.Team;
import com.elvivik.paleochallenge.utils.AppPreferences;

class TeamListAdapter extends BaseAdapter {

    final ChallengeJoinFragment fragment;

    LayoutInflater inflater = null;

    public TeamListAdapter(ChallengeJoinFragment parent) {
        fragment = parent;
        // Needs the fragment attached to its activity for the inflater; the fragment creates this
        // adapter in onCreateView.
        inflater = (LayoutInflater) fragment.getActivity()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return fragment.teams.size();
    }

    @Override
    public Object getItem(int position) {
        return fragment.teams.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are team ids.
        return ((Team) fragment.teams.get(position)).getId();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        TeamViewHolder holder;
        View row = convertView;
        // -1 when no user id is stored.
        int userId = AppPreferences.getInstance().getInt("user_id_key", -1);
        Team team = (Team) fragment.teams.get(position);

        if (row == null) {
            row = inflater.inflate(R.layout.pc_join_challenge_teams_list_item_layout, null);

            holder = new TeamViewHolder(this);
            holder.nameText = (PCTextView) row.findViewById(R.id.challengeTeamNameTV);
            holder.crossIcon = (ImageView) row.findViewById(R.id.challengeTeamCrossIV);
            holder.arrowIcon = (ImageView) row.findViewById(R.id.challengeTeamRightArrowIV);
            holder.containerLayout = (RelativeLayout) row.findViewById(R.id.challengeTeamContainerRL);
            // The listener is attached only when a row is inflated; recycled rows keep it.
            holder.crossIcon.setOnClickListener(fragment.removeMemberListener);
            row.setTag(holder);
        }else{
            holder = (TeamViewHolder) row.getTag();
        }

        if(fragment.challengeFormat == 1){
            holder.nameText.setText(((Team) fragment.teams.get(position)).getName());
            if(((Team) fragment.teams.get(position)).hasMember(userId)){
                holder.crossIcon.setVisibility(View.VISIBLE);
            }else{
                holder.crossIcon.setVisibility(View.GONE);
            }
        }else{
            // Other formats hide the arrow and show the team's description instead of its name.
            holder.arrowIcon.setVisibility(View.GONE);
            holder.nameText.setText(((Team) fragment.teams.get(position)).getDescription());
            if(userId == team.getScore()){
                holder.crossIcon.setVisibility(View.VISIBLE);
            }else{
                holder.crossIcon.setVisibility(View.GONE);
            }
        }

        return row;
    }

}
