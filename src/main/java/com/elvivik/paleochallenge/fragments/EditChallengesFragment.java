/*
 * Screen listing the user's editable challenges under a profile header. On view creation it fills
 * the header and asks the activity to search for editable challenges. An ArrayList result is
 * merged into one list, with owner items first, and adminStartIndex marks where the second group
 * begins. Row buttons open a challenge or raise a confirm dialog that posts a remove or delete
 * request. A string result shows a message dialog, and its OK button calls handleLastChallenge,
 * which either opens page 7 or clears and reloads the list.
 */
package com.elvivik.paleochallenge.fragments;

import android.app.AlertDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elvivik.paleochallenge.R;
import com.elvivik.paleochallenge.base.CompatFragment;
import com.elvivik.paleochallenge.callbacks.MainCallbacks;
import com.elvivik.paleochallenge.customViews.PCProfileImageView;
import com.elvivik.paleochallenge.customViews.PCTextView;
import com.elvivik.paleochallenge.model.Challenge;
import com.elvivik.paleochallenge.navigation.TabController;
import com.elvivik.paleochallenge.utils.AppPreferences;
import com.elvivik.paleochallenge.utils.ChallengeManager;
import com.elvivik.paleochallenge.utils.ImageFileCache;
import com.elvivik.paleochallenge.utils.ImageUtils;
import com.elvivik.paleochallenge.utils.TabInfo;

import java.util.ArrayList;

import org.json.JSONObject;

public class EditChallengesFragment extends CompatFragment implements View.OnClickListener{
	

	private PCProfileImageView profileImageView;
	private PCTextView nameTextView;
	private PCTextView noChallengesTextView;
	/**
	 * Holds Challenge objects; the adapter and all the listeners index into it by row position.
	 */
	ArrayList challenges;
	private ChallengeAdapter adapter;
	// position in the list where the admin challenges begin
	int adminStartIndex;
	
	
	private void requestEditableChallenges(){
		try {
			JSONObject params = new JSONObject();
            params.put("user_id", AppPreferences.getInstance().getInt("user_id_key", -1));
            params.put("editable_only", true);
            MainCallbacks callbacks = (MainCallbacks)getActivity();
            // Asks for only the editable challenges of the stored user id, or -1 when no id is
            // stored.
            callbacks.sendRequest("https://www.service.example/v1.5/api/searchChallenges", params, null, true, new Boolean(false), "", "-1");
			
		} 
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	
	/**
	 * Expects two lists: index 0 holds the user challenges and index 1 the owner challenges. Owner
	 * items go first, so 2 owner plus 3 user gives 5 rows with adminStartIndex 2. The adapter is
	 * created on the first non-empty result only. When both lists are empty, the list view is
	 * hidden, and challenges and adminStartIndex keep their old values.
	 */
	private void handleChallengeList(ArrayList tempChallenges){

		ArrayList userChallenges = (ArrayList)tempChallenges.get(0);
		
		ArrayList ownerChallenges = (ArrayList)tempChallenges.get(1);
		
		if(userChallenges.size()>0 || ownerChallenges.size() > 0){
			adminStartIndex = ownerChallenges.size();
			challenges = new ArrayList(ownerChallenges);
			challenges.addAll(userChallenges);
			
			if(adapter == null){
				adapter = new ChallengeAdapter(this);
				setListAdapter(adapter);
			}
			adapter.notifyDataSetChanged();
			getListView().setVisibility(View.VISIBLE);
			noChallengesTextView.setVisibility(View.GONE);
		}
		else{
			getListView().setVisibility(View.GONE);
			noChallengesTextView.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Works on the list as it was before the removal. With 1 row, or 2 rows of the same type, page
	 * 7 opens. Any other count, including 0, clears the list and fetches it again.
	 */
	public void handleLastChallenge(){
		if(challenges.size() == 1){
			MainCallbacks callbacks = (MainCallbacks)getActivity();
			callbacks.openPage(7, null);
		}
		else if(challenges.size() == 2){
			Challenge c1 = (Challenge)challenges.get(0);
			Challenge c2 = (Challenge)challenges.get(1);
			if(c1.getType() == c2.getType()){
				MainCallbacks callbacks = (MainCallbacks)getActivity();
				callbacks.openPage(7, null);
			}
			else{
				clearAndReload();
			}
		}
		else {
			clearAndReload();
		}
	}
	
	/**
	 * Empties the list before requesting a fresh one, so the rows disappear until the new result
	 * arrives. The adapter must already exist, which is true once a non-empty list has been shown.
	 */
	public void clearAndReload(){
		challenges = new ArrayList();
		adapter.notifyDataSetChanged();
		requestEditableChallenges();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View content = inflater.inflate(R.layout.pc_edit_frag_layout, null);
		profileImageView = (PCProfileImageView)content.findViewById(R.id.imageChallengeImage);
		nameTextView = (PCTextView)content.findViewById(R.id.textChallengeTitle);
		noChallengesTextView = (PCTextView)content.findViewById(R.id.noChallengeTV);
		content.findViewById(R.id.linearLayoutContainer).setBackgroundColor(Color.TRANSPARENT);
		updateProfileHeader();
		// The search runs each time the view is created, not only on the first creation.
		requestEditableChallenges();
		return content;
	}
	
	/**
	 * challengeType is sent as challenge_id, and url is the endpoint used on confirm.
	 */
	public void showConfirmDialog(final int titleRes, final int messageRes, final int actionRes, final int challengeType, final String url, final int waitMessage){

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(titleRes);
		builder.setMessage(messageRes);
		// Only the positive button sends a request; the negative one just dismisses the dialog.
		builder.setPositiveButton(actionRes, new ChallengeActionListener(this, challengeType, url, waitMessage));
		
		builder.setNegativeButton(R.string.cancel,  new CancelDialogListener(this));
		
		AlertDialog dialog = builder.create();
		dialog.show();
	}
	
	@Override
	public void handleResult(Object result) {
		// An ArrayList result is treated as the challenge list, and any exception while handling
		// it is printed. Only the two listed strings show a message; any other string or type is
		// ignored.
		if(result instanceof ArrayList){
			try {
				handleChallengeList((ArrayList)result);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		else if(result instanceof String){
			if(((String)result).equals("update-removed")){
				showMessageDialog(R.string.successfully_removed);
			}
			else if(((String)result).equals("update")){
				showMessageDialog(R.string.successfully_deleted);
			}
		}
		
	}
	
	public void showMessageDialog(final int messageRes){
		
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		// With cancel disabled, back or an outside tap cannot close the dialog, so OK, and through
		// it handleLastChallenge, is the only way out.
		builder.setCancelable(false);
		builder.setMessage(messageRes);
		builder.setPositiveButton(R.string.ok, new ConfirmDialogListener(this));
		
		AlertDialog dialog = builder.create();
		dialog.show();
	}
	
	public void updateProfileHeader(){
		
		AppPreferences preferences = AppPreferences.getInstance();
		String firstName = preferences.getString("user_first_name_key", "");
		String lastName = preferences.getString("user_last_name_key", "");
		String imageId = preferences.getString("user_profile_image_id_key", "-1");
		
		// With no stored image id this name ends in -1.
		String imageName = "paleoChallenge_" + imageId;
		
		ImageUtils.setProfileImageSize(getActivity(), profileImageView, 90);
		profileImageView.setTag(imageName);
		ImageFileCache.getInstance().display(imageName, getActivity(), profileImageView);
		
		nameTextView.setText((Html.fromHtml("<strong>" + firstName + "<br />" + lastName + "</strong>")));
	}
	
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// Sets challenges to an empty list before the superclass setup runs.
		challenges = new ArrayList();
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onClick(View view) {

		// The view id is taken as the row position, the same rule the adapter uses for its
		// buttons.
		Challenge item = (Challenge)challenges.get(view.getId());

		ChallengeManager.getInstance().setActiveChallengeId(item.getType());
		
		// This changes the landing tab's own arguments bundle in place, so startFromKey stays -1
		// there after the page opens.
		Bundle arguments = ((TabInfo)((MainCallbacks)getActivity()).getNavigator().getTabs().get(TabController.landingPageTag)).arguments;
		arguments.putInt("startFromKey", -1);
		MainCallbacks callbacks = (MainCallbacks)getActivity();
		callbacks.openPage(9, arguments);
	}

}
