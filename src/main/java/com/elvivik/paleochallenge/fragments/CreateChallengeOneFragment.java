/*
 * Runs the first step of creating or editing a challenge: the user picks a format, a paleo level
 * and a name. onCreateView restores the form from the stored draft or, when editing, from the
 * stored challenge. The Next button runs submit(), which checks the form and then runs
 * saveChallenge(). saveChallenge() stores the result as the current draft and opens page 26. The
 * radio buttons are kept mutually exclusive by hand through selectRadio.
 */
package com.elvivik.paleochallenge.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RadioButton;

import com.elvivik.paleochallenge.R;
import com.elvivik.paleochallenge.base.BaseFragment;
import com.elvivik.paleochallenge.callbacks.MainCallbacks;
import com.elvivik.paleochallenge.customViews.PCButtonView;
import com.elvivik.paleochallenge.customViews.PCEditText;
import com.elvivik.paleochallenge.model.Challenge;
import com.elvivik.paleochallenge.utils.ChallengeManager;

public class CreateChallengeOneFragment extends BaseFragment implements View.OnClickListener
{
    private ImageButton formatInfoButton;

    private ImageButton levelInfoButton;

    private RadioButton groupRadio;
    private RadioButton teamRadio;
    private RadioButton individualRadio;

    private RadioButton pureRadio;
    private RadioButton primalRadio;
    private RadioButton introRadio;

    private PCEditText nameEdit;

    private PCButtonView nextButton;

    /**
     * Read from the "type" argument: 1 means editing the challenge named by "challengeIdKey", and
     * any other value (default -1) means creating a new one.
     */
    private int type;

    /**
     * Builds the challenge from the form and stores it as the user's current draft, which
     * onCreateView reads back if this page is shown again.
     */
    private void saveChallenge()
    {
        // In create mode this empty bundle is what page 26 receives; in edit mode it is replaced
        // by the fragment's own arguments, so the next page still gets challengeIdKey.
        Bundle args = new Bundle();
        ChallengeManager manager = ChallengeManager.getInstance();
        Challenge challenge = null;

        if(type == 1)
        {
            args = getArguments();
            int challengeId = args.getInt("challengeIdKey", -1);
            Challenge temp = manager.getUserData().findById(challengeId);
            // Editing starts from a copy of the stored challenge, so its format, dates, picture
            // and flags are kept; only the level and name are overwritten below.
            challenge = new Challenge(challengeId, temp.getFormat(), temp.getPaleoLevel(), temp.getName(), temp.getStartDate(), temp.getEndDate(), temp.isHidden(), temp.getPictureId(), temp.isOpen(), temp.isAdmin());
        }
        else
        {
            // the stored draft is not reused; a new challenge is always started here
            manager.getUserData().getCurrent();
            if(challenge == null)
            {
                challenge = new Challenge();
            }
            // A newly created challenge is always marked with its creator as admin.
            challenge.setAdmin(true);
            // Format codes: group 2, team 1, individual 3, and 1 if none is checked. For example,
            // checking individual gives 3.
            challenge.setFormat(groupRadio.isChecked() ? 2 : (teamRadio.isChecked() ? 1 : (individualRadio.isChecked() ? 3 : 1)));
        }

        // Level codes: pure 1, primal 2, intro 3, and 1 if none is checked; onCreateView maps the
        // same codes back to these buttons.
        challenge.setPaleoLevel(pureRadio.isChecked() ? 1 : (primalRadio.isChecked() ? 2 : (introRadio.isChecked() ? 3 : 1)));
        challenge.setName(nameEdit.getText().toString());
        manager.getUserData().setCurrent(challenge);
        ((MainCallbacks) getActivity()).openPage(26, args);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View root = inflater.inflate(R.layout.pc_create_challenge_one_frag_layout, null);

        formatInfoButton = (ImageButton) root.findViewById(R.id.challengeFormatInfoIB);

        levelInfoButton = (ImageButton) root.findViewById(R.id.paleoLevelInfoIB);

        groupRadio = (RadioButton) root.findViewById(R.id.groupRB);
        teamRadio = (RadioButton) root.findViewById(R.id.teamRB);
        individualRadio = (RadioButton) root.findViewById(R.id.individualRB);

        pureRadio = (RadioButton) root.findViewById(R.id.pureRB);
        primalRadio = (RadioButton) root.findViewById(R.id.primalRB);
        introRadio = (RadioButton) root.findViewById(R.id.introRB);

        nameEdit = (PCEditText) root.findViewById(R.id.challengeNameET);

        nextButton = (PCButtonView) root.findViewById(R.id.nextBtn);

        formatInfoButton.setOnClickListener(this);

        levelInfoButton.setOnClickListener(this);

        groupRadio.setOnClickListener(this);
        teamRadio.setOnClickListener(this);
        individualRadio.setOnClickListener(this);

        pureRadio.setOnClickListener(this);
        primalRadio.setOnClickListener(this);
        introRadio.setOnClickListener(this);

        nextButton.setOnClickListener(this);


        Bundle args = getArguments();
        type = args.getInt("type", -1);

        // A stored draft wins over the saved challenge, so returning to this page in edit mode
        // shows the unsaved edits.
        Challenge challenge = ChallengeManager.getInstance().getUserData().getCurrent();

        if(type == 1)
        {
            int challengeId = args.getInt("challengeIdKey");
            if(challenge == null)
                challenge = ChallengeManager.getInstance().getUserData().findById(challengeId);
            root.findViewById(R.id.challengeEditTV).setVisibility(View.VISIBLE);
            root.findViewById(R.id.topDividerV).setVisibility(View.VISIBLE);
            // The format section is hidden when editing, which matches saveChallenge keeping the
            // stored format.
            root.findViewById(R.id.challengeFormatLL).setVisibility(View.GONE);
        }

        if(challenge != null)
        {
            // A code outside 1 to 3 leaves every button in that group unchecked, so submit() will
            // then report the missing choice.
            switch(challenge.getFormat())
            {
                case 1:
                    teamRadio.setChecked(true);
                    break;
                case 2:
                    groupRadio.setChecked(true);
                    break;
                case 3:
                    individualRadio.setChecked(true);
                    break;
            }
            switch(challenge.getPaleoLevel())
            {
                case 1:
                    pureRadio.setChecked(true);
                    break;
                case 2:
                    primalRadio.setChecked(true);
                    break;
                case 3:
                    introRadio.setChecked(true);
                    break;
            }
            nameEdit.setText(challenge.getName());
        }

        return root;

    }

    /**
     * Collects every problem into one string so the user sees all missing fields in a single
     * error, and saves only when nothing is missing.
     */
    public void submit()
    {
        String error ="";
        if(!groupRadio.isChecked() && !teamRadio.isChecked() && !individualRadio.isChecked())
        {
            error += getString(R.string.error_create_challenge_format);
        }

        if(!pureRadio.isChecked() && !primalRadio.isChecked() && !introRadio.isChecked())
        {
            error += getString(R.string.error_create_challenge_paleo_level);
        }

        // Only a truly empty name is rejected; a name of spaces passes.
        if(nameEdit.getText().toString().length() == 0)
        {
            error += getString(R.string.error_create_challenge_challenge_name);
        }

        if(error.length() > 0)
            ((MainCallbacks)getActivity()).showError(error);
        else
            saveChallenge();
    }

    /**
     * Checks the button whose id matches and clears the rest of the group. If the id matches none
     * of them, every button in the group is cleared.
     */
    public void selectRadio(RadioButton[] buttons, int id)
    {
        for (RadioButton button : buttons)
        {
            if(button.getId() == id)
                button.setChecked(true);
            else
                button.setChecked(false);
        }
    }

    @Override
    public void onClick(View v)
    {
        // Dispatches on the view id: Next submits, the two info buttons open their help pages, and
        // each radio button is routed to its own three-button group.
        int id = v.getId();

        if (id == R.id.nextBtn)
        {
            submit();
        }
        else if (id == R.id.challengeFormatInfoIB)
        {
            ((MainCallbacks)getActivity()).showInfoPage("popups/challenge_format.html");
        }
        else if (id == R.id.paleoLevelInfoIB)
        {
            ((MainCallbacks)getActivity()).showInfoPage("popups/paleo_levels.html");
        }
        else if (id == R.id.groupRB || id == R.id.teamRB || id == R.id.individualRB)
        {
            selectRadio(new RadioButton[]{groupRadio, teamRadio, individualRadio}, id);
        }
        else if (id == R.id.pureRB || id == R.id.primalRB || id == R.id.introRB)
        {
            selectRadio(new RadioButton[]{pureRadio, primalRadio, introRadio}, id);
        }
    }
}
