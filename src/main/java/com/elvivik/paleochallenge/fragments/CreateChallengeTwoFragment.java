/*
 * Collects the last challenge settings, writes them into ChallengeManager's current Challenge as
 * the user edits, and turns them into a create or edit request. onCreateView fills the widgets
 * from that challenge, and onClick sends taps to the date picker, the image source dialog, the
 * participation radios or the share pages. The create button runs validateForm and then
 * submitChallenge, which may go through the team-name and confirm dialogs before sendChallenge.
 * startDate is shared with the date listeners, and callback, set in onAttach, serves the image
 * source listener; picked pictures arrive later through handleResult.
 */
package com.elvivik.paleochallenge.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RadioButton;

import com.elvivik.paleochallenge.R;
import com.elvivik.paleochallenge.base.BaseFragment;
import com.elvivik.paleochallenge.callbacks.MainCallbacks;
import com.elvivik.paleochallenge.callbacks.PictureSourceListener;
import com.elvivik.paleochallenge.customViews.PCButtonView;
import com.elvivik.paleochallenge.customViews.PCProfileImageView;
import com.elvivik.paleochallenge.customViews.PCTextView;
import com.elvivik.paleochallenge.model.Challenge;
import com.elvivik.paleochallenge.utils.AppPreferences;
import com.elvivik.paleochallenge.utils.ChallengeManager;
import com.elvivik.paleochallenge.utils.ImageFileCache;
import com.elvivik.paleochallenge.utils.ImageUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Second page of creating or editing a challenge. It sets the start date, the participation choice
 * and the picture on the active challenge held by ChallengeManager, then sends it. A "type"
 * argument of 1 means edit.
 */
public class CreateChallengeTwoFragment extends BaseFragment implements View.OnClickListener{
	
	/**
	 * Its tag records the file name the picture came from. It is null until onCreateView runs,
	 * which handleResult checks.
	 */
	private PCProfileImageView profileImage;
	private PCTextView startDateText;
	private RadioButton yesRadio;
	private RadioButton noRadio;
	private PCButtonView dateSelectButton;
	private ImageButton facebookButton;
	private ImageButton twitterButton;
	private ImageButton shareButton;
	private ImageButton participateButton;
	private PCButtonView createButton;
	/**
	 * A new picker is made on every showDatePicker call. It is visible in the package so the Set
	 * and Cancel listeners can work with it.
	 */
	DatePickerDialog startDatePicker;
	/**
	 * Null until onCreateView restores a saved start or showDatePicker first opens.
	 * updateStartDateText and sendChallenge both need it set, and sendChallenge moves its time of
	 * day to 00:00:01 in place.
	 */
	Calendar startDate;
	/**
	 * Set from the "type" argument in onCreateView, which needs arguments to be present. A missing
	 * key gives 0, which means create.
	 */
	private int type;
	/**
	 * Assigned in onAttach from the host activity. ChallengeImageSourceListener uses it to start a
	 * gallery pick or a camera capture.
	 */
	PictureSourceListener callback;
	
	 /**
	  * The picker cannot be cancelled by back or an outside tap, so the user must press Set or
	  * Cancel. With no date chosen yet it opens five days from now.
	  */
	 private void showDatePicker() {
		
		//set minimum date as today
		Calendar today = Calendar.getInstance();
		// Today at 00:00:01 is the minimum date, so today can still be picked but earlier days
		// cannot.
		today.set(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH), 0, 0, 1);
			
		//get start date
		if (startDate==null) {
			// Opened on the 10th of a month with no saved date, the picker shows the 15th;
			// Calendar.add carries over into the next month or year.
			startDate = Calendar.getInstance();
			startDate.add(Calendar.DATE, 5);
		}
		// There is no date-set listener here; SetDateClickListener reads the day straight from the
		// picker when Set is pressed.
		startDatePicker = new DatePickerDialog(getActivity(), null, startDate.get(Calendar.YEAR), startDate.get(Calendar.MONTH), startDate.get(Calendar.DAY_OF_MONTH));
		startDatePicker.setCancelable(false);
		startDatePicker.getDatePicker().setMinDate(today.getTimeInMillis());
		startDatePicker.setTitle(getActivity().getString(R.string.set_your_challenge_start_date));
		startDatePicker.setButton(DialogInterface.BUTTON_POSITIVE, getActivity().getString(R.string.set), new SetDateClickListener(this));
		startDatePicker.setButton(DialogInterface.BUTTON_NEGATIVE, getActivity().getString(R.string.cancel), new CancelDateClickListener(this));
        startDatePicker.show();
	}
	
	/**
	 * startDate must be non-null. The time is stored in seconds, so 1700000000000 ms becomes
	 * 1700000000.
	 */
	final void updateStartDateText() {
		// A new formatter is made on each call, in the default locale, giving
		// day/month/four-digit-year text. validateForm counts any non-empty text as a chosen date.
		SimpleDateFormat df = new SimpleDateFormat("dd/MM/yyyy");
		startDateText.setText(df.format(startDate.getTime()));

		// Writing the seconds into the current challenge is what lets onCreateView restore the
		// date when this view is built again.
		ChallengeManager.getInstance().getUserData().getCurrent().setStartDate(startDate.getTimeInMillis()/1000);
	}
	
	private void showImageSourceDialog() {
		//show the image source dialog
    	//this will give the user the choice of getting a picture from their photo library, or from the camera
        final CharSequence[] items = { getString(R.string.browse_gallery), getString(R.string.take_photo) };
        
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.please_choose_from_);
        builder.setItems(items, new ChallengeImageSourceListener(this));
        builder.setNegativeButton(getString(R.string.cancel), new CancelImageClickListener(this));
        builder.create().show();
	}
	
	/**
	 * Editing (type 1) sends at once. Format 1 with "yes" checked asks for a team name first.
	 * Format 3 sends without confirmation, and every other format asks for confirmation with no
	 * team name.
	 */
	private void submitChallenge() {
		if (type!=1) {	
			Challenge challenge = ChallengeManager.getInstance().getUserData().getCurrent();
			if (challenge.getFormat()== 1) {
				// Only the yes radio, which also sets the participating value sent to the server,
				// leads to the team-name dialog. That dialog then moves on to the confirm dialog.
				if (yesRadio.isChecked()) {
					showTeamNameDialog();
				} else {
					showConfirmDialog("");
				}
			}
			else if (challenge.getFormat()== 3) {
				sendChallenge("");
			} else {
				showConfirmDialog("");
			}
		}
		else { //if challenge is being edited
			sendChallenge("");
		}
	}
	
	/**
	 * Runs from 00:00:01 on the start day to 23:59:59 thirty days later. A start on day D ends on
	 * day D+30, so 31 calendar days in all. startDate must already be set.
	 */
	void sendChallenge(String teamName) {
		//set the end date
		startDate.set(startDate.get(Calendar.YEAR), startDate.get(Calendar.MONTH), startDate.get(Calendar.DAY_OF_MONTH), 0, 0, 1);
		Calendar endDate = Calendar.getInstance();
		// The end is built on a copy of the start's millis, so adding days never moves startDate
		// itself.
		endDate.setTimeInMillis(startDate.getTimeInMillis());
		// Worked case: a start at 00:00:01 on day 1 of a 31-day month, plus 30 days, falls on day
		// 31, and its time is then set to 23:59:59.
		endDate.add(Calendar.DATE, 30);
		endDate.set(Calendar.HOUR_OF_DAY, 23); endDate.set(Calendar.MINUTE, 59); endDate.set(Calendar.SECOND, 59);
		
		ChallengeManager cm = ChallengeManager.getInstance();
		Challenge challenge = cm.getUserData().getCurrent();
		// Stored in seconds like the start date. The millisecond field, which the set calls above
		// leave untouched, is dropped by the division by 1000.
		challenge.setEndDate(endDate.getTimeInMillis()/1000);
		
		// The challenge is saved locally before the request, whatever the server later answers.
		cm.getUserData().addOrReplace(challenge);
		
		//set json params
		try {
			int format = challenge.getFormat();

			JSONObject params = new JSONObject();
			params.put("format", format);
			params.put("paleo_level", challenge.getPaleoLevel());
			params.put("name", challenge.getName());
			// The dates go as decimal strings of seconds, not as numbers.
			params.put("start_date", Long.toString(challenge.getStartDate()));
			params.put("end_date", Long.toString(challenge.getEndDate()));
			// "participating" comes from the hidden flag, which the "yes" radio sets to true.
			params.put("participating", challenge.isHidden()?true:false);
			// The value is -1 when no user id has been stored.
			params.put("user_id", AppPreferences.getInstance().getInt("user_id_key", -1));
			// The team name is sent only when non-empty, and always upper-cased.
			if (!teamName.equals("")) {
				params.put("team_name", teamName.toUpperCase());
			}
			
			// The create endpoint is the default. Only type 1 switches to the edit endpoint and
			// adds challenge_id; every other parameter is the same in both modes.
			String url = "https://www.service.example/v1.5/api/createChallenge";
			if (type == 1) { //will edit rather than create challenge
				url = "https://www.service.example/v1.5/api/editChallenge";
				// When editing, challenge_id is taken from getType().
				params.put("challenge_id", challenge.getType());
			}
			
			//contact server and notify
			((MainCallbacks)getActivity()).sendRequest(url, params, null, false, null, getString(R.string.message_create_challenge_waiting), "-1");

		} catch (JSONException e) {
			// If building the JSON fails, the error is only logged and no request is sent.
			e.printStackTrace();
		}	
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.pc_create_challenge_two_frag_layout, null);
        
        // Each id must exist in pc_create_challenge_two_frag_layout, since every view below is
        // used without a null check.
        profileImage = (PCProfileImageView)rootView.findViewById(R.id.challengeIV);
    	startDateText = (PCTextView)rootView.findViewById(R.id.startDateTV);
    	yesRadio = (RadioButton)rootView.findViewById(R.id.yesRB);
    	noRadio = (RadioButton)rootView.findViewById(R.id.noRB);
    	dateSelectButton = (PCButtonView)rootView.findViewById(R.id.dateSelBtn);
    	facebookButton = (ImageButton)rootView.findViewById(R.id.facebookIB);
    	twitterButton = (ImageButton)rootView.findViewById(R.id.twitterIB);
    	shareButton = (ImageButton)rootView.findViewById(R.id.shareIB);
    	participateButton = (ImageButton)rootView.findViewById(R.id.participateIB);
    	createButton = (PCButtonView)rootView.findViewById(R.id.createBtn);
    	
    	// The fragment handles every click itself and onClick tells the views apart by id, so a
    	// new button needs both a listener here and a branch there.
    	createButton.setOnClickListener(this);
    	shareButton.setOnClickListener(this);
    	participateButton.setOnClickListener(this);
    	
    	twitterButton.setOnClickListener(this);
    	facebookButton.setOnClickListener(this);
    	
    	dateSelectButton.setOnClickListener(this);
    	noRadio.setOnClickListener(this);
    	yesRadio.setOnClickListener(this);
    	profileImage.setOnClickListener(this);
    	
    	// The previous page must already have made a challenge current, since it is used here
    	// without a check.
    	Challenge challenge = ChallengeManager.getInstance().getUserData().getCurrent();
    	
    	// The radios start out mirroring the hidden flag, so exactly one of them is checked.
    	if (challenge.isHidden()) {
    		yesRadio.setChecked(true);
    		noRadio.setChecked(false);
    	}
    	else {
    		yesRadio.setChecked(false);
    		noRadio.setChecked(true);
    	}
    	
    	// A start date is restored only when positive; stored seconds are turned back into
    	// milliseconds.
    	if (challenge.getStartDate()>0) {
    		startDate = Calendar.getInstance();
    		startDate.setTimeInMillis(challenge.getStartDate()*1000);
    		// This also writes the same seconds value back into the challenge.
    		updateStartDateText();
    	}
    	
    	ImageUtils.setProfileImageSize(getActivity(), profileImage, 110);
    	
    	//check if local image or remote
		String imageString = challenge.getPictureId();
		
		// A temp file from a fresh selection wins over the challenge's saved picture. The tag
		// records which file the view shows.
		if (ImageUtils.fileExists(getActivity(), "paleoChallengeTemp.jpeg")) { //if current selection exists
			profileImage.setTag("paleoChallengeTemp.jpeg");
			profileImage.setLocalImage(true);
			
			//load image
			ImageFileCache.getInstance().display("paleoChallengeTemp.jpeg", getActivity(), profileImage);
		} else {
			if (ImageUtils.fileExists(getActivity(), imageString)) { //load local image
				profileImage.setTag(imageString);
				profileImage.setLocalImage(true);
				
				//load image
				ImageFileCache.getInstance().display(imageString, getActivity(), profileImage);
			}
			else { //remote
				// Neither file exists locally, so no image is set here.
				profileImage.setLocalImage(false);
				profileImage.setImage(null);
			}		
		}

    	//editing challenge
    	type = getArguments().getInt("type", 0);
    	// Editing hides the participation options and labels the button Save instead of Create.
    	if (type == 1) {
    		View participationLL = rootView.findViewById(R.id.participationLL);
    		participationLL.setVisibility(View.GONE); //hide participation options
    		
    		createButton.setText(R.string.save);
    	} else {
    		createButton.setText(R.string.create);
    	}
    	
        return rootView;
	}
	
	/**
	 * All errors are collected into one message. If there are any, the message is shown and
	 * nothing is submitted.
	 */
	public void validateForm() {
		// Error texts are joined with no separator, so the two messages run together when both
		// checks fail.
		String message = "";
		// The check reads the displayed text rather than startDate; in this class only
		// updateStartDateText fills that text.
		if (startDateText.getText().toString().length() == 0) {
			message += getActivity().getString(R.string.error_start_date_select);
		} 
		if (!yesRadio.isChecked() && !noRadio.isChecked()) {
			message += getString(R.string.error_create_challenge_participation);
		} 
		if (message.length()>0) {
			((MainCallbacks)getActivity()).showError(message);
			return;
		} else {
			// Reached only when both checks pass; which path follows depends on type and format.
			submitChallenge();
		}
	}
	
	/** instantiate the callback listener */
    @Override
    public void onAttach(Activity activity) {
    	super.onAttach(activity);
    	
        // This checks that the container activity has implemented
        // the callback interface
        try {
        	// If the activity does not implement PictureSourceListener, callback stays null, and the image
        	// source choices then dereference it.
        	callback= (PictureSourceListener) activity;
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
    }
    
    @Override
    public void handleResult(Object response) {
    	// A String result means a new temp image was saved. The old bitmap is cleared before the
    	// temp file is reloaded.
    	if (response instanceof String) {
			// If the view does not exist yet, the result is dropped here, but onCreateView still
			// finds the temp file and shows it.
			if (profileImage!=null) {
				//display image from selected temp image
				profileImage.setImage(null);
				profileImage.setImageBitmap(null);
				profileImage.setTag("paleoChallengeTemp.jpeg");
				ImageFileCache.getInstance().display("paleoChallengeTemp.jpeg", getActivity(), profileImage);
			}
		}
	}
    
    /**
     * Callers pass "" when no team name was entered. The name goes to
     * ConfirmChallengeClickListener for the OK button.
     */
    public void showConfirmDialog(String teamName) {
    	//show confirm dialog
		AlertDialog.Builder confirmDialog = new AlertDialog.Builder(getActivity());
		confirmDialog.setMessage(R.string.create_challenge_check_message);
		confirmDialog.setPositiveButton(R.string.ok, new ConfirmChallengeClickListener(this, teamName));
		confirmDialog.setNegativeButton(R.string.cancel, new CancelConfirmClickListener(this));
		confirmDialog.create().show();
    }
    
    /**
     * The dialog has only a Set button. The inflated view goes to TeamNameConfirmListener so it
     * can read teamNameET after the dialog closes.
     */
    public void showTeamNameDialog() {
    	//create the view based on the dialog specified in "pc_edittext_dialog.xml"  
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		LayoutInflater inflater = getActivity().getLayoutInflater();
		View view = inflater.inflate(R.layout.pc_edittext_dialog, null);
		builder.setView(view);
		builder.setTitle(R.string.team_name);
		builder.setPositiveButton(R.string.set, new TeamNameConfirmListener(this, view));
		builder.create().show();
    }

	@Override
	public void onClick(View v) {
		int viewId =  v.getId();
   		//check id of buttons
		if (viewId == R.id.createBtn) {
			// Create and Save share this button, so validateForm runs in both modes.
			validateForm();
		} else if (viewId == R.id.dateSelBtn) {
			showDatePicker();
		} else if (viewId == R.id.challengeIV) {
			showImageSourceDialog();
		} else if (viewId == R.id.yesRB) {
			// Each radio click keeps the pair exclusive and copies the choice into the challenge's
			// hidden flag.
			if (yesRadio.isChecked()) {
	    		// onClick runs after the tap has changed the radio, so isChecked already holds the
	    		// new state.
	    		yesRadio.setChecked(true);
	    		noRadio.setChecked(false);
	    		
	    		ChallengeManager.getInstance().getUserData().getCurrent().setHidden(true);
	    	}
	    	else {
	    		yesRadio.setChecked(false);
	    		noRadio.setChecked(true);
	    		
	    		ChallengeManager.getInstance().getUserData().getCurrent().setHidden(false);
	    	}
		} else if (viewId == R.id.noRB) {
			if (noRadio.isChecked()) {
	    		yesRadio.setChecked(false);
	    		noRadio.setChecked(true);
	    		
	    		ChallengeManager.getInstance().getUserData().getCurrent().setHidden(false);
	    	}
	    	else {
	    		yesRadio.setChecked(true);
	    		noRadio.setChecked(false);
	    		
	    		ChallengeManager.getInstance().getUserData().getCurrent().setHidden(true);
	    	}
		} else if (viewId == R.id.shareIB) {
			((MainCallbacks)getActivity()).showInfoPage("popups/share.html");
		} else if (viewId == R.id.participateIB) {
			((MainCallbacks)getActivity()).showInfoPage("popups/participate.html");
		} else if (viewId == R.id.facebookIB) {
			((MainCallbacks)getActivity()).shareOnFacebook(ChallengeManager.getInstance().getUserData().getCurrent().getName());
		} else if (viewId == R.id.twitterIB) {
			((MainCallbacks)getActivity()).shareOnTwitter(ChallengeManager.getInstance().getUserData().getCurrent().getName());
		}
	}

}
