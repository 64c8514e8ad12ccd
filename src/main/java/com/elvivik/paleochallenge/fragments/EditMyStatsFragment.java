/*
 * Screen for editing one stat of the active challenge, chosen by the "type" argument: type 0 edits
 * before and after photos, and types 1 to 6 edit before and after values. onCreateView picks the
 * layout and the Card from the active challenge's participants, then routes clicks to onClick.
 * Value taps open a number dialog whose MeasurementInputListener writes into the Card. Photo taps
 * open a source dialog whose ImageSourceClickListener sets selectedImageIndex before the host
 * returns a result through handleResult. saveStats then posts the values as JSON or uploads the
 * picked temp photos.
 */
package com.elvivik.paleochallenge.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.text.InputType;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.elvivik.paleochallenge.R;
import com.elvivik.paleochallenge.base.BaseFragment;
import com.elvivik.paleochallenge.customViews.PCButtonView;
import com.elvivik.paleochallenge.customViews.PCTextView;
import com.elvivik.paleochallenge.model.Card;
import com.elvivik.paleochallenge.model.KeyValue;
import com.elvivik.paleochallenge.navigation.TabController;
import com.elvivik.paleochallenge.publica.ImageUtils;
import com.elvivik.paleochallenge.publica.view.PublicaImageView;
import com.elvivik.paleochallenge.utils.AnalyticsNames;
import com.elvivik.paleochallenge.utils.AppPreferences;
import com.elvivik.paleochallenge.utils.ChallengeManager;
import com.elvivik.paleochallenge.utils.ImageFileCache;
import com.elvivik.paleochallenge.utils.InAppBillingManager;
import com.elvivik.paleochallenge.utils.TabInfo;
import com.elvivik.paleochallenge.callbacks.MainCallbacks;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class EditMyStatsFragment extends BaseFragment implements View.OnClickListener{

    /**
     * Stat being edited: 0 for photos, and 1 to 6 for weight, body composition, waist, hip, thigh
     * and arm, going by the resources each case in onCreateView loads. setupHeader, onClick and
     * saveStats all branch on it.
     */
    private int measurementType = 0;


    private PublicaImageView beforeImageIV;
    private PublicaImageView afterImageIV;
    private PCTextView beforeSelectTV;
    private PCTextView afterSelectTV;
    /**
     * Set only by handleResult when a new photo lands in that slot's temp file; saveStats uploads
     * just the slots flagged here.
     */
    private boolean hasBeforePhoto;
    private boolean hasAfterPhoto;
    private PCButtonView saveButton;
    private PCButtonView cancelButton;
    private Typeface typeface;
    private String statKey;
    private PCTextView titleTV;
    /**
     * Card for this stat. For type 0 its body and image URL hold the before and after photo names;
     * otherwise they hold the before and after values. It is package-private so
     * MeasurementInputListener can update it.
     */
    Card measurement;

    private ImageView bodyImage;
    /**
     * Package-private so MeasurementInputListener can compare the dialog's target id with them and
     * update their text; both stay null on the photo screen.
     */
    PCTextView beforeValueTV;
    PCTextView afterValueTV;
    private PCTextView descriptionTitleTV;
    private PCTextView descriptionBodyTV;
    private Button cancelBtn;
    private Button saveBtn;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // onCreateView can run again on the same fragment instance, so these are reset here; the
        // arguments then set the type.
        measurementType = 0;
        hasBeforePhoto = false;
        hasAfterPhoto = false;

        // Default layout. Cases 3 to 6 keep it because it holds the body picture that setupHeader
        // fills; cases 0 to 2 inflate their own.
        View myView = inflater.inflate(R.layout.pc_edit_my_stats_frag_layout,null);

        Bundle bundle = this.getArguments();
        if(bundle!= null)
        {
            measurementType = bundle.getInt("type");
        }
        else
            measurementType = 0;

        // The participants list is indexed by stat type, so type 3 reads the Card at position 3.
        // With no arguments the type is 0, which reads the photo Card.
        measurement = (Card) ChallengeManager.getInstance().getActiveChallenge().getParticipants().get(measurementType);

        String text = "";
        String description = "";
        String descriptionContent = "";
        // Stays -1 for types 1 and 2, whose layout has no body picture; setupHeader skips the
        // image for those two types.
        int imageId = -1;
        statKey = "";

        switch (measurementType) {
            case 0: {
                // The photo screen is built entirely inside this case and returns early, so
                // setupHeader and the wiring of the value buttons below never run for type 0.
                myView = inflater.inflate(R.layout.pc_my_stats_frag_pictures_layout,null);
                text = getActivity().getString(R.string.my_picture);

                titleTV = (PCTextView) myView.findViewById(R.id.titleBarTV);
                titleTV.setText(text);
                titleTV.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER);

                beforeImageIV = (PublicaImageView) myView.findViewById(R.id.beforeValueIV);
                afterImageIV = (PublicaImageView) myView.findViewById(R.id.afterValueIV);
                // Each tag starts as the temp file name that a picked photo is written to, and is
                // replaced by the saved name when that file exists.
                beforeImageIV.setTag("paleoChallengeBeforeTemp.jpeg");
                afterImageIV.setTag("paleoChallengeAfterTemp.jpeg");

                beforeSelectTV = (PCTextView) myView.findViewById(R.id.textBeforeSelectImageTV);
                afterSelectTV = (PCTextView) myView.findViewById(R.id.textAfterSelectImageTV);
                saveButton = (PCButtonView) myView.findViewById(R.id.measurementPictureSaveBTN);
                cancelButton = (PCButtonView) myView.findViewById(R.id.measurementPictrueCancelBTN);

                beforeSelectTV.setOnClickListener(this);
                afterSelectTV.setOnClickListener(this);
                beforeImageIV.setOnClickListener(this);
                afterImageIV.setOnClickListener(this);
                saveButton.setOnClickListener(this);
                cancelButton.setOnClickListener(this);


                // Saved photo names are the Card's values with a prefix, so a body of abc.jpg is
                // looked up as paleoChallenge_abc.jpg.
                String beforeUrl = "paleoChallenge_" + measurement.getBody();
                String afterUrl = "paleoChallenge_" + measurement.getImageUrl();

                // When the saved file is on disk it is displayed and the select prompt is hidden;
                // otherwise the prompt stays and the tag keeps the temp name.
                if (ImageUtils.fileExists(getActivity(), beforeUrl)) {
                    beforeUrl = "paleoChallenge_" + measurement.getBody();
                    beforeImageIV.setTag(beforeUrl);
                    ImageFileCache.getInstance().display(beforeUrl, getActivity(), beforeImageIV);
                    beforeSelectTV.setVisibility(View.GONE);
                }

                if (ImageUtils.fileExists(getActivity(), afterUrl)) {
                    afterUrl = "paleoChallenge_" + measurement.getImageUrl();
                    afterImageIV.setTag(afterUrl);
                    ImageFileCache.getInstance().display(afterUrl, getActivity(), afterImageIV);
                    afterSelectTV.setVisibility(View.GONE);
                }

                return myView;
            }
            case 1: {
                myView = inflater.inflate(R.layout.pc_edit_my_stats_frag_no_image_layout, null);
                text = getActivity().getString(R.string.weight_measurement);
                description = getResources().getString(R.string.stat_measurement_title_weight);
                descriptionContent = getResources().getString(R.string.stat_measurement_content_weight);
                // statKey names the stat in the analytics events that saveStats sends; it stays
                // empty on the photo screen.
                statKey = getString(R.string.stat_weight);
                break;
            }
            case 2: {
                myView = inflater.inflate(R.layout.pc_edit_my_stats_frag_no_image_layout, null);
                text = getActivity().getString(R.string.body_composition);
                description = getResources().getString(R.string.stat_measurement_title_body_comp);
                descriptionContent = getResources().getString(R.string.stat_measurement_content_body_comp);
                statKey = getString(R.string.stat_body_comp);
                break;
            }
            case 3: {
                text = getActivity().getString(R.string.waist_measurement);
                imageId = R.drawable.paleo_measurements_waist;
                description = getResources().getString(R.string.stat_measurement_title_waist);
                descriptionContent = getResources().getString(R.string.stat_measurement_content_waist);
                statKey = getString(R.string.stat_waist);
                break;
            }
            case 4: {
                text = getActivity().getString(R.string.hip_measurement);
                imageId = R.drawable.paleo_measurements_hip;
                description = getResources().getString(R.string.stat_measurement_title_hip);
                descriptionContent = getResources().getString(R.string.stat_measurement_content_hip);
                statKey = getString(R.string.stat_hip);
                break;
            }
            case 5: {
                text = getActivity().getString(R.string.thigh_measurement);
                imageId = R.drawable.paleo_measurements_thigh;
                description = getResources().getString(R.string.stat_measurement_title_thigh);
                descriptionContent = getResources().getString(R.string.stat_measurement_content_thigh);
                statKey = getString(R.string.stat_thigh);
                break;
            }
            case 6: {
                text = getActivity().getString(R.string.arm_measurement);
                imageId = R.drawable.paleo_measurements_arm;
                description = getResources().getString(R.string.stat_measurement_title_arm);
                descriptionContent = getResources().getString(R.string.stat_measurement_content_arm);
                statKey = getString(R.string.stat_arm);
                break;
            }
        }

        // Types 1 to 6 all reach this point, so these ids must exist in both the no-image layout
        // and the default layout.
        bodyImage = (ImageView) myView.findViewById(R.id.bodyId);
        descriptionTitleTV = (PCTextView) myView.findViewById(R.id.textMeasurementDescriptionTitleTV);
        descriptionBodyTV = (PCTextView) myView.findViewById(R.id.textMeasurementDescriptionBodyTV);

        cancelBtn = (Button) myView.findViewById(R.id.measurementCancelBTN);
        saveBtn = (Button) myView.findViewById(R.id.measurementSaveBTN);

        saveBtn.setOnClickListener(this);
        cancelBtn.setOnClickListener(this);

        setupHeader(myView, text, imageId, description, descriptionContent);
        return myView;
    }

    /**
     * Fills the header of a value screen. It loads the bold title font from assets and sets the
     * title, shows the body picture for types 3 to 6, and shows each before and after value or, if
     * none is entered, a prompt. The prompt and a number each take their text size from a
     * different integer resource. Last, it sets the HTML description in a scrolling view.
     */
    private void setupHeader(View layoutView, String textTitle, int imageId, String descriptionTitle, String descriptionBody) {
        typeface = Typeface.createFromAsset(getActivity().getAssets(), "fonts/" + "HelveticaNeueLTStd_Bd" + ".ttf");
        titleTV = (PCTextView) layoutView.findViewById(R.id.titleBarTV);
        titleTV.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER);

        titleTV.setTypeface(typeface);
        titleTV.setText(textTitle);

        // The type 0 guard leaves the value views alone, because the photo layout has none.
        if(measurementType != 0) {
            if(!(measurementType == 1 || measurementType == 2))
                bodyImage.setImageDrawable(getResources().getDrawable(imageId));
            beforeValueTV = (PCTextView) layoutView.findViewById(R.id.textBeforeValueTV);
            afterValueTV = (PCTextView) layoutView.findViewById(R.id.textAfterValueTV);

            // A Card value of "-" or an empty string counts as not yet entered. The view then
            // shows the enter-measurement prompt, and it stays tappable so the value can be filled
            // in.
            if(measurement.getBody().equals("-") || measurement.getBody().equals("")) {
                beforeValueTV.setText(R.string.enter_measurement);
                beforeValueTV.setTextSize(getResources().getInteger(R.integer.stats_measurement_value_text));
            }
            else {
                beforeValueTV.setText(measurement.getBody());
                beforeValueTV.setTextSize(getResources().getInteger(R.integer.stats_measurement_value_number));
            }

            if(measurement.getImageUrl().equals("-") || measurement.getImageUrl().equals("")) {
                afterValueTV.setText(R.string.enter_measurement);
                afterValueTV.setTextSize(getResources().getInteger(R.integer.stats_measurement_value_text));
            }
            else {
                afterValueTV.setText(measurement.getImageUrl());
                afterValueTV.setTextSize(getResources().getInteger(R.integer.stats_measurement_value_number));
            }

            beforeValueTV.setOnClickListener(this);
            afterValueTV.setOnClickListener(this);
        }

        descriptionTitleTV.setText(descriptionTitle);
        // The description resource is parsed as HTML, and the scrolling movement method lets long
        // text scroll inside its view.
        descriptionBodyTV.setText(Html.fromHtml(descriptionBody));
        descriptionBodyTV.setMovementMethod(new ScrollingMovementMethod());
    }

    /**
     * Both point to the host activity and are cast in onAttach; ImageSourceClickListener calls
     * them to start a gallery pick or take a photo.
     */
    OnSelectMyStatsImageListener selectListener;
    OnTakeMyStatsPhotoListener photoListener;
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Temp files are cleared on both attach and detach, so each visit to this screen starts
        // and ends with the same cleanup.
        ChallengeManager.getInstance().clearTempFiles();

        // A host that lacks either interface fails here, with a message naming both, instead of
        // failing later on a click.
        try {
            selectListener = (OnSelectMyStatsImageListener) activity;
            photoListener = (OnTakeMyStatsPhotoListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnSelectMyStatsImageListener and OnTakeMyStatsPhotoListener");
        }
    }

    /**
     * Receives the outcome of a gallery pick or photo. Any String result means the temp file for
     * the slot in selectedImageIndex is ready. The method hides that slot's prompt, points the
     * view's tag at the temp name, displays the photo and flags the slot for saveStats. Results
     * that are not Strings are ignored, and so are results on a value screen, where beforeImageIV
     * is null.
     */
    @Override
    public void handleResult(Object result){
        if(result instanceof String){
            if(beforeImageIV != null) {
                if (selectedImageIndex == 1) {
                    beforeSelectTV.setVisibility(View.GONE);
                    beforeImageIV.setVisibility(View.VISIBLE);

                    beforeImageIV.setTag("paleoChallengeBeforeTemp.jpeg");
                    ImageFileCache.getInstance().display("paleoChallengeBeforeTemp.jpeg", getActivity(), beforeImageIV);
                    hasBeforePhoto = true;
                } else if (selectedImageIndex == 2) {
                    afterSelectTV.setVisibility(View.GONE);
                    afterImageIV.setVisibility(View.VISIBLE);

                    afterImageIV.setTag("paleoChallengeAfterTemp.jpeg");
                    ImageFileCache.getInstance().display("paleoChallengeAfterTemp.jpeg", getActivity(), afterImageIV);
                    hasAfterPhoto = true;
                }
            }
        }
    }
    @Override
    public void onDetach() {
        ChallengeManager.getInstance().clearTempFiles();

        super.onDetach();
    }

    @Override
    public void onClick(View v){
        switch(v.getId()) {
            case R.id.textBeforeValueTV:
                showMeasurementDialog(R.id.textBeforeValueTV);
                break;
            case R.id.textAfterValueTV:
                showMeasurementDialog(R.id.textAfterValueTV);
                break;
            case R.id.measurementCancelBTN:
                // Cancel returns to page 9 with the landing tab's own arguments Bundle, after
                // copying this screen's startFromKey into it. The Bundle is changed in place, so
                // the value stays in the landing tab's arguments.
                TabInfo landingPageInfo = (TabInfo) ((MainCallbacks)getActivity()).getNavigator().getTabs().get(TabController.landingPageTag);
                Bundle b = landingPageInfo.arguments;

                b.putInt("startFromKey", this.getArguments().getInt("startFromKey"));
                ((MainCallbacks)getActivity()).openPage(9, b);
                break;
            case R.id.measurementSaveBTN:
                saveStats();
                break;
            // Tapping a photo or its prompt opens the same source dialog; 1 is the before slot and
            // 2 the after slot.
            case R.id.beforeValueIV:
                showImageSourceDialog(1);
                break;
            case R.id.textBeforeSelectImageTV:
                showImageSourceDialog(1);
                break;
            case R.id.afterValueIV:
                showImageSourceDialog(2);
                break;
            case R.id.textAfterSelectImageTV:
                showImageSourceDialog(2);
                break;
            case R.id.measurementPictureSaveBTN:
                saveStats();
                break;
            // Same return path as measurementCancelBTN, for the cancel button of the photo layout.
            case R.id.measurementPictrueCancelBTN:
                b = ((TabInfo) ((MainCallbacks)getActivity()).getNavigator().getTabs().get(TabController.landingPageTag)).arguments;

                b.putInt("startFromKey", this.getArguments().getInt("startFromKey"));
                ((MainCallbacks)getActivity()).openPage(9, b);

                break;
        };
    }

    /**
     * On a value screen, sends an analytics event for each non-empty value and then posts the
     * Card's values through MainCallbacks.sendRequest with a progress message. On the photo
     * screen, pairs each newly picked temp file with the Card's stored name and uploads the pairs
     * instead.
     */
    private void saveStats(){
        InAppBillingManager billingManager = InAppBillingManager.getInstance();

        if(measurementType != 0) {
            try {
                // A value of "-" is not empty, so it still produces an event; only an empty string
                // skips one.
                if(!measurement.getBody().equals(""))
                    billingManager.getMixpanel().track(AnalyticsNames.statType, new JSONObject("{'" + statKey + "':'before'}"));

                if(!measurement.getImageUrl().equals(""))
                    billingManager.getMixpanel().track(AnalyticsNames.statType, new JSONObject("{'" + statKey + "':'after'}"));
            } catch (JSONException e) {
                e.printStackTrace();
            }

            try {
                // Payload shape: measurement holding name, before and after, plus user_id (-1 when
                // no id is stored) and challenge_id taken from the active challenge's type.
                JSONObject stat = new JSONObject();

                stat.put("name", measurement.getTitle());
                stat.put("before", measurement.getBody());
                stat.put("after", measurement.getImageUrl());

                JSONObject data = new JSONObject();
                data.put("measurement", stat);
                data.put("user_id", AppPreferences.getInstance().getInt("user_id_key", -1));
                data.put("challenge_id", ChallengeManager.getInstance().getActiveChallenge().getType());

                ((MainCallbacks)getActivity()).sendRequest("https://www.service.example/v1.5/api/updateCurrentChallengeStat", data, null, false, null, getString(R.string.updating_your_stats), "-1");
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        else {
            // Each KeyValue pairs the Card's stored photo name with the temp file to upload under
            // it. If only the after photo was picked, the list holds one entry; with no picks
            // nothing is sent and no progress is shown.
            ArrayList<KeyValue> imagesToSave = new ArrayList<KeyValue>();
            if (hasAfterPhoto) {
                String afterUrl = ((Card) ChallengeManager.getInstance().getActiveChallenge().getParticipants().get(0)).getImageUrl();
                imagesToSave.add(new KeyValue(afterUrl, "paleoChallengeAfterTemp.jpeg"));
            }
            if (hasBeforePhoto) {
                String beforeUrl = ((Card) ChallengeManager.getInstance().getActiveChallenge().getParticipants().get(0)).getBody();
                imagesToSave.add(new KeyValue(beforeUrl, "paleoChallengeBeforeTemp.jpeg"));
            }

            if(imagesToSave.size() > 0) {
                ((MainCallbacks)getActivity()).showDetail(getActivity().getString(R.string.updating_your_stats));
                ((MainCallbacks)getActivity()).uploadPictures(imagesToSave);
            }
        }
    }

    /**
     * viewId is the id of the value view to update. MeasurementInputListener compares it with the
     * view ids.
     */
    private void showMeasurementDialog(int viewId) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.enter_measurement);

        // The number input type makes the keyboard offer digits; the text is read only when OK is
        // pressed.
        final EditText input = new EditText(getActivity());
        input.setInputType(InputType.TYPE_CLASS_NUMBER );

        builder.setView(input);

        // OK passes the text and viewId to MeasurementInputListener, which uses viewId to decide
        // whether the before or the after value is updated.
        builder.setPositiveButton(R.string.ok, new MeasurementInputListener(this, input, viewId));

        builder.setNegativeButton(R.string.cancel, new CancelClickListener(this));

        builder.show();
    }

    private void showImageSourceDialog(final int id) {
        // The item order matters: ImageSourceClickListener treats position 0 as the gallery and
        // position 1 as the camera.
        final CharSequence[] options = { "Browse Gallery", "Take Photo"};
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getString(R.string.please_choose_from_));
        builder.setItems(options, new ImageSourceClickListener(this, id));
        builder.setNegativeButton(getString(R.string.cancel), new DismissClickListener(this));
        builder.create().show();
    }

    /**
     * Which photo slot the pending gallery or camera result belongs to: 1 for before, 2 for after.
     * ImageSourceClickListener sets it and handleResult reads it; it starts at 1.
     */
    int selectedImageIndex = 1;

}
