/*
 * Feeds an expandable list where each group is one FoodPlanEntry from the fragment's section. Each
 * group has a title row and exactly one child row showing that same entry's description, body and
 * extra content. Group rows keep a holder in their tag and show an arrow and an info button
 * according to the entry's read flag. The info button takes the group position as its id so
 * InfoButtonClickListener can build the page name. GroupClickListener toggles the read flag as
 * groups expand and collapse, so rebinding a row redraws it in the matching state.
 */
package com.elvivik.paleochallenge.fragments;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;

import com.elvivik.paleochallenge.R;
import com.elvivik.paleochallenge.customViews.PCTextView;
import com.elvivik.paleochallenge.model.FoodPlanEntry;

import java.util.ArrayList;

class FoodPlanListAdapter extends BaseExpandableListAdapter {
    Activity activity;
    /**
     * Raw list of FoodPlanEntry objects; it is the same list object the fragment stores in its
     * groups field.
     */
    ArrayList groups;
    LayoutInflater inflater = null;
    ArrayList expandedState = new ArrayList();
    /**
     * Overwritten on every group bind, so it holds whichever entry was drawn last, not one the
     * user chose.
     */
    FoodPlanEntry selectedItem;
    final FoodPlanListFragment fragment;
    
    public FoodPlanListAdapter(FoodPlanListFragment fragment, Activity activity, ArrayList groups) {
        super();
        this.fragment = fragment;
        this.activity = activity;
        this.groups = groups;
        this.inflater = (LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Ignores childPosition: the single child of a group is the group's own entry.
        return groups.get(groupPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return 0;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View view, ViewGroup parent) {
        View vi = null;
        TextItemHolder textItemHolder = null;
        // A recycled view already carries its holder in the tag, so view lookups happen only on
        // inflate.
        if (view == null) {
            vi = this.inflater.inflate(R.layout.pc_food_plan_list_frag_listitem_layout, null);
            textItemHolder = new TextItemHolder(this);
            textItemHolder.secondLabel = (PCTextView) vi.findViewById(R.id.foodPlanListItemTV);
            textItemHolder.thirdLabel = (PCTextView) vi.findViewById(R.id.foodPlanListItem2TV);
            textItemHolder.firstLabel = (PCTextView) vi.findViewById(R.id.descriptionTV);
            vi.setTag(textItemHolder);
        } else {
            vi = view;
            textItemHolder = (TextItemHolder) vi.getTag();
        }
        FoodPlanEntry message = (FoodPlanEntry) getChild(groupPosition, childPosition);
        String header = message.getDescription();
        // A null body hides both the body and extra-content labels. Both are made visible again on
        // reuse, so a recycled row that was hidden shows them when its new entry has a body.
        if (message.getBody() != null) {
            textItemHolder.secondLabel.setVisibility(View.VISIBLE);
            textItemHolder.thirdLabel.setVisibility(View.VISIBLE);
            textItemHolder.secondLabel.setText(message.getBody());
            textItemHolder.thirdLabel.setText(message.getExtraContent());
        } else {
            textItemHolder.secondLabel.setVisibility(View.GONE);
            textItemHolder.thirdLabel.setVisibility(View.GONE);
        }
        // The header label is hidden when there is no description, independently of the body.
        if (header != null) {
            textItemHolder.firstLabel.setVisibility(View.VISIBLE);
            textItemHolder.firstLabel.setText(message.getDescription());
        } else {
            textItemHolder.firstLabel.setVisibility(View.GONE);
        }
        return vi;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Every group has one child, so expanding a group shows a single detail row.
        return 1;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return (long) groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View view, ViewGroup parent) {
        View vi = null;
        ImageItemHolder imageItemHolder = null;
        if (view == null) {
            vi = this.inflater.inflate(R.layout.pc_food_plan_list_frag_listgroup_layout, null);
            imageItemHolder = new ImageItemHolder(this);
            imageItemHolder.labelView = (PCTextView) vi.findViewById(R.id.foodPlanGroupTitleTV);
            imageItemHolder.expandIndicator = (ImageView) vi.findViewById(R.id.foodPlanGroupExpandIndicatorIV);
            imageItemHolder.infoButton = (ImageView) vi.findViewById(R.id.foodPlanGroupInfoBV);
            vi.setTag(imageItemHolder);
        } else {
            vi = view;
            imageItemHolder = (ImageItemHolder) vi.getTag();
        }
        // The id is reset on every bind because recycled rows move between positions, and a new
        // listener is attached each time.
        imageItemHolder.infoButton.setId(groupPosition);
        imageItemHolder.infoButton.setOnClickListener(new InfoButtonClickListener(this));
        if (this.groups.size() > 0) {
            this.selectedItem = (FoodPlanEntry) getGroup(groupPosition);
            imageItemHolder.labelView.setText(this.selectedItem.getTitle());
            // Read entries show the down arrow and the info button, unread ones the up arrow with
            // the button hidden. This matches what GroupClickListener sets on expand and collapse.
            if (this.selectedItem.isRead()) {
                imageItemHolder.expandIndicator.setImageResource(R.drawable.paleo_challenge_down_arrow_white);
                imageItemHolder.infoButton.setVisibility(View.VISIBLE);
            } else {
                imageItemHolder.expandIndicator.setImageResource(R.drawable.paleo_challenge_up_arrow_white);
                imageItemHolder.infoButton.setVisibility(View.GONE);
            }
        }
        return vi;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are positions, so they do not stay with an entry when the data changes.
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return false;
    }
}
