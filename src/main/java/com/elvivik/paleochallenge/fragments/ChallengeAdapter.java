/*
 * Adapter that draws the fragment's combined challenge list. The first adminStartIndex rows come
 * from one group and the rest from the other, and the adapter adds a section header at the start
 * of each group. It shows or hides each row's edit, remove and open buttons based on the item and
 * its section. It also stores the row position in each button's view id, and the three shared
 * click listeners read that id to find the item.
 */
package com.elvivik.paleochallenge.fragments;

import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.elvivik.paleochallenge.R;
import com.elvivik.paleochallenge.customViews.PCTextView;
import com.elvivik.paleochallenge.model.Challenge;
import com.elvivik.paleochallenge.utils.ImageUtils;
import com.elvivik.paleochallenge.utils.PCTypefaceSpan;

class ChallengeAdapter extends BaseAdapter {

	final EditChallengesFragment owner;
	public ChallengeAdapter(EditChallengesFragment owner){
		super();
		this.owner = owner;
		// Labels are read once here, and getView searches the info text for them later to place
		// the bold spans.
		typeLabel = owner.getString(R.string.type);
		startLabel = owner.getString(R.string.start);
		
		// A single typeface is loaded from assets for the adapter and shared by all spans.
		typeface = Typeface.createFromAsset(owner.getActivity().getAssets(), "fonts/HelveticaNeueLTStd_BdCn.ttf");

	}
	
	@Override
	public int getCount() {

		// Reads the fragment's list on each call, so replacing owner.challenges and calling
		// notifyDataSetChanged is enough to refresh the list.
		return owner.challenges.size();
	}

	@Override
	public Object getItem(int position) {

		return owner.challenges.get(position);
	}

	@Override
	public long getItemId(int position) {

		return 0;
	}
	
	/**
	 * One listener instance of each kind serves every row; each works out its row from the clicked
	 * view's id.
	 */
	public View.OnClickListener openListener = new OpenChallengeListener(this);
	public View.OnClickListener removeListener = new RemoveChallengeListener(this);
	public View.OnClickListener itemClickListener = new ChallengeItemClickListener(this);
	
	private String typeLabel, startLabel;
	private Typeface typeface;
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// A new row is inflated only when no recycled view exists. A recycled row reuses the
		// holder in its tag, so every view state below must be set again for each position.
		if(convertView == null){
			convertView = owner.getActivity().getLayoutInflater().inflate(R.layout.pc_edit_challenges_cell_layout, null);
			PCTextView title = (PCTextView)convertView.findViewById(R.id.pcChallengeNameTV);
			PCTextView info = (PCTextView)convertView.findViewById(R.id.pcChallengeInfoTV);
			ImageButton editButton = (ImageButton)convertView.findViewById(R.id.pcEditChallengeIB);
			ImageButton removeButton = (ImageButton)convertView.findViewById(R.id.pcRemoveChallengeIB);
			ImageButton adminEditButton = (ImageButton)convertView.findViewById(R.id.pcAdminEditChallengeIB);
			
			RelativeLayout titleBarLayout = (RelativeLayout)convertView.findViewById(R.id.titleBarRL);
			PCTextView titleBar = (PCTextView)convertView.findViewById(R.id.titleBarTV);
			
			convertView.setTag(new ChallengeViewHolder(this, title, info, editButton, removeButton, adminEditButton, titleBarLayout, titleBar));
		}
		
		Challenge item = (Challenge)owner.challenges.get(position);
		ChallengeViewHolder holder = (ChallengeViewHolder)convertView.getTag();
		holder.titleView.setText(item.getName());
		// Header example with 2 rows in the first group and 3 in the second, so adminStartIndex is
		// 2: row 0 gets the current_challenges header, row 2 gets admin_challenges, and the other
		// rows get none. With adminStartIndex 0, row 0 falls into the second branch.
		if(position == 0 && owner.adminStartIndex != 0){
			holder.titleBarLayout.setVisibility(View.VISIBLE);
			holder.titleBarText.setText(R.string.current_challenges);
			holder.titleBarText.setGravity(Gravity.CENTER);
		}
		else if(position == owner.adminStartIndex){
			holder.titleBarLayout.setVisibility(View.VISIBLE);
			holder.titleBarText.setText(R.string.admin_challenges);
			holder.titleBarText.setGravity(Gravity.CENTER);
		}
		else{
			holder.titleBarLayout.setVisibility(View.GONE);
		}
		
		// Edit is visible by default. It is hidden only for a finished admin item at or after
		// adminStartIndex, which also hides remove there. Open is shown only for admin items in
		// that second section.
		holder.editButton.setVisibility(View.VISIBLE);
		if(item.isAdmin()){
			holder.removeButton.setVisibility(View.VISIBLE);
			if(position >= owner.adminStartIndex){
				holder.openButton.setVisibility(View.VISIBLE);
				
				if(item.isFinished()){
					holder.removeButton.setVisibility(View.GONE);
					holder.editButton.setVisibility(View.GONE);
				}
				else{
					holder.removeButton.setVisibility(View.VISIBLE);
					holder.editButton.setVisibility(View.VISIBLE);
				}
			}
			else{
				holder.openButton.setVisibility(View.GONE);
			}
		}
		else{
			holder.openButton.setVisibility(View.GONE);
			holder.removeButton.setVisibility(View.VISIBLE);
		}
		
		// The text reads type label, level name, start label, date. The bold spans cover the type
		// label at offset 0 and the first match of the start label.
		String infoText = typeLabel + " " + ImageUtils.getPaleoLevelName(owner.getActivity(), item.getPaleoLevel()) + " " + startLabel + " " + ImageUtils.formatDate(item.getStartDate());
		SpannableString s = new SpannableString(infoText);
		s.setSpan(new PCTypefaceSpan("", typeface), 0, typeLabel.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		s.setSpan(new PCTypefaceSpan("", typeface), infoText.indexOf(startLabel), infoText.indexOf(startLabel)+startLabel.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		holder.infoView.setText(s);
		
		// the listeners read the row position back from the view id
		holder.editButton.setId(position);
		holder.removeButton.setId(position);
		holder.openButton.setId(position);
		holder.editButton.setOnClickListener(itemClickListener);
		holder.removeButton.setOnClickListener(removeListener);
		holder.openButton.setOnClickListener(openListener);
		
		return convertView;
	}

	
}
