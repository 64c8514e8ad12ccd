/*
 * Feeds MessagesFragment's parallel lists into a ListView, one row per position. labelList gives
 * the title, dateList the date, and summaries the MessageCount behind the comment text and unread
 * badge. Each row's view button gets its position as id plus the shared MessageClickListener,
 * which reads that id back. dateList and summaries must be at least as long as labelList, because
 * getCount uses only labelList.
 */
package com.elvivik.paleochallenge.fragments;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;

import com.elvivik.paleochallenge.R;
import com.elvivik.paleochallenge.customViews.PCBadgeView;
import com.elvivik.paleochallenge.customViews.PCButtonView;
import com.elvivik.paleochallenge.customViews.PCTextView;
import com.elvivik.paleochallenge.model.MessageCount;
import com.elvivik.paleochallenge.utils.ImageUtils;

public class MessagesAdapter extends BaseAdapter {
    final MessagesFragment fragment;
    public View.OnClickListener clickListener = new MessageClickListener(this);

    public MessagesAdapter(MessagesFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Sizes the badge to its text. The text is measured at 14dp, 30% is added and the result is
     * floored at 20dp, then used as both width and height. The right margin centres the badge in a
     * 50dp column. At density 2, a 20px-wide count gives 26px, raised to 40px, with a margin of 50
     * - 20 = 30px.
     */
    public void bindBadge(String count, PCBadgeView badgeView) {
        Paint paint;
        Rect bounds;
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(Color.WHITE);
        paint.setTextAlign(Paint.Align.CENTER);

        paint.setTextSize(ImageUtils.dpToPx(fragment.getActivity(), 14));

        bounds = new Rect();
        paint.getTextBounds(count, 0, count.length(), bounds);
        int width = bounds.right - bounds.left;
        float radius = width + (float) (width * 0.30);
        int minSize = ImageUtils.dpToPx(fragment.getActivity(), 20);
        int commentsMargin = ImageUtils.dpToPx(fragment.getActivity(), 50);

        radius = radius < minSize ? minSize : radius;

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) badgeView.getLayoutParams();
        params.width = (int) radius;
        params.height = (int) radius;
        params.rightMargin = (int) (commentsMargin / 2 - radius / 2);

        badgeView.setLayoutParams(params);

        badgeView.setTextW((int) radius);
        badgeView.setValStrNoValidation(count);
    }

    @Override
    public int getCount() {
        return fragment.labelList.size();
    }

    @Override
    public Object getItem(int position) {
        return fragment.labelList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Always 0; rows are identified by position only.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Views are inflated and cached only for new rows; recycled rows reuse the holder kept in
        // their tag.
        if (convertView == null) {
            convertView = fragment.getActivity().getLayoutInflater().inflate(R.layout.pc_message_list_item_layout, null);
            MessageViewHolder holder = new MessageViewHolder(this);

            holder.titleView = (PCTextView) convertView.findViewById(R.id.messageTitleTV);
            holder.dateView = (PCTextView) convertView.findViewById(R.id.messageDateTV);
            holder.commentsView = (PCTextView) convertView.findViewById(R.id.commentsTV);
            holder.viewButton = (PCButtonView) convertView.findViewById(R.id.messageViewBTN);
            holder.badgeView = (PCBadgeView) convertView.findViewById(R.id.commentBadgetV);
            convertView.setTag(holder);
        }

        final MessageViewHolder holder = (MessageViewHolder) convertView.getTag();

        holder.titleView.setText((CharSequence) fragment.labelList.get(position));
        holder.dateView.setText((CharSequence) fragment.dateList.get(position));
        // The id becomes the row position so MessageClickListener can look up the matching day
        // offset.
        holder.viewButton.setId(position);
        holder.viewButton.setOnClickListener(clickListener);

        final MessageCount count = (MessageCount) fragment.summaries.get(position);

        final String totalString = count.getCommentCount();
        String commentsString = count.getNewCommentCount();
        String commentLabel = fragment.getString(R.string.comments);

        // Counts arrive as strings, so the label is chosen by text: "0" and "1" use the singular
        // label, anything else the plural.
        if (totalString.equals("0") || totalString.equals("1")) {
            commentLabel = fragment.getString(R.string.comment);
        }

        // The badge appears only when there are new comments; recycled rows need the visibility
        // reset both ways.
        if (commentsString.equals("0")) {
            holder.badgeView.setVisibility(View.GONE);
        } else {
            holder.badgeView.setVisibility(View.VISIBLE);
            bindBadge(commentsString, holder.badgeView);
        }

        holder.commentsView.setText(totalString + " " + commentLabel);
        return convertView;
    }
}
