/*
 * Lets the user read and write daily notes for the active challenge. The screen has a header
 * showing the user's and the challenge's pictures, names and start date. Below it are two tabs:
 * one lists the notes, the other edits the note for a chosen day. onCreateView reads the challenge
 * and user from the managers and sends a getNotes request. onActivityCreated attaches the list
 * adapter. handleResult reloads the notes from the active challenge and returns to the list. The
 * notes list, titleButton and contentEdit are package-visible so NotesAdapter and SetDayListener
 * can read and write them.
 */
package com.elvivik.paleochallenge.fragments;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;

import com.elvivik.paleochallenge.R;
import com.elvivik.paleochallenge.base.CompatFragment;
import com.elvivik.paleochallenge.callbacks.MainCallbacks;
import com.elvivik.paleochallenge.customViews.PCButtonView;
import com.elvivik.paleochallenge.customViews.PCEditText;
import com.elvivik.paleochallenge.customViews.PCProfileImageView;
import com.elvivik.paleochallenge.customViews.PCTextView;
import com.elvivik.paleochallenge.model.Challenge;
import com.elvivik.paleochallenge.model.TextPair;
import com.elvivik.paleochallenge.utils.AnalyticsNames;
import com.elvivik.paleochallenge.utils.AppPreferences;
import com.elvivik.paleochallenge.utils.ChallengeManager;
import com.elvivik.paleochallenge.utils.ImageFileCache;
import com.elvivik.paleochallenge.utils.ImageUtils;
import com.elvivik.paleochallenge.utils.InAppBillingManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class NotesFragment extends CompatFragment implements OnClickListener {

	private String challengeImageId;

	PCButtonView titleButton;
	PCEditText contentEdit;

	private PCProfileImageView challengeImage;
	private PCProfileImageView userProfileImage;
	private PCTextView challengeTitle;
	private PCTextView userProfileText;
	private PCButtonView saveButton;

	private PCTextView userNameText;
	private PCTextView startDateText;
	private LinearLayout startDateContainer;

	private Challenge challenge;

	private int userId;
	private String userName;

	private LinearLayout createNoteContainer;
	private RelativeLayout viewNoteContainer;

	private PCTextView viewTab;
	private PCTextView createTab;

	/**
	 * Holds TextPair entries (day, text). The list adapter and SetDayListener read them by
	 * position.
	 */
	ArrayList notes;
	private NotesAdapter notesAdapter;

	/**
	 * One label per challenge day 1..31, so the label for day n sits at index n - 1; the picker
	 * offers the first 30.
	 */
	static final String DAY_LABELS[] = {"Day 1", "Day 2", "Day 3", "Day 4", "Day 5"
									  , "Day 6", "Day 7", "Day 8", "Day 9", "Day 10"
									  , "Day 11", "Day 12", "Day 13", "Day 14", "Day 15"
									  , "Day 16", "Day 17", "Day 18", "Day 19", "Day 20"
									  , "Day 21", "Day 22", "Day 23", "Day 24", "Day 25"
									  , "Day 26", "Day 27","Day 28", "Day 29", "Day 30"
									  , "Day 31"
									  };

	/*
	 *
	 *
	 * PRIVATE METHODS
	 *
	 *
	 */

	private void refreshNotes() {
		// The list is replaced with the active challenge's getPrizes result. The first call
		// creates and attaches the adapter. Later calls only notify it, because the adapter
		// rereads fragment.notes.
		ChallengeManager cManager = ChallengeManager.getInstance();

		notes = cManager.getActiveChallenge().getPrizes();

		if (notesAdapter != null) {
			notesAdapter.notifyDataSetChanged();
		} else {
			notesAdapter = new NotesAdapter(this, getActivity(), getResources());

			setListAdapter(notesAdapter);
		}
	}

	/**
	 * Asks the server for the notes of the active challenge type and the stored user id, or -1
	 * when none is stored. Any exception while building or sending the request is printed and
	 * swallowed, so view creation continues.
	 */
	private void fetchNotes() {
		try {
			JSONObject data = new JSONObject();
			ChallengeManager cManager = ChallengeManager.getInstance();
			AppPreferences aPrefs = AppPreferences.getInstance();

			data.put("challenge_id", cManager.getActiveChallenge().getType());
			data.put("user_id", aPrefs.getInt("user_id_key", -1));

			((MainCallbacks)getActivity()).sendRequest("https://www.service.example/v1.5/api/getNotes", data, null, true, null, "", "-1");
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Opens a dialog with a day picker. The picker starts on the day named by the current title,
	 * and its Set and Cancel buttons are wired to listeners that dismiss the dialog.
	 */
	private void showDayPicker() {
		final Dialog pickerDialog = new Dialog(getActivity());

		pickerDialog.setContentView(R.layout.pc_dialog_number_picker_layout);
		pickerDialog.setTitle(R.string.select_day);

		final NumberPicker picker = (NumberPicker) pickerDialog.findViewById(R.id.numberPicker);

		// The range 1..30 must stay within DAY_LABELS' length, because the displayed values replace
		// the numbers.
		picker.setMinValue(1);
		picker.setMaxValue(30);
		picker.setWrapSelectorWheel(false);
		picker.setDisplayedValues(DAY_LABELS);
		// A title that matches no label gives 1, so the picker then starts on Day 1.
		picker.setValue(dayNumberOf(titleButton.getText().toString()));

		PCButtonView cancelButton = (PCButtonView) pickerDialog.findViewById(R.id.numberPickerCancelBTN);
		PCButtonView setButton = (PCButtonView) pickerDialog.findViewById(R.id.numberPickerSetBTN);

		cancelButton.setOnClickListener(new CancelDayPickerListener(this, pickerDialog));
		setButton.setOnClickListener(new SetDayListener(this, picker, pickerDialog));

		pickerDialog.show();
	}

	/**
	 * Does a linear search over DAY_LABELS and returns the matching index plus one. For example,
	 * "Day 7" is found at index 6 and gives 7. A label that matches nothing gives 1.
	 */
	private int dayNumberOf(String label) {
		int retValue = 1;

		for (int orderNumber = 0; orderNumber < DAY_LABELS.length; orderNumber++) {
			if (DAY_LABELS[orderNumber].equals(label)) {
				retValue = orderNumber + 1;

				break;
			}
		}

		return retValue;
	}

	/**
	 * Needs the challenge field already set, which onCreateView does before calling it. Each of
	 * the two header pictures is shown from its stored file when one exists. Otherwise it is
	 * requested by id, unless the id is "-1".
	 */
	private void setupHeader(View view) {
		ChallengeManager cManager = ChallengeManager.getInstance();
		AppPreferences aPrefs = AppPreferences.getInstance();

		challengeTitle = (PCTextView) view.findViewById(R.id.textChallengeTitle);
		challengeTitle.setText(challenge.getName());

		challengeImage = (PCProfileImageView) view.findViewById(R.id.imageChallengeImage);
		userProfileImage = (PCProfileImageView) view.findViewById(R.id.imageUserProfileImage);

		challengeImageId = cManager.getActiveChallenge().getPictureId();

		// "-1" is the default when no profile picture id is stored, and it also means nothing gets
		// requested below.
		String userProfileImageId = aPrefs.getString("user_profile_image_id_key", "-1");

		ImageUtils.setProfileImageSize(getActivity(), challengeImage, 90);
		ImageUtils.setProfileImageSize(getActivity(), userProfileImage, 70);

		String userProfileImageTagName = "paleoChallenge_" +  userProfileImageId;
		boolean userProfileImageIdFileExists = ImageUtils.fileExists(getActivity(), userProfileImageTagName);

		userProfileImage.setTag(userProfileImageTagName);

		if (userProfileImageIdFileExists) {
			ImageFileCache.getInstance().display(userProfileImageTagName, getActivity(), userProfileImage);
		} else {
			if (!userProfileImageId.equals("-1")) {
				((MainCallbacks)getActivity()).sendRequest("https://www.service.example/v1.5/api/getPicture/" + userProfileImageId, new JSONObject(), null, true, null, "", userProfileImageId);
			}
		}


		String challengeImageTagName = "paleoChallenge_" + challengeImageId;
		boolean challengeImageFileExists = ImageUtils.fileExists(getActivity(), challengeImageTagName);

		// The tag is set before the display or request branch, so the view carries the file name
		// in every case.
		challengeImage.setTag(challengeImageTagName);

		if (challengeImageFileExists) {
			ImageFileCache.getInstance().display(challengeImageTagName, getActivity(), challengeImage);
		} else {
			if (!"-1".equals(challengeImageId)) {
				((MainCallbacks)getActivity()).sendRequest("https://www.service.example/v1.5/api/getPicture/" + challengeImageId, new JSONObject(), null, true, null, "", challengeImageId);
			}
		}

		// The profile picture is sized to 70dp in pixels. Its layout params are cast to
		// LinearLayout.LayoutParams, so the view must sit in a LinearLayout.
		int imageSide = ImageUtils.dpToPx(getActivity(),70);
	    LinearLayout.LayoutParams pictureLayoutParams = (LinearLayout.LayoutParams) userProfileImage.getLayoutParams();

	    pictureLayoutParams.width = imageSide;
	    pictureLayoutParams.height = imageSide;

	    userProfileImage.setLayoutParams(pictureLayoutParams);
	    userProfileImage.setSize(imageSide);

	    userProfileText = (PCTextView) view.findViewById(R.id.userProfileTV);

	    userNameText = (PCTextView) view.findViewById(R.id.userInfoBlockUserName);
	    userNameText.setText(userName);
	    userNameText.setVisibility(View.VISIBLE);

	    startDateContainer = (LinearLayout) view.findViewById(R.id.linearLayoutStartDate);
	    startDateContainer.setVisibility(View.VISIBLE);
	    startDateText = (PCTextView) view.findViewById(R.id.userInfoBlockDate);
	    SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
	    startDateText.setText(ImageUtils.formatDate(challenge.getStartDate()));

		String userFirstName = aPrefs.getString("user_first_name_key", "");
		String userLastName = aPrefs.getString("user_last_name_key", "");

		// Shows the stored first and last names in bold on two lines. Names that were never stored
		// show as empty lines.
		userProfileText.setText(Html.fromHtml("<strong>" + userFirstName + "<br />" + userLastName  + "</strong>"));
	}

	/**
	 * Hides both containers and clears both tab backgrounds, then reveals one container. Index 1
	 * shows the notes list and index 2 shows the editor. In each case the other tab label gets the
	 * edit_text_background colour. Any other index leaves both containers hidden.
	 */
	private void showTab(int tabIndex) {
		createNoteContainer.setVisibility(View.GONE);
		viewNoteContainer.setVisibility(View.GONE);

		createTab.setBackgroundColor(Color.TRANSPARENT);
		viewTab.setBackgroundColor(Color.TRANSPARENT);

		switch (tabIndex) {
			case 1:
				viewNoteContainer.setVisibility(View.VISIBLE);
				createTab.setBackgroundColor(getResources().getColor(R.color.edit_text_background));

				break;
			case 2:
				createNoteContainer.setVisibility(View.VISIBLE);
				viewTab.setBackgroundColor(getResources().getColor(R.color.edit_text_background));

				break;
		}
	}

	/*
	 *
	 *
	 *	CUSTOM INTERFACE IMPLEMENTATION
	 *
	 *
	 */

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The challenge and the user fields are read before setupHeader and before any Save,
		// because both use them.
		ChallengeManager cManager = ChallengeManager.getInstance();
		AppPreferences aPrefs = AppPreferences.getInstance();

		challenge = cManager.getActiveChallenge();
		userId = aPrefs.getInt("user_id_key", -1);
		userName = aPrefs.getString("user_name_key", "");

		fetchNotes();

		View v = inflater.inflate(R.layout.pc_notes_frag_layout, null);

		setupHeader(v);

		createNoteContainer = (LinearLayout) v.findViewById(R.id.noteCreateNoteContainer);
		viewNoteContainer = (RelativeLayout) v.findViewById(R.id.noteViewNoteContainer);

		viewTab = (PCTextView) v.findViewById(R.id.noteTabViewTV);
		createTab = (PCTextView) v.findViewById(R.id.noteTabCreateTV);

		titleButton = (PCButtonView) v.findViewById(R.id.noteTitle);
		contentEdit = (PCEditText) v.findViewById(R.id.noteContent);
		saveButton = (PCButtonView) v.findViewById(R.id.noteSaveBTN);

		titleButton.setOnClickListener(this);
		createTab.setOnClickListener(this);
		viewTab.setOnClickListener(this);
		saveButton.setOnClickListener(this);

		// The screen opens on the notes list tab.
		showTab(1);

		return v;
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		// The note's first value must parse as a day from 1 to 31. Otherwise parseInt or the
		// DAY_LABELS index throws.
		TextPair note = (TextPair) notes.get(position);

		// The title is the note's own day, as its row shows it.
		titleButton.setText(DAY_LABELS[Integer.parseInt(note.getFirst()) - 1]);
		contentEdit.setText(note.getSecond());

		showTab(2);

		super.onListItemClick(l, v, position, id);
	}

	@Override
	public void handleResult(Object result) {
		// Only a String result equal to this class's full name counts as the signal. Any other
		// result is ignored.
		if (result instanceof String && ((String)result).equals(this.getClass().getName())) {
			refreshNotes();
			showTab(1);
		}
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// The list starts empty here, but refreshNotes replaces it at once with the active
		// challenge's notes and attaches the adapter.
		notes = new ArrayList();

		refreshNotes();

		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.noteTabViewTV:
				showTab(1);

				break;
			case R.id.noteTabCreateTV:
				showTab(2);

				break;
			case R.id.noteTitle:
				showDayPicker();

				break;
			case R.id.noteSaveBTN:
				String errorMessage = "";

				String text = contentEdit.getText().toString();
				// Only line breaks are removed before the emptiness check. So "\n\n" counts as
				// empty and raises the error, while a note of spaces passes.
				String strippedText = text.replaceAll("\n", "");

				if (strippedText.length() == 0) {
					errorMessage += getActivity().getString(R.string.please_write_a_note);
				}

				if (errorMessage.length() == 0) {
					/*
					 * Analytics event report call
					 */

					InAppBillingManager billingManager = InAppBillingManager.getInstance();

					try {
						// Marks the notes analytics property as yes and registers the properties
						// as super properties. A JSONException here is only printed, so the note
						// request still goes out.
						billingManager.getAnalyticsProperties().put(AnalyticsNames.notes, AnalyticsNames.yes);
						billingManager.getMixpanel().registerSuperProperties(billingManager.getAnalyticsProperties());
					} catch (JSONException e) {
						e.printStackTrace();
					}

					try {
						JSONObject data = new JSONObject();

						data.put("user_id", userId);
						data.put("challenge_id", challenge.getType());
						// The day comes from the title label. A title that matches no label sends
						// day 1.
						data.put("day", dayNumberOf(titleButton.getText().toString()));
						// The unstripped text, with its line breaks, is what gets sent.
						data.put("note", text);

						// The user id and the challenge type go along with the request as an int
						// array.
						int[] notePreferences = {userId, challenge.getType()};

						((MainCallbacks)getActivity()).sendRequest("https://www.service.example/v1.5/api/createNote", data, null, true, notePreferences, "", "-1");
					} catch (JSONException e) {
						e.printStackTrace();
					}

				} else {
					((MainCallbacks)getActivity()).showError(errorMessage);
				}

				break;
		}
	}
}
