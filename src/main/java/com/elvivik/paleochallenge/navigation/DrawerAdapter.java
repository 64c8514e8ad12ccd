/*
 * Drawer list adapter over three parallel arrays of PCNavigationDrawerFrag: titles sets the row
 * count and text, iconResIds the icon and fragIndexes the index kept in each row's ViewHolder. The
 * icon and index arrays must be at least as long as titles.
 */
package com.elvivik.paleochallenge.navigation;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.elvivik.paleochallenge.R;
import com.elvivik.paleochallenge.customViews.PCTextView;

public class DrawerAdapter extends BaseAdapter {
    final PCNavigationDrawerFrag fragment;

    public DrawerAdapter(PCNavigationDrawerFrag frag) {
        fragment = frag;
    }

    @Override
    public int getCount()  { return fragment.titles.length; }
    @Override
    public Object getItem(int position) { return fragment.titles[position]; }
    /**
     * Every row reports id 0, so ids can't tell rows apart.
     */
    @Override
    public long getItemId(int position)  { return 0; }

    @Override
    public View getView(int position, View view, ViewGroup parent)  {
        // A row is inflated only when the list has none to recycle; a recycled row already carries
        // its ViewHolder in the tag.
        if(view == null) {
            view = fragment.getActivity().getLayoutInflater().inflate(R.layout.pc_drawer_cell_layout, null);
            PCTextView titleTV = (PCTextView) view.findViewById(R.id.pcTitleTV);
            ImageView iv = (ImageView)view.findViewById(R.id.pcDrawerItemIconIV);
            view.setTag(new ViewHolder(this, titleTV, iv));
        }

        ViewHolder holder = (ViewHolder)view.getTag();

        holder.titleView.setText(fragment.titles[position]);
        holder.iconView.setImageDrawable(fragment.getResources().getDrawable(fragment.iconResIds[position]));
        // Set on every bind, since a recycled holder still holds the index of the row it showed
        // before.
        holder.setFragIndex(fragment.fragIndexes[position]);

        return view;
    }
}
