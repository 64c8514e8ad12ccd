/*
 * Builds the rows of MyStatsFragment's stats list from Card entries. A card with id 0 becomes an
 * image row, with before and after pictures whose ids come from its body and imageUrl. Any other
 * id becomes a measurement row showing body as before and imageUrl as after. Each card's link is
 * the row name. Every row inflates one shared layout whose ViewStub is filled once with either the
 * image or the measurement layout. A recycled row is therefore reused only when its content type
 * matches. currentItem is set in getView before reuseIfMatching reads it.
 */
package com.elvivik.paleochallenge.fragments;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.BaseAdapter;

import com.elvivik.paleochallenge.R;
import com.elvivik.paleochallenge.customViews.PCProfileImageView;
import com.elvivik.paleochallenge.customViews.PCTextView;
import com.elvivik.paleochallenge.model.Card;
import com.elvivik.paleochallenge.utils.ImageUtils;

class StatsListAdapter extends BaseAdapter{
	
	final MyStatsFragment fragment;
	private Card currentItem;
	private LayoutInflater inflater=null;

	public StatsListAdapter(MyStatsFragment fragment) {
		this.fragment = fragment;
		inflater=(LayoutInflater)fragment.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	/**
	 * A row built for an id-0 card can only serve id-0 cards, and a row for a non-zero id can only
	 * serve non-zero ids. For example, a row built for id 3 can be reused for id 5, but not for id
	 * 0. On a mismatch it returns null, so getView inflates a new row.
	 */
	private View reuseIfMatching(View v) {
		if (v != null) {
			StatsRowHolder holder = (StatsRowHolder) v.getTag();

			if ((currentItem.getId() == 0 && holder.type != 0) || (currentItem.getId() != 0 && holder.type == 0)) {
				v = null;
			}
		}

		return v;
	}

	private ImageRowHolder createImageHolder(View v) {
		/*
		 * We need to manually switch to the proper
		 * stub for the item type.
		 */

		View holderRoot = null;
		// The stub is only present in a freshly inflated row. In a reused row it has already been
		// replaced, so the earlier inflated content is looked up by its tree id instead.
		ViewStub stub = (ViewStub) v.findViewById(R.id.myStatsListContentStub);

		if (stub != null) {
			stub.setLayoutResource(R.layout.pc_my_stats_frag_listitem_images_layout);
			holderRoot = stub.inflate();
		} else {
			holderRoot = v.findViewById(R.id.myStatsListContentStubTree);
		}

		// A new holder is built on each call and is not stored in the row tag. Only the
		// StatsRowHolder is kept there.
		ImageRowHolder holder = new ImageRowHolder(this);

		holder.beforeImage = (PCProfileImageView) holderRoot.findViewById(R.id.myStatsBeforeImage);
		holder.afterImage = (PCProfileImageView) holderRoot.findViewById(R.id.myStatsAfterImage);

		ImageUtils.setRelativeProfileImageSize(fragment.getActivity(), holder.beforeImage, 60);
		ImageUtils.setRelativeProfileImageSize(fragment.getActivity(), holder.afterImage, 60);

		return holder;
	}

	private MeasureRowHolder createMeasureHolder(View v) {
		/*
		 * We need to manually switch to the proper
		 * stub for the item type.
		 */

		View holderRoot = null;
		// Follows the same stub-or-existing-tree choice as createImageHolder, but uses the
		// measurement layout.
		ViewStub stub = (ViewStub) v.findViewById(R.id.myStatsListContentStub);

		if (stub != null) {
			stub.setLayoutResource(R.layout.pc_my_stats_frag_listitem_measurements_layout);
			holderRoot = stub.inflate();
		} else {
			holderRoot = v.findViewById(R.id.myStatsListContentStubTree);
		}

		MeasureRowHolder holder = new MeasureRowHolder(this);

		holder.afterText = (PCTextView) holderRoot.findViewById(R.id.myStatsAfterMeasure);
		holder.beforeText = (PCTextView) holderRoot.findViewById(R.id.myStatsBeforeMeasure);

		return holder;
	}

	@Override
	public int getCount() {
		return fragment.stats.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		StatsRowHolder rowHolder = null;
		View vi = null;
		ImageRowHolder imageHolder = null;
		MeasureRowHolder measureHolder = null;

		// Must run before reuseIfMatching, which reads currentItem.
		currentItem = (Card) fragment.stats.get(position);

		vi = reuseIfMatching(convertView);

		if (vi == null) {
			vi=inflater.inflate(R.layout.pc_my_stats_frag_listitem_layout, null);
			rowHolder = new StatsRowHolder(this);
			rowHolder.name = (PCTextView) vi.findViewById(R.id.MyStatsName);
			// The card id is stored here, and later compared only for zero versus non-zero.
			rowHolder.type = currentItem.getId();

			if (currentItem.getId() == 0) {
				imageHolder = createImageHolder(vi);
			} else {
				measureHolder = createMeasureHolder(vi);
			}

			vi.setTag(rowHolder);
		} else {
			// For a reused row, the content holder is rebuilt by looking up views in the content
			// the row already has.
			rowHolder = (StatsRowHolder) vi.getTag();

			if (currentItem.getId() == 0) {
				imageHolder = createImageHolder(vi);
			} else {
				measureHolder = createMeasureHolder(vi);
			}
		}

		rowHolder.name.setText(currentItem.getLink());

		if (currentItem.getId() == 0) {
			// Body holds the before picture id and imageUrl holds the after picture id.
			imageHolder.loadBeforeImage(currentItem.getBody());
			imageHolder.loadAfterImage(currentItem.getImageUrl());
		} else {
			// For measurement cards, the same two fields carry the after and before values as
			// text.
			measureHolder.afterText.setText(currentItem.getImageUrl());
			measureHolder.beforeText.setText(currentItem.getBody());
		}

		return vi;
	}
}
