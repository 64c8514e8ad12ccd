/*
 * Builds the create-challenge form, collects a name, start date, format, paleo level and
 * participation choice, and posts them through the host activity's MainCallbacks.sendRequest. The
 * create button goes through validateAndSubmit, which requires a non-empty name, warns when the
 * start date is still today and otherwise calls submitChallenge. submitChallenge may first open a
 * team-name dialog whose set button calls it again. The start date lives in startDate, set by
 * setStartDate from onCreateView and from the picker's save button. The host activity must
 * implement PictureSourceListener and MainCallbacks, because both casts are made on it.
 */
package com.elvivik.paleochallenge.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnShowListener;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.elvivik.paleochallenge.R;
import com.elvivik.paleochallenge.base.BaseFragment;
import com.elvivik.paleochallenge.callbacks.MainCallbacks;
import com.elvivik.paleochallenge.callbacks.PictureSourceListener;
import com.elvivik.paleochallenge.customViews.PCButtonView;
import com.elvivik.paleochallenge.customViews.PCEditText;
import com.elvivik.paleochallenge.customViews.PCProfileImageView;
import com.elvivik.paleochallenge.customViews.PCTextView;
import com.elvivik.paleochallenge.utils.AppPreferences;
import com.elvivik.paleochallenge.utils.ChallengeManager;
import com.elvivik.paleochallenge.utils.ImageUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class CreateChallengeFragment extends BaseFragment implements OnClickListener, OnTouchListener {

	/**
	 * Assigned from the host activity in onAttach.
	 */
	PictureSourceListener imageController;

	private PCButtonView startDateButton;
	private RelativeLayout inputAreaLayout;
	private RelativeLayout datePickerContainer;

	private PCButtonView datePickerSaveButton;
	private PCButtonView datePickerCancelButton;
	private PCTextView startDateText;
	private PCButtonView createButton;
	private ImageButton facebookShareButton;
	private ImageButton twitterShareButton;
	private PCProfileImageView challengeImageButton;
	private PCEditText challengeNameEditText;

	/**
	 * Copied from the name field only in validateAndSubmit, so submitChallenge sends the name as
	 * it was at the last create press.
	 */
	private String challengeName;
	/**
	 * Only the day, month and year are chosen; the time of day comes from when setStartDate ran
	 * until submitChallenge moves it to 00:00:01.
	 */
	private Calendar startDate;

	private RadioGroup teamOrIndividualGroup;
	private RadioGroup paleoLevelGroup;
	private RadioGroup personallyParticipateGroup;
	private DatePicker datePicker;

	/**
	 * Applies the regular font to each child of the three groups. A child that is not a
	 * RadioButton fails the cast, and the empty catch skips it. This depends on onCreateView
	 * having found the groups first.
	 */
	private void applyTypefaces() {

		Typeface tf = Typeface.createFromAsset(getActivity().getAssets(), "fonts/" + "HelveticaNeueLTStd_Roman" + ".ttf");
		for (int i = 0; i < teamOrIndividualGroup.getChildCount(); i++) {
			try {
				RadioButton radioButton = (RadioButton) teamOrIndividualGroup.getChildAt(i);
				radioButton.setTypeface(tf);
			} catch (Exception e) {
			}
		}

		for (int i = 0; i < paleoLevelGroup.getChildCount(); i++) {
			try {
				RadioButton radioButton = (RadioButton) paleoLevelGroup.getChildAt(i);
				radioButton.setTypeface(tf);
			} catch (Exception e) {
			}
		}


		for (int i = 0; i < personallyParticipateGroup.getChildCount(); i++) {
			try {
				RadioButton radioButton = (RadioButton) personallyParticipateGroup.getChildAt(i);
				radioButton.setTypeface(tf);
			} catch (Exception e) {
			}
		}

	}

	private void showImagePickerDialog() {

		// Item index 0 is the gallery and index 1 is the camera, in that order.
		// DialogChoiceListener and CancelImagePickerListener each receive this fragment and handle
		// the choice and the cancel.
		final CharSequence[] items = {getString(R.string.browse_gallery), getString(R.string.take_photo)};

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(R.string.please_choose_from_);
		builder.setItems(items, new DialogChoiceListener(this));
		builder.setNegativeButton(getString(R.string.cancel), new CancelImagePickerListener(this));

		AlertDialog dialog = builder.create();
		dialog.show();
	}

	/**
	 * @return true if date has been changed, false otherwise
	 */
	private boolean isStartDateChanged() {

		// Compares only the day, month and year with the device's current date, so the time of day
		// never matters. For example, picking today again in the picker still returns false.
		Calendar c = Calendar.getInstance();
		int day = c.get(Calendar.DAY_OF_MONTH);
		int month = c.get(Calendar.MONTH);
		int year = c.get(Calendar.YEAR);

		if ((startDate.get(Calendar.DAY_OF_MONTH) != day) || (startDate.get(Calendar.MONTH) != month) || (startDate.get(Calendar.YEAR) != year)) {
			return true;
		}

		return false;

	}

	private void setStartDate(int day, int month, int year) {

		// Starts from now and overwrites the day, month and year, so the current time of day is
		// kept. month is zero-based as in Calendar, so 0 is January.
		startDate = Calendar.getInstance();
		startDate.set(Calendar.DAY_OF_MONTH, day);
		startDate.set(Calendar.MONTH, month);
		startDate.set(Calendar.YEAR, year);

		// MM is one-based in SimpleDateFormat. Day 5 with month index 2 renders as 05/03/ followed
		// by the four-digit year.
		SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
		startDateText.setText(sdf.format(startDate.getTime()));

	}

	/**
	 * Empty means no team name has been entered. Once the set button stores one it stays, so later
	 * submits skip the dialog and send the stored name.
	 */
	String teamName = "";

	private void showTeamNameDialog(final int challengeFormat, final int paleoLevel, final String challengeName, final boolean personallyParticipate) {

		final Dialog dialog = new Dialog(getActivity());
		// Each call builds a new dialog, and the field is prefilled with the last stored teamName.
		dialog.setContentView(R.layout.pc_dialog_create_challenge_team_name_layout);
		dialog.setTitle(R.string.team_name);

		final PCEditText teamNameET = (PCEditText) dialog.findViewById(R.id.teamNameET);
		teamNameET.setText(teamName);

		PCButtonView cancelButton = (PCButtonView) dialog.findViewById(R.id.cancelBTN);
		PCButtonView setButton = (PCButtonView) dialog.findViewById(R.id.setBTN);

		// Focus and the soft keyboard are requested in onShow, once the dialog's window is
		// showing.
		dialog.setOnShowListener(new OnShowListener() {
			@Override
			public void onShow(DialogInterface dialog) {

				teamNameET.requestFocus();

				InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(teamNameET, InputMethodManager.SHOW_IMPLICIT);

			}
		});

		// Cancel leaves teamName unchanged and does not submit. The keyboard is hidden using the
		// clicked button's window token.
		cancelButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				dialog.dismiss();

			}

		});

		// Stores the text even when it is empty, then resubmits. An empty entry with team format
		// and participation reaches the empty-name check again and reopens this dialog.
		setButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				teamName = teamNameET.getText().toString();
				dialog.dismiss();
				submitChallenge();

			}
		});

		dialog.show();

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.pc_challenge_frag_layout, null);

		// Deletes the file named paleoChallengeTemp.jpeg through ImageUtils each time the view is
		// built.
		ImageUtils.deleteFile(getActivity(), "paleoChallengeTemp.jpeg");

		startDateButton = (PCButtonView) rootView.findViewById(R.id.createChallengeStartDateBTN);
		inputAreaLayout = (RelativeLayout) rootView.findViewById(R.id.createChallengeInputAreaRL);

		datePickerContainer = (RelativeLayout) rootView.findViewById(R.id.datepickerContainer);
		datePickerCancelButton = (PCButtonView) rootView.findViewById(R.id.datepickerCancelBTN);
		datePickerSaveButton = (PCButtonView) rootView.findViewById(R.id.datepickerSaveBTN);
		datePicker = (DatePicker) rootView.findViewById(R.id.createChallengeDatepicker);

		challengeImageButton = (PCProfileImageView) rootView.findViewById(R.id.createChallengeChallengeImageBTN);
		createButton = (PCButtonView) rootView.findViewById(R.id.createChallengeCreateBTN);
		facebookShareButton = (ImageButton) rootView.findViewById(R.id.createChallengeShareFacebook);
		twitterShareButton = (ImageButton) rootView.findViewById(R.id.createChallengeShareTwitter);

		teamOrIndividualGroup = (RadioGroup) rootView.findViewById(R.id.createChallengeTeamOrIndividuleRBG);
		paleoLevelGroup = (RadioGroup) rootView.findViewById(R.id.createChallengePaleoLevelRG);
		personallyParticipateGroup = (RadioGroup) rootView.findViewById(R.id.createChallengePersonallyParticipateRBG);

		// Has to come after the three RadioGroup lookups above, because applyTypefaces
		// dereferences all three.
		applyTypefaces();

		challengeNameEditText = (PCEditText) rootView.findViewById(R.id.createChallengeChallengeNameET);
		Typeface tf = Typeface.createFromAsset(getActivity().getAssets(), "fonts/" + "HelveticaNeueLTStd_Bd" + ".ttf");
		challengeNameEditText.setTypeface(tf);

		rootView.findViewById(R.id.participateInfoIB).setOnClickListener(this);
		rootView.findViewById(R.id.shareInfoIB).setOnClickListener(this);
		rootView.findViewById(R.id.paleoLevelInfoIB).setOnClickListener(this);
		rootView.findViewById(R.id.challengeFormatInfoIB).setOnClickListener(this);
		startDateButton.setOnClickListener(this);
		datePickerCancelButton.setOnClickListener(this);
		datePickerSaveButton.setOnClickListener(this);
		challengeImageButton.setOnClickListener(this);
		createButton.setOnClickListener(this);
		facebookShareButton.setOnClickListener(this);
		twitterShareButton.setOnClickListener(this);

		startDateText = (PCTextView) rootView.findViewById(R.id.createChallengeStartDateTV);

		// Seeds the start date with today, so isStartDateChanged stays false until the picker's
		// save button chooses a different day.
		Calendar now = Calendar.getInstance();
		int day = now.get(Calendar.DATE);
		int month = now.get(Calendar.MONTH);
		int year = now.get(Calendar.YEAR);
		setStartDate(day, month, year);

		// The root is cast to ViewGroup, so the layout's root must be one. Each direct child gets
		// this fragment as its touch listener so the keyboard can be hidden.
		ViewGroup vg = (ViewGroup) rootView;
		int count = vg.getChildCount();
		for (int i = 0; i < count; i++) {
			vg.getChildAt(i).setOnTouchListener(this);
		}

		return rootView;

	}

	/**
	 * Maps checked ids to API codes: team 1, individual 3; pure 1, primal 2, intro 3; yes gives
	 * true. A group with nothing checked yields -1, and that -1 is sent unchanged.
	 */
	public void submitChallenge() {

		int format = teamOrIndividualGroup.getCheckedRadioButtonId();
		int paleoLevel = paleoLevelGroup.getCheckedRadioButtonId();
		int participateId = personallyParticipateGroup.getCheckedRadioButtonId();

		// Map the checked buttons to the API values
		if (format == R.id.createChallengeTeamRB) {
			format = 1;
		}
		if (format == R.id.createChallengeIndividuleRB) {
			format = 3;
		}
		if (paleoLevel == R.id.createChallengePureRB) {
			paleoLevel = 1;
		}
		if (paleoLevel == R.id.createChallengePrimalRB) {
			paleoLevel = 2;
		}
		if (paleoLevel == R.id.createChallengeIntroRB) {
			paleoLevel = 3;
		}
		// Starts false, so no selection in the group counts as not participating. The "no" branch
		// only restates that value.
		boolean personallyParticipate = false;
		if (participateId == R.id.createChallengePPYesRB) {
			personallyParticipate = true;
		}
		if (participateId == R.id.createChallengePPNoRB) {
			personallyParticipate = false;
		}

		// Team format with participation needs a team name first. The dialog's set button calls
		// this method again, and the early return keeps this call from posting. For example,
		// format 1 with "yes" and an empty teamName opens the dialog, while format 3 never does.
		if ((format == 1) && (personallyParticipate == true) && teamName.equals("")) {

			showTeamNameDialog(format, paleoLevel, challengeName, personallyParticipate);
			return;

		}

		// Stays -1 when no user id is stored, and that -1 is posted unchanged.
		int userID = AppPreferences.getInstance().getInt("user_id_key", -1);

		try {

			// Setup calendar instances
			startDate.set(startDate.get(Calendar.YEAR), startDate.get(Calendar.MONTH), startDate.get(Calendar.DATE), 0, 0, 1);

			// startDate has just been moved to 00:00:01 of its day. The end is counted from now,
			// not from startDate: 30 days ahead at 23:59:59. A start picked ten days ahead
			// therefore still ends 30 days after today.
			Calendar endDate = Calendar.getInstance();
			endDate.add(Calendar.DATE, 30);
			endDate.set(Calendar.HOUR_OF_DAY, 23);
			endDate.set(Calendar.MINUTE, 59);
			endDate.set(Calendar.SECOND, 59);

			// Prepare post data
			JSONObject postData = new JSONObject();
			postData.put("format", format);// e.g. team, individual
			postData.put("paleo_level", paleoLevel);// e.g. pure, introductory, primal data
			postData.put("name", challengeName);// challenge name
			// Times are whole seconds since the epoch, sent as strings; addNew gets the
			// same values as longs.
			postData.put("start_date", Long.toString(startDate.getTimeInMillis() / 1000));// start date unix timestamp
			postData.put("end_date", Long.toString(endDate.getTimeInMillis() / 1000));// end date unix timestamp
			postData.put("participating", personallyParticipate);// is user confirmed participating
			postData.put("user_id", userID);
			// team_name is sent only when it is non-empty, and it is upper-cased on the way out;
			// the teamName field keeps its own case.
			if (!teamName.equals("")) {
				postData.put("team_name", teamName.toUpperCase());
			}

			// Runs before sendRequest, with the same values as the post.
			ChallengeManager.getInstance().getUserData().addNew(format, paleoLevel, challengeName, startDate.getTimeInMillis() / 1000, endDate.getTimeInMillis() / 1000, personallyParticipate);

			// Send the request with a waiting message
			((MainCallbacks) getActivity()).sendRequest("https://www.service.example/v1.5/api/createChallenge", postData, null, false, null, getString(R.string.message_create_challenge_waiting), "-1");

		} catch (JSONException e) {
			// A JSONException from any put skips both addNew and the request, since both come
			// after the puts.
			e.printStackTrace();
		}

	}


	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host activity must implement PictureSourceListener; otherwise attaching fails with a
		// ClassCastException.
		try {
			imageController = (PictureSourceListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement PictureSourceListener");
		}
	}

	/**
	 * Does nothing with any result passed to it.
	 */
	@Override
	public void handleResult(Object obj) {

	}

	public void validateAndSubmit() {

		// Get text
		challengeName = challengeNameEditText.getText().toString();

		/**
		 * Form validation
		 */
		String validationMessage = "";

		// Challenge name length
		if (challengeName.length() == 0) {
			// Errors build up in one message string, which is shown through showError when it is
			// non-empty.
			validationMessage += getString(R.string.error_create_challenge_challenge_name);
		}

		/**
		 * Act upon validation status
		 */
		if (validationMessage.length() == 0) {

			// If the date is still today, the user confirms through a dialog whose buttons are
			// handled by CancelStartDateWarningListener and OkClickListener. A changed date
			// submits straight away.
			if (isStartDateChanged() == false) {

				// Show hitting create immediately warning
				AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
				dialog.setMessage(R.string.challenge_date_error);
				dialog.setNegativeButton(getString(R.string.cancel), new CancelStartDateWarningListener(this));
				dialog.setPositiveButton(getString(R.string.create_challenge_positive_btn), new OkClickListener(this));
				AlertDialog alertDialog = dialog.create();
				alertDialog.show();

			} else {

				submitChallenge();

			}

		} else {

			((MainCallbacks) getActivity()).showError(validationMessage);

		}

	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.challengeFormatInfoIB:
				((MainCallbacks) getActivity()).showInfoPage("popups/challenge_format.html");
				break;
			case R.id.paleoLevelInfoIB:
				((MainCallbacks) getActivity()).showInfoPage("popups/paleo_levels.html");
				break;

			// Swaps the form for the picker. The picker is never reset to startDate, so it shows
			// whatever it last held.
			case R.id.createChallengeStartDateBTN:

				inputAreaLayout.setVisibility(View.GONE);
				datePickerContainer.setVisibility(View.VISIBLE);

				break;
			case R.id.createChallengeChallengeImageBTN:

				showImagePickerDialog();

				break;
			case R.id.datepickerCancelBTN:

				// Cancel closes the picker and leaves startDate as it was.
				inputAreaLayout.setVisibility(View.VISIBLE);
				datePickerContainer.setVisibility(View.GONE);

				break;
			case R.id.datepickerSaveBTN:

				// Set data by getting it from the date datePicker
				int year = datePicker.getYear();
				int month = datePicker.getMonth();
				int day = datePicker.getDayOfMonth();
				// DatePicker's month is zero-based like Calendar's, so it passes straight to
				// setStartDate.
				setStartDate(day, month, year);

				// Show layouts
				inputAreaLayout.setVisibility(View.VISIBLE);
				datePickerContainer.setVisibility(View.GONE);

				break;
			case R.id.shareInfoIB:
				((MainCallbacks) getActivity()).showInfoPage("popups/share.html");
				break;
			case R.id.participateInfoIB:
				((MainCallbacks) getActivity()).showInfoPage("popups/participate.html");
				break;

			// Both share buttons send the name field's current text, which can differ from
			// challengeName because that field is set only on create.
			case R.id.createChallengeShareTwitter:

				((MainCallbacks) getActivity()).shareOnTwitter(challengeNameEditText.getText().toString());

				break;
			case R.id.createChallengeShareFacebook:

				((MainCallbacks) getActivity()).shareOnFacebook(challengeNameEditText.getText().toString());

				break;
			case R.id.createChallengeCreateBTN:

				validateAndSubmit();
				break;

		}
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {

		// Touches on any top-level view except the name field hide the keyboard. Returning false
		// lets the view still handle the event normally.
		if (view.getId() != R.id.createChallengeChallengeNameET) {
			ImageUtils.hideKeyboard(getActivity(), view);
		}

		return false;

	}

}
