/*
 * Lists MyChallengesFragment.challenges with each challenge's name and formatted start date. A
 * section header is added above the first row of each group, using the fragment's adminCount as
 * the boundary. Each row's view button carries its position as id and the fragment as click
 * listener, which resolves the id back to the challenge.
 */
package com.elvivik.paleochallenge.fragments;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;

import com.elvivik.paleochallenge.R;
import com.elvivik.paleochallenge.customViews.PCButtonView;
import com.elvivik.paleochallenge.customViews.PCTextView;
import com.elvivik.paleochallenge.model.Challenge;
import com.elvivik.paleochallenge.utils.ImageUtils;

class MyChallengesAdapter extends BaseAdapter {
    final MyChallengesFragment fragment;

    MyChallengesAdapter(MyChallengesFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public int getCount() {
        return fragment.challenges.size();
    }

    @Override
    public Object getItem(int position) {
        return fragment.challenges.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Always 0; clicks resolve rows by position.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // New rows build a MyChallengeViewHolder from their views and keep it in the tag for
        // recycling.
        if (convertView == null) {
            convertView = fragment.getActivity().getLayoutInflater().inflate(R.layout.pc_my_challenges_cell_layout, null);

            PCTextView nameView = (PCTextView) convertView.findViewById(R.id.pcChallengeNameTV);
            PCTextView startDateView = (PCTextView) convertView.findViewById(R.id.pcChallengeStartDateTV);
            PCButtonView viewButton = (PCButtonView) convertView.findViewById(R.id.pcViewChallengeBtn);
            RelativeLayout titleLayout = (RelativeLayout) convertView.findViewById(R.id.titleRL);
            PCTextView titleTextView = (PCTextView) convertView.findViewById(R.id.titleRLTV);

            MyChallengeViewHolder holder = new MyChallengeViewHolder(this, nameView, startDateView, viewButton, titleLayout, titleTextView);
            convertView.setTag(holder);
        }
        Challenge challenge = (Challenge) fragment.challenges.get(position);
        String startDateString = ImageUtils.formatDate(challenge.getStartDate());

        MyChallengeViewHolder holder = (MyChallengeViewHolder) convertView.getTag();
        holder.nameView.setText(challenge.getName());
        holder.startDateView.setText(startDateString);

        // With adminCount 2, row 0 gets the R.string.participating header and row 2 the
        // R.string.admin header. With adminCount 0, only row 0 gets a header, the admin one,
        // through the second branch. All other rows hide the header, which recycled rows need.
        if (position == 0 && fragment.adminCount != 0) {
            holder.titleLayout.setVisibility(View.VISIBLE);
            holder.titleTextView.setText(R.string.participating);
        } else if (position == fragment.adminCount) {
            holder.titleLayout.setVisibility(View.VISIBLE);
            holder.titleTextView.setText(R.string.admin);
        } else {
            holder.titleLayout.setVisibility(View.GONE);
        }

        holder.viewButton.setId(position);
        holder.viewButton.setOnClickListener(fragment);
        return convertView;
    }
}
