/*
 * Shows and edits the user's profile. loadProfile fills the form from AppPreferences, the two
 * icons choose the gender through setGender, and saveProfile validates the fields and sends an
 * edit-account request through the activity. Tapping the picture opens a gallery-or-camera dialog
 * whose choice goes to the activity as PictureSourceListener, captured in onAttach; a later String
 * result then shows the temp photo file. Touches on layout children other than the text fields
 * hide the keyboard.
 */
package com.elvivik.paleochallenge.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.elvivik.paleochallenge.R;
import com.elvivik.paleochallenge.base.BaseFragment;
import com.elvivik.paleochallenge.callbacks.MainCallbacks;
import com.elvivik.paleochallenge.callbacks.PictureSourceListener;
import com.elvivik.paleochallenge.customViews.PCButtonView;
import com.elvivik.paleochallenge.customViews.PCEditText;
import com.elvivik.paleochallenge.customViews.PCProfileImageView;
import com.elvivik.paleochallenge.utils.AppPreferences;
import com.elvivik.paleochallenge.utils.EmailValidator;
import com.elvivik.paleochallenge.utils.ImageFileCache;
import com.elvivik.paleochallenge.utils.ImageUtils;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * User settings page
 */
public class SettingsFragment extends BaseFragment implements View.OnClickListener, View.OnTouchListener {

	private PCProfileImageView profileImage;
	private PCEditText firstNameEdit, lastNameEdit, birthYearEdit, emailEdit, passwordEdit;
	private ImageView maleIcon, femaleIcon;
	private PCButtonView saveButton, cancelButton;

	/**
	 * Set in onAttach from the activity; PhotoChoiceListener reads it.
	 */
	PictureSourceListener photoListener;
	/**
	 * 1 for the male icon and 2 for the female icon; saveProfile sends it as "gender".
	 */
	private int gender = 1;

	/**
	 * Item 0 is the gallery and item 1 the camera, the indices PhotoChoiceListener switches on;
	 * Cancel only closes the dialog.
	 */
	private void showPhotoDialog() {
		CharSequence items[] = new CharSequence[] {
			getString(R.string.browse_gallery),
			getString(R.string.take_photo)
		};

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

		builder.setTitle(R.string.please_choose_from_);
		builder.setItems(items, new PhotoChoiceListener(this));
		builder.setNegativeButton(getString(R.string.cancel), new DismissListener(this));
		builder.create().show();

	}

	/**
	 * Checks every field and joins all the error texts, so the user sees each problem at once; the
	 * request is built only when there are no errors. An empty password is left out of the
	 * request, while 1 to 3 characters is an error.
	 */
	private void saveProfile() {
		String firstName = firstNameEdit.getText().toString();
		String lastName = lastNameEdit.getText().toString();
		String birthYear = birthYearEdit.getText().toString();
		String email = emailEdit.getText().toString();
		String password = passwordEdit.getText().toString();

		String errorMsg = "";

		if (firstName.length() == 0) {
			errorMsg += getString(R.string.error_first_name);
		}

		if (lastName.length() == 0) {
			errorMsg += getString(R.string.error_last_name);
		}

		// Needs exactly four characters; the field accepts digits only.
		if (birthYear.length() != 4) {
			errorMsg += getString(R.string.error_year_born);
		}

		if (!EmailValidator.isValid(email)) {
			errorMsg += getString(R.string.error_invalid_email_address);
		}

		if (password.length() > 0 && password.length() < 4) {
			errorMsg += getString(R.string.error_invalid_password);
		}

		if (errorMsg.length() == 0) {
			try {
				JSONObject params = new JSONObject();
				// -1 when no user id is stored.
				params.put("user_id", AppPreferences.getInstance().getInt(
					"user_id_key", -1));
				params.put("birth_year", birthYear);
				params.put("email", email);
				params.put("gender", gender);
				params.put("first_name", firstName);
				params.put("last_name", lastName);
				if (password.length() > 0) {
					params.put("password", password);
				}

				((MainCallbacks) getActivity()).sendRequest("https://www.service.example/v1.5/api/editAccount", params,
					new ArrayList(), false, getClass().getName(),
					getString(R.string.message_edit_account),
					"-1");
			} catch (Exception e) {
				e.printStackTrace();
			}

		} else {
			((MainCallbacks) getActivity()).showError(errorMsg);
		}

	}

	/**
	 * Turns both icons off, then lights the chosen one. Any code other than 1 or 2, such as -1
	 * from loadProfile, falls back to male.
	 */
	void setGender(int theGender) {
		Resources res = getResources();

		maleIcon.setImageDrawable(res
			.getDrawable(R.drawable.paleo_create_challennge_gender_male_off));

		femaleIcon.setImageDrawable(res
			.getDrawable(R.drawable.paleo_create_challennge_gender_female_off));

		switch (theGender) {
			case 1:
				maleIcon.setImageDrawable(res
					.getDrawable(R.drawable.paleo_create_challennge_gender_male_on));

				gender = 1;
				break;

			case 2:
				femaleIcon.setImageDrawable(res
					.getDrawable(R.drawable.paleo_create_challennge_gender_female_on));

				gender = 2;
				break;

			default:
				maleIcon.setImageDrawable(res
					.getDrawable(R.drawable.paleo_create_challennge_gender_male_on));

				gender = 1;
				break;
		}

	}

	private void setGenderListeners() {
		maleIcon.setOnClickListener(new GenderMaleClickListener(this));

		femaleIcon.setOnClickListener(new GenderFemaleClickListener(this));

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// Removes any earlier temp photo, the file that handleResult displays, before the page is
		// built.
		ImageUtils.deleteFile(getActivity(), "paleoChallengeTemp.jpeg");

		View view = inflater.inflate(R.layout.pc_settings_frag_layout, null);

		profileImage = (PCProfileImageView) view.findViewById(R.id.profileIV);
		profileImage.setOnClickListener(this);

		// 95 dp converted to pixels, used for both the layout size and the view's own size.
		int imageSize = ImageUtils.dpToPx(getActivity(), 95);

		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) profileImage
			.getLayoutParams();
		params.width = imageSize;
		params.height = imageSize;

		profileImage.setLayoutParams(params);
		profileImage.setSize(imageSize);

		firstNameEdit = (PCEditText) view.findViewById(R.id.firstNameET);
		lastNameEdit = (PCEditText) view.findViewById(R.id.lastNameET);
		birthYearEdit = (PCEditText) view.findViewById(R.id.settingYearBornET);
		emailEdit = (PCEditText) view.findViewById(R.id.settingEmailET);
		maleIcon = (ImageView) view.findViewById(R.id.settingGenderMaleIV);
		femaleIcon = (ImageView) view.findViewById(R.id.settingGenderfemaleIV);
		passwordEdit = (PCEditText) view.findViewById(R.id.settingPasswordET);

		birthYearEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
		emailEdit.setInputType(InputType.TYPE_CLASS_TEXT
			| InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
		passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT
			| InputType.TYPE_TEXT_VARIATION_PASSWORD);

		saveButton = (PCButtonView) view.findViewById(R.id.settingSaveBTN);
		cancelButton = (PCButtonView) view.findViewById(R.id.settingCancelBTN);
		saveButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);

		// Only the root's direct children get the touch listener; views nested deeper do not.
		int children = ((ViewGroup) view).getChildCount();

		for (int x = 0; x < children; x++) {
			View child = ((ViewGroup) view).getChildAt(x);
			child.setOnTouchListener(this);
		}

		// Male is set first as a default; loadProfile then applies the stored gender, and the
		// listeners are attached last.
		setGender(1);
		loadProfile();
		setGenderListeners();

		return view;
	}

	/**
	 * Fills the form from stored preferences. An empty birth year becomes 0 and shows as blank, an
	 * empty gender becomes -1 and shows as male, and an empty image id becomes "-1". Non-numeric
	 * year or gender text throws NumberFormatException.
	 */
	public void loadProfile() {
		int year = 0;
		if (AppPreferences.getInstance().getString("user_birth_year_key", "0")
			.equals("")) {
			year = 0;
		} else {
			year = Integer.parseInt(AppPreferences.getInstance().getString(
				"user_birth_year_key", "0"));
		}

		int gen = 1;
		if (AppPreferences.getInstance().getString("user_gender_key", "-1")
			.equals("")) {
			gen = -1;
		} else {
			gen = Integer.parseInt(AppPreferences.getInstance().getString(
				"user_gender_key", "-1"));
		}

		String email = AppPreferences.getInstance().getString("user_email_key", "");

		String firstName = AppPreferences.getInstance().getString("user_first_name_key",
			"");

		String lastName = AppPreferences.getInstance().getString("user_last_name_key",
			"");

		String imgID = "-1";
		if (AppPreferences.getInstance().getString("user_profile_image_id_key", "-1").equals("")) {
			imgID = "-1";
		} else {
			imgID = AppPreferences.getInstance().getString("user_profile_image_id_key", "-1");
		}

        birthYearEdit.setText(year != 0 ? ( "" + year ) : ( "" ));

		setGender(gen);

		emailEdit.setText(email);
		// The profile picture is read from a file named after the stored image id; when none
		// loads, the view shows an empty picture with a border.
		Bitmap imageBM = ImageUtils.loadBitmapFromFile(getActivity(), "paleoChallenge_" + imgID);

		if (imageBM != null) {
			profileImage.setImage(imageBM);
		} else {
			profileImage.setBorderEnabled(true);
			profileImage.setImage(null);
		}

		firstNameEdit.setText(firstName);
		lastNameEdit.setText(lastName);

	}

	/**
	 * The activity must implement PictureSourceListener; photo choices are sent to it.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		try {
			// Rethrows with the activity's name in the message.
			photoListener = (PictureSourceListener) activity;
		} catch (final ClassCastException e) {
			throw new ClassCastException(activity.toString()
				+ " must implement PictureSourceListener");
		}
	}

	/**
	 * Any String result, once the view exists, replaces the picture with the temp photo file
	 * through ImageFileCache. The old image is cleared first, and the view is tagged with the file
	 * name.
	 */
	@Override
	public void handleResult(Object result) {

		if (result instanceof String && profileImage != null) {

			profileImage.setImage(null);

			profileImage.setImageBitmap(null);

			profileImage.setTag("paleoChallengeTemp.jpeg");

			ImageFileCache.getInstance().display("paleoChallengeTemp.jpeg", getActivity(),
				profileImage);
		}

	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.settingSaveBTN:
				saveProfile();
				break;
			case R.id.settingCancelBTN:
				((MainCallbacks) getActivity()).openPage(7, null);
				break;

			case R.id.profileIV:
				showPhotoDialog();
				break;

			default:
				break;
		}
	}

	/**
	 * Touching any watched view other than the five text fields hides the keyboard; returning
	 * false lets the view still handle the event.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (v.getId() != R.id.firstNameET && v.getId() != R.id.lastNameET
			&& v.getId() != R.id.settingYearBornET && v.getId() != R.id.settingEmailET
			&& v.getId() != R.id.settingPasswordET) {
			ImageUtils.hideKeyboard(getActivity(), v);
		}

		return false;
	}

}
