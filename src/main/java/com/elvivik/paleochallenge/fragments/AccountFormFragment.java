/*
 * One fragment serves three account forms, chosen by the "type" argument: 0 login, 1 create
 * account, 2 edit profile. onCreateView inflates the layout id given in the arguments and binds
 * only the views that form has. onClick sends the action button to the matching submit method.
 * Each submit method validates its fields, joins every error message into one string, and either
 * shows that string through MainCallbacks.showError or sends a JSON body through
 * MainCallbacks.sendRequest. In edit mode the profile photo comes from a gallery or camera chooser
 * and returns through handleResult, which shows it and saves it to a temporary file.
 */
package com.elvivik.paleochallenge.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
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
import com.elvivik.paleochallenge.customViews.PCTextView;
import com.elvivik.paleochallenge.utils.AnalyticsNames;
import com.elvivik.paleochallenge.utils.AppPreferences;
import com.elvivik.paleochallenge.utils.EmailValidator;
import com.elvivik.paleochallenge.utils.ImageUtils;
import com.elvivik.paleochallenge.utils.InAppBillingManager;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Views are bound per mode in onCreateView, so each method should touch only the views of the form
 * selected by type.
 */
public class AccountFormFragment extends BaseFragment implements View.OnClickListener, View.OnTouchListener {

	/**
	 * Edit-form views; they stay null in login and create modes because onCreateView binds them
	 * only when type is 2.
	 */
	private PCEditText firstNameField;
	private PCEditText lastNameField;
	private PCTextView titleView;
	private PCEditText yearBornField;
	private PCProfileImageView profileImage;
	private ImageView maleIcon;
	private ImageView femaleIcon;
	/**
	 * Bound in every mode, while textActionButton is bound only outside edit mode.
	 */
	private PCButtonView actionButton;
	private PCButtonView textActionButton;
	
	/**
	 * Form mode taken from the arguments; read by onCreateView, onClick and onTouch to decide
	 * which views exist and which request is sent.
	 */
	private int type;
	/**
	 * Kept only so it can be passed on unchanged when the create form switches to the login page.
	 */
	private int fromAccount;
	/**
	 * 1 for male and 2 for female; sent as is in the edit request and mapped to the analytics
	 * gender value.
	 */
	private int gender;
	public PictureSourceListener listener;
	/**
	 * Login and create fields; the repeat field may be absent from a layout, which is why
	 * onCreateView checks it for null.
	 */
	private PCEditText emailField;
	private PCEditText passwordField;
	private PCEditText repeatPasswordField;
	
	/**
	 * The host activity must implement PictureSourceListener; otherwise attaching fails with
	 * ClassCastException.
	 */
	@Override 
	public void onAttach(Activity activity) {                
		super.onAttach(activity);            
		try {                
			this.listener = (PictureSourceListener)activity;            
		} 
		catch (ClassCastException e) {                
			throw new ClassCastException(activity.toString() + " must implement PictureSourceListener");            
		}        
	}
	
	/**
	 * Item positions are 0 for gallery and 1 for camera; ProfilePhotoSourceListener receives that
	 * position, so keep this order.
	 */
	private void showPhotoChooser() {
    	final CharSequence[] items = {
    			getString(R.string.browse_gallery),
    			getString(R.string.take_photo)
    			};
    	AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
    	builder.setTitle(R.string.please_choose_from_);
    	builder.setItems(items, new ProfilePhotoSourceListener(this));
    	builder.setNegativeButton(getString(R.string.cancel), new DismissDialogListener(this));
    	AlertDialog alert = builder.create();
    	alert.show();
    }

	/**
	 * The arguments bundle must be set, because layoutId, type and fromAccountKey are read from it
	 * directly.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Bundle bundle = getArguments();
		int layoutId = bundle.getInt("layoutId");
		type = bundle.getInt("type");
		fromAccount = bundle.getInt("fromAccountKey");
		View view = inflater.inflate(layoutId, null);
			
		actionButton = (PCButtonView) view.findViewById(R.id.actionBtn);
		actionButton.setOnClickListener(this);
		
		// The default is male; the edit branch below also highlights the male icon to match.
		gender = 1;
		
		applyFonts(view);
		
		// Login and create forms share the email and password fields; the repeat-password field is
		// handled only if the layout has it.
		if(type != 2){
			textActionButton = (PCButtonView) view.findViewById(R.id.textActionBtn);
			emailField = (PCEditText) view.findViewById(R.id.emailET);
			passwordField = (PCEditText) view.findViewById(R.id.passwordET);
			repeatPasswordField = (PCEditText) view.findViewById(R.id.repeatPasswordET);
			passwordField.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
			// Setting the transformation method after the input type makes sure the typed
			// characters are shown masked.
			passwordField.setTransformationMethod(PasswordTransformationMethod.getInstance());
			if(repeatPasswordField != null){
				repeatPasswordField.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
				repeatPasswordField.setTransformationMethod(PasswordTransformationMethod.getInstance());
				repeatPasswordField.setText("");
			}
			textActionButton.setOnClickListener(this);
		}
	
		else{
			titleView = (PCTextView)view.findViewById(R.id.titleBarTV);
			firstNameField = (PCEditText) view.findViewById(R.id.firstNameET);
			lastNameField = (PCEditText) view.findViewById(R.id.lastNameET);
			yearBornField = (PCEditText) view.findViewById(R.id.yearBornET);
			yearBornField.setInputType(InputType.TYPE_CLASS_NUMBER);
			profileImage = (PCProfileImageView)view.findViewById(R.id.profileIV);
			// 95 dp converted to pixels for the screen density, for example 285 px at a 3x
			// density; the value sets both the layout params and the view's own drawing size.
			int size = ImageUtils.dpToPx(getActivity(), 95);
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)profileImage.getLayoutParams();
			params.width = size;
			params.height = size;
			profileImage.setLayoutParams(params);
			profileImage.setSize(size);
			// Starts with no image and a visible border until a photo is picked.
			profileImage.setImage(null);
			profileImage.setBorderEnabled(true);
			profileImage.setOnClickListener(this);
			maleIcon = (ImageView) view.findViewById(R.id.PCUserInfoGenderMaleIV);
			femaleIcon = (ImageView) view.findViewById(R.id.PCUserInfoGenderfemaleIV);
			maleIcon.setOnClickListener(this);
			femaleIcon.setOnClickListener(this);
			Typeface bold = Typeface.createFromAsset(getActivity().getAssets(), "fonts/" + "HelveticaNeueLTStd_Bd" + ".ttf");
			firstNameField.setTypeface(bold);
			lastNameField.setTypeface(bold);
			yearBornField.setTypeface(bold);
			titleView.setText("SETUP");
			updateGenderSelection(R.id.PCUserInfoGenderMaleIV);
		}
		
		// The root must be a ViewGroup or the cast fails. Only its direct children get the touch
		// listener, so touches on nested views do not reach onTouch.
		ViewGroup layout = (ViewGroup)view;
		int count = layout.getChildCount();
		View child;
		for(int i = 0; i < count; i++){
			child = ((ViewGroup)view).getChildAt(i);
			child.setOnTouchListener(this);
		}
					
		return view;
	}
	
	/**
	 * Sets the thin typeface on whichever of the four heading views the inflated layout contains
	 * and skips the missing ones, so the same method fits both the login and the create layout.
	 */
	private void applyFonts(View view){
		Typeface light = Typeface.createFromAsset(getActivity().getAssets(), "fonts/" + "HelveticaNeueLTStd_Th" + ".ttf");
		PCTextView loginLoginToTV = (PCTextView) view.findViewById(R.id.loginLoginToTV);
		PCTextView loginPaleoChallengeTV = (PCTextView) view.findViewById(R.id.loginPaleoChallengeTV);
		PCTextView signupWelcomeToTV = (PCTextView) view.findViewById(R.id.signupWelcomeToTV);
		PCTextView signupPaleoChallengeTV = (PCTextView) view.findViewById(R.id.signupPaleoChallengeTV);
		if(loginLoginToTV != null){
			loginLoginToTV.setTypeface(light);
		}
		if(loginPaleoChallengeTV != null){
			loginPaleoChallengeTV.setTypeface(light);
		}
		if(signupWelcomeToTV != null){
			signupWelcomeToTV.setTypeface(light);
		}
		if(signupPaleoChallengeTV != null){
			signupPaleoChallengeTV.setTypeface(light);
		}
	}
	
	@Override
	public void handleResult(Object result) {
		// Only useful in edit mode, where profileImage exists. URIs whose text contains "/http"
		// are ignored; others are decoded with rotation, shown and saved as
		// paleoChallengeTemp.jpeg. SaveImageTask hands back the picked image as a file path.
		if(result instanceof String && ((String)result).startsWith("/")){
			// A plain path such as "/storage/x.jpg" becomes a file Uri, so both forms of result
			// take the Uri branch below.
			result = Uri.fromFile(new File((String)result));
		}
		if(result instanceof Uri){
			Uri uri = (Uri)result;
			if(!uri.toString().contains("/http")){
				Bitmap bitmap = ImageUtils.getRotatedBitmapFromUri(getActivity(), uri);
				// The picked photo is shown at 80 dp, smaller than the 95 dp size set for the
				// empty image in onCreateView.
				int size = ImageUtils.dpToPx(getActivity(), 80);
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)profileImage.getLayoutParams();
				params.width = size;
				params.height = size;
				profileImage.setLayoutParams(params);
				profileImage.setSize(size);
				profileImage.setImage(bitmap);
				ImageUtils.saveBitmap(getActivity(), "paleoChallengeTemp.jpeg", bitmap);
			}
		}
	}
	
	/**
	 * Turns both icons off, then turns on the one matching viewId and sets gender. Any other id
	 * leaves both icons off and gender unchanged.
	 */
	private void updateGenderSelection(int viewId){
    	Resources res = getResources();
    	maleIcon.setImageDrawable(res.getDrawable(R.drawable.paleo_create_challennge_gender_male_off));
    	femaleIcon.setImageDrawable(res.getDrawable(R.drawable.paleo_create_challennge_gender_female_off));
    	switch(viewId){
    	case R.id.PCUserInfoGenderMaleIV:
    		gender = 1;
    		maleIcon.setImageDrawable(res.getDrawable(R.drawable.paleo_create_challennge_gender_male_on));
    		break;
    	case R.id.PCUserInfoGenderfemaleIV:
    		gender = 2;
    		femaleIcon.setImageDrawable(res.getDrawable(R.drawable.paleo_create_challennge_gender_female_on));
    	}
	}

	/**
	 * Dispatches by view id. textActionBtn gets this listener only outside edit mode: on the
	 * create form it switches to login, and on the login form it requests a lost password.
	 * actionBtn picks the submit method by type.
	 */
	@Override
	public void onClick(View view) {
		if(view.getId() == R.id.textActionBtn){
			if(type == 1){
				Bundle b = new Bundle();
				// Type 0 with the login layout makes page 15 show the login form, keeping the same
				// fromAccountKey value.
				b.putInt("type", 0);
				b.putInt("layoutId", R.layout.pc_login_frag_layout);
				b.putInt("fromAccountKey", fromAccount);
				MainCallbacks callback = (MainCallbacks) getActivity();
				callback.openPage(15, b);
			}
			else{
				submitLostPassword();
			}
		}
		else if(view.getId() == R.id.actionBtn){
			if(type == 1){
				submitCreateAccount();
			}
			else if(type == 0){
				submitLogin();
			}
			else{
				submitEditAccount();
			}
		}
		else if(view.getId() == R.id.profileIV){
			// Only the edit form sets this listener on the profile image.
			showPhotoChooser();
		}
		else if(view.getId() == R.id.PCUserInfoGenderfemaleIV || view.getId() == R.id.PCUserInfoGenderMaleIV){
    		updateGenderSelection(view.getId());
    	}
	}
	
	/**
	 * Checks email and password and appends each error to one string. For example, a bad email
	 * with the password "abc" shows both the email message and the password message. With no
	 * errors it posts the email and password to the create-account service.
	 */
	public void submitCreateAccount(){
		String error = "";
		String email = emailField.getText().toString();
		String password = passwordField.getText().toString();
		boolean isValid = EmailValidator.isValid(email);
		if(!isValid){
			error = getString(R.string.error_invalid_email_address);
		}
		// Passwords need at least 4 characters. The match check runs only when the length passes,
		// so a short password reports its length and not a mismatch.
		if(password.length() < 4){
			error += getString(R.string.error_invalid_password);
		}
		else if(!password.equals(repeatPasswordField.getText().toString())){
			error += getString(R.string.error_password_match);
		}
		if(error.length() == 0){
			try {
				JSONObject dataObjects = new JSONObject();
				dataObjects.put("email", email);
				dataObjects.put("password", password);
				MainCallbacks callback = (MainCallbacks) getActivity();
				callback.sendRequest("https://www.service.example/v1.5/api/createAccount", dataObjects, null, false, null, getString(R.string.message_create_account), "-1");
			} catch (JSONException e) {
				// With non-null keys and string values put does not throw here; if it did, the
				// error is only logged and no request or message follows.
				e.printStackTrace();
			}
		}
		else{
			MainCallbacks callback = (MainCallbacks) getActivity();
			callback.showError(error);
		}
	}
	
	/**
	 * Same pattern as create account, but it only requires a non-empty password, with no length or
	 * repeat check, and it posts to the login service.
	 */
	public void submitLogin(){
		String error = "";
		String email = emailField.getText().toString();
		String password = passwordField.getText().toString();
		boolean isValid = EmailValidator.isValid(email);
		if(!isValid){
			error = getString(R.string.error_invalid_email_address);
		}
		if(password.length() == 0){
			error += getString(R.string.error_invalid_password);
		}
		if(error.length() == 0){
			try {
				JSONObject dataObjects = new JSONObject();
				dataObjects.put("email", email);
				dataObjects.put("password", password);
				MainCallbacks callback = (MainCallbacks) getActivity();
				callback.sendRequest("https://www.service.example/v1.5/api/login", dataObjects, null, false, null, getString(R.string.message_login), "-1");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		else{
			MainCallbacks callback = (MainCallbacks) getActivity();
			callback.showError(error);
		}
	}
	
	/**
	 * Needs only a valid email; it sends the email alone, or shows the email error.
	 */
	public void submitLostPassword(){
		String error = "";
		String email = emailField.getText().toString();
		boolean isValid = EmailValidator.isValid(email);
		if(!isValid){
			error = getString(R.string.error_invalid_email_address);
		}
		if(error.length() == 0){
			try {
				JSONObject dataObjects = new JSONObject();
				dataObjects.put("email", email);
				MainCallbacks callback = (MainCallbacks) getActivity();
				callback.sendRequest("https://www.service.example/v1.5/api/lostPassword", dataObjects, null, false, null, getString(R.string.message_lost_password), "-1");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		else{
			MainCallbacks callback = (MainCallbacks) getActivity();
			callback.showError(error);
		}
	}
	
	/**
	 * Requires a non-empty first name and last name and a year of exactly 4 characters. On success
	 * it first registers gender and year as analytics super properties, then sends the stored user
	 * id, names, year and gender.
	 */
	public void submitEditAccount(){
		String error = "";
		String firstName = firstNameField.getText().toString();
		String lastName = lastNameField.getText().toString();
		String yearBorn = yearBornField.getText().toString();
		if(firstName.length() == 0){
			error += getString(R.string.error_first_name);
		}
		if(lastName.length() == 0){
			error += getString(R.string.error_last_name);
		}
		// Only the length is checked: "1985" passes and "985" fails; "0000" also passes, since the
		// number input type only limits typing to digits.
		if(yearBorn.length() != 4){
			error += getString(R.string.error_year_born);
		}
		if(error.length() == 0){
			InAppBillingManager billingManager = InAppBillingManager.getInstance();
			try {
				// A gender of 1 maps to the male value, anything else to the female value.
				billingManager.getAnalyticsProperties().put(AnalyticsNames.genderKey, gender == 1?AnalyticsNames.male:AnalyticsNames.female);
				billingManager.getAnalyticsProperties().put(AnalyticsNames.ageKey, yearBorn);
				// The shared properties object is changed in place and registered again, so later
				// analytics events carry the new gender and age.
				billingManager.getMixpanel().registerSuperProperties(billingManager.getAnalyticsProperties());
			} catch (JSONException e) {
				// A JSON error here is only logged and does not stop the account request below.
				e.printStackTrace();
			} 
			try {
				JSONObject dataObjects = new JSONObject();
				// -1 is sent when no user id is stored in preferences.
				dataObjects.put("user_id", AppPreferences.getInstance().getInt("user_id_key", -1));
				dataObjects.put("first_name", firstName);
				dataObjects.put("last_name", lastName);
				dataObjects.put("birth_year", yearBorn);
				dataObjects.put("gender", gender);
				MainCallbacks callback = (MainCallbacks) getActivity();
				callback.sendRequest("https://www.service.example/v1.5/api/editAccount", dataObjects, null, false, null, getString(R.string.message_edit_account), "-1");
			} catch (Exception e) {
				// This broad catch only logs any failure while building or sending the request;
				// the user sees no error.
				e.printStackTrace();
			}
		}
		else{
			MainCallbacks callback = (MainCallbacks) getActivity();
			callback.showError(error);
		}
	}

	/**
	 * Hides the soft keyboard when the touched view is not one of the current form's text fields;
	 * the empty branches leave touches on fields alone. Returns false so the touch still gets its
	 * normal handling, such as focusing a field.
	 */
	@Override
	public boolean onTouch(View view, MotionEvent event) {
		if(type == 1){
			if(view.getId() == R.id.emailET || view.getId() == R.id.passwordET || view.getId() == R.id.repeatPasswordET){
				
			}
			else{
				ImageUtils.hideKeyboard(getActivity(), view);
			}
		}
		else if(type == 0){
			if(view.getId() == R.id.emailET || view.getId() == R.id.passwordET){
				
			}
			else{
				ImageUtils.hideKeyboard(getActivity(), view);
			}
		}
		else{
			if(view.getId() == R.id.firstNameET || view.getId() == R.id.lastNameET || view.getId() == R.id.yearBornET){
				
			}
			else{
				ImageUtils.hideKeyboard(getActivity(), view);
			}
		}
		return false;
	}

}
