/*
 * Feedback form where the user enters an email address and a message. submitFeedback checks both
 * fields. If they pass, it posts them with the app's version name and the Android SDK level
 * through MainCallbacks.sendRequest; if not, it shows all collected errors at once. Touches on the
 * form's other direct children hide the soft keyboard, while touches on the two fields leave it
 * open.
 */
package com.elvivik.paleochallenge.fragments;

import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.elvivik.paleochallenge.R;
import com.elvivik.paleochallenge.base.BaseFragment;
import com.elvivik.paleochallenge.callbacks.MainCallbacks;
import com.elvivik.paleochallenge.customViews.PCButtonView;
import com.elvivik.paleochallenge.customViews.PCEditText;
import com.elvivik.paleochallenge.utils.EmailValidator;
import com.elvivik.paleochallenge.utils.ImageUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackFragment extends BaseFragment implements View.OnClickListener, View.OnTouchListener{

	private PCEditText emailField;
	private PCEditText contentField;
	private PCButtonView submitButton;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		View myView = inflater.inflate(R.layout.pc_feedback_frag_layout,null);

		emailField = (PCEditText) myView.findViewById(R.id.feedbackEmailET);

        contentField = (PCEditText) myView.findViewById(R.id.feedbackContentET);
        submitButton = (PCButtonView) myView.findViewById(R.id.feedbackSubmitBTN);

        // The message field accepts several lines of text.
        contentField.setSingleLine(false);
        contentField.setGravity(Gravity.TOP);
        contentField.setGravity(Gravity.LEFT);

        submitButton.setOnClickListener(this);

        // Only direct children of the root view get the touch listener; views nested deeper are
        // not covered.
        ViewGroup myViewGroup = ((ViewGroup)myView);
        int childCount = myViewGroup.getChildCount();
        for(int i = 0; i<childCount; i++) {
        	View viewIn = myViewGroup.getChildAt(i);
        	viewIn.setOnTouchListener(this);
        }

		return myView;
	}

	@Override
	public void onClick(View view) {
		switch(view.getId()) {
			case R.id.feedbackSubmitBTN:
				submitFeedback();
				break;
		}
	}

	private void submitFeedback() {
		String emailAddress = emailField.getText().toString();
		String body = contentField.getText().toString();
		String versionName = "";
		int platformVersion = Build.VERSION.SDK_INT;

		try {
			// Version name of the installed package. If the lookup fails it becomes "Unknown
			// version", so the request can still go out.
			versionName = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			versionName = "Unknown version";
		}

		// Error messages are appended, so an invalid email and an empty body both appear in one
		// error.
		String errorString = "";
		if(!EmailValidator.isValid(emailAddress))
			errorString += getString(R.string.error_invalid_email_address);

		// Line breaks are removed before the length check, so a body of only newlines counts as
		// empty; spaces still count as content.
		if(body.replaceAll("\\r|\\n", "").length() == 0)
			errorString += getString(R.string.error_feedback_content);

		if(errorString.length() == 0) {
			try {
				JSONObject data = new JSONObject();
				data.put("email_address", emailAddress);
				data.put("body", body);
				data.put("app_version", versionName);
				data.put("platform","Android");
				data.put("platform_version", platformVersion);

				((MainCallbacks)getActivity()).sendRequest("https://www.service.example/v1.5/api/postFeedback",data,null,false,null,getString(R.string.message_feedback_submitting),"-1");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			((MainCallbacks)getActivity()).showError(errorString);
		}
	}

	/**
	 * Hides the keyboard for touches on anything but the two fields; returning false leaves the
	 * event to the view's normal handling.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if(v.getId() != R.id.feedbackEmailET && v.getId() != R.id.feedbackContentET)
			ImageUtils.hideKeyboard(getActivity(), v);
		return false;
	}

}
