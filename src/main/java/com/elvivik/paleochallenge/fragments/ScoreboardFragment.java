/*
 * Lets the user pick a day of the active challenge, adjust that day's score with plus, minus and
 * zero buttons, and send all per-day scores in one request. onCreateView loads the challenge,
 * derives the start and end dates from its creator record and fills dayTimestamps; initDate then
 * sets the picker, and updateDate loads the picked day's stored value. The creator's photos list
 * holds one score string per day ("-" for none), and its title holds today's total. adjustScore
 * edits the shown values and sets unsaved, sendPoints posts them, and handleResult writes them
 * back into the challenge. DateChangeListener and SaveConfirmListener call back into updateDate,
 * dateChanged and sendPoints.
 */
package com.elvivik.paleochallenge.fragments;

import android.app.AlertDialog;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;

import com.elvivik.paleochallenge.R;
import com.elvivik.paleochallenge.base.BaseFragment;
import com.elvivik.paleochallenge.callbacks.MainCallbacks;
import com.elvivik.paleochallenge.customViews.PCButtonView;
import com.elvivik.paleochallenge.customViews.PCTextView;
import com.elvivik.paleochallenge.model.Challenge;
import com.elvivik.paleochallenge.utils.AppPreferences;
import com.elvivik.paleochallenge.utils.ChallengeManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Scoreboard page
 */
public class ScoreboardFragment extends BaseFragment implements View.OnClickListener {

    private PCTextView addValueText, todayText, valueText, dateText;
    private PCButtonView saveButton;
    private Button addButton, minusButton, zeroButton;
    private DatePicker datePicker;
    /**
     * Holds the start of at most 30 challenge days, one per calendar day. Days after the 30th are
     * counted but not stored, so lookups never match them.
     */
    private long[] dayTimestamps;
    private String[] monthNames;
    private Calendar startDate, maxDate;
    /**
     * The picked day in Unix seconds, keeping the current time of day; sendPoints turns it back
     * into milliseconds.
     */
    private long selectedTime;
    private Challenge challenge;
    /**
     * True when the shown values differ from what is stored; handleResult("checkSaved") uses it to
     * decide whether to ask before leaving.
     */
    private boolean unsaved = false;
    /**
     * Set by DateChangeListener when the user moves the picker, reset in onCreateView, and passed
     * along with the points request.
     */
    boolean dateChanged;
    /**
     * The picked day's numeric score; -1 means no entry yet, which sendPoints turns into 0.
     */
    int score = 0;

    /**
     * Shows today's date, or maxDate if today is later, and sets the picker to it. It attaches
     * DateChangeListener so that later picker moves call updateDate(true).
     */
    private void initDate() {
        Calendar today = Calendar.getInstance();

        if (today.after(maxDate)) {
            today = maxDate;
        }

        int day = today.get(Calendar.DAY_OF_MONTH);
        int month = today.get(Calendar.MONTH);
        int year = today.get(Calendar.YEAR);

        // monthNames is indexed by the 0-based Calendar month.
        dateText.setText(dayWithSuffix(day) + " " + monthNames[month] + " " + year);

        datePicker.init(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH),
                new DateChangeListener(this));

    }

    /**
     * Shows the picker's date, stores it as selectedTime and loads that day's stored score into
     * the value text. With editing true, a "-" entry shows as "-" with score -1; with false, as
     * used by the zero button, it shows "0" with score 0. A date outside the first 30 challenge
     * days matches nothing and leaves the value and score as they were.
     */
    void updateDate(boolean editing) {
        int day = datePicker.getDayOfMonth();
        int month = datePicker.getMonth();
        int year = datePicker.getYear();

        dateText.setText(dayWithSuffix(day) + " " + monthNames[month] + " " + year);

        // Starts from now, so the current time of day is kept in selectedTime.
        Calendar picked = Calendar.getInstance();
        picked.set(Calendar.DAY_OF_MONTH, day);
        picked.set(Calendar.MONTH, month);
        picked.set(Calendar.YEAR, year);

        selectedTime = picked.getTimeInMillis() / 1000;

        int pickedDay = picked.get(Calendar.DAY_OF_MONTH);
        int pickedMonth = picked.get(Calendar.MONTH);

        // Rebuilds each day as startDate plus i days and matches on day and month only; i is also
        // the index into the per-day score list.
        for (int i = 0; i < dayTimestamps.length; i++) {
            Calendar now = Calendar.getInstance();
            now.setTime(startDate.getTime());
            now.add(Calendar.DATE, i);

            int nowDay = now.get(Calendar.DAY_OF_MONTH);
            int nowMonth = now.get(Calendar.MONTH);

            if (nowDay == pickedDay && nowMonth == pickedMonth) {
                String value = (String) challenge.getCreator().getPhotos().get(i);

                if (value.equals("-")) {
                    if (editing) {
                        score = -1;
                    } else {
                        value = "0";
                        score = 0;
                    }
                } else {
                    // Throws NumberFormatException if the stored entry is neither "-" nor a
                    // number.
                    score = Integer.parseInt(value);

                }

                addValueText.setText(value);

                showScore();

                break;
            }
        }

    }

    /**
     * Appends the localized ordinal suffix: 21 gives the R.string.st text, 22 gives nd, 23 gives
     * rd, and 12 gives th because 12 / 10 is 1.
     */
    private String dayWithSuffix(int day) {
        String dateSuffix;

        // 10th to 19th always take "th"
        int lastDigit = day / 10 == 1 ? 0 : day % 10;

        if (lastDigit == 1) {
            dateSuffix = "" + day + getString(R.string.st);
        } else if (lastDigit == 2) {
            dateSuffix = "" + day + getString(R.string.nd);
        } else if (lastDigit == 3) {
            dateSuffix = "" + day + getString(R.string.rd);
        } else {
            dateSuffix = "" + day + getString(R.string.th);
        }

        return dateSuffix;
    }

    /**
     * With checkSave false it sends at once, as the Save button does; with true it asks first, and
     * Yes sends through SaveConfirmListener.
     */
    private void confirmSave(boolean checkSave) {
        if (!checkSave) {
            sendPoints();
        } else {
            AlertDialog.Builder confirmDialog = new AlertDialog.Builder(getActivity());
            confirmDialog.setMessage(R.string.do_you_want_to_save_changes);
            confirmDialog.setPositiveButton(R.string.yes, new SaveConfirmListener(this));
            confirmDialog.setNegativeButton(R.string.no, new DiscardChangesListener(this, checkSave));
            confirmDialog.show();

        }

    }

    /**
     * dir is 1 for plus, -1 for minus and 0 for the zero button. It changes the picked day's value
     * and today's total together and recomputes unsaved; nothing is stored until sendPoints or
     * saveDayScore runs.
     */
    private void adjustScore(int dir) {

        int value;

        // Strips any "+" sign so the text parses as an int.
        String s = valueText.getText().toString().replaceAll("\\+", "");

        String v = todayText.getText().toString();

        int todayValue = 0;

        // An empty or "-" total counts as 0.
        if (!v.equals("") && !v.equals("-")) {
            todayValue = Integer.parseInt(v);
        }

        // No value yet: zero shows 0, plus starts at 1 and adds 1 to today's total, and minus does
        // nothing.
        if (s.equals("-") || s.equals("")) {
            if (dir == 0) {
                s = "0";

                valueText.setText(s);

                if (todayValue == 0) {
                    todayText.setText(s);
                }

                unsaved = true;

            } else if (dir == 1) {
                s = "1";

                valueText.setText(s);

                if (todayValue == 0) {
                    todayText.setText(s);
                } else {
                    todayText.setText("" + (todayValue + 1));
                }

                unsaved = true;

            }

        } else {
            // The zero button reloads the picked day's stored value, with "-" shown as "0", rather
            // than writing 0 over an existing number.
            if (dir == 0) {
                updateDate(false);
                unsaved = true;
            } else {
                value = Integer.parseInt(s);

                // Minus is skipped at 0 or below, so minus never takes the value under 0. Value 0
                // with dir -1 changes nothing; value 3 with dir -1 gives 2 and lowers today's
                // total by 1.
                if (value >= 1 || dir >= 0) {
                    value += dir;
                    todayValue += dir;

                    valueText.setText("" + value);
                    todayText.setText("" + todayValue);

                    // The creator's title holds the stored total for today. unsaved is true only
                    // when the shown total differs from it, so stored 5, then plus and minus back
                    // to 5, gives false.
                    String storedToday = challenge.getCreator().getTitle();

                    if (storedToday.equals("-") || storedToday.equals("")) {
                        unsaved = true;
                    } else {
                        int storedTodayValue = Integer.parseInt(storedToday);

                        unsaved = todayValue != storedTodayValue;

                    }

                }

            }

        }

    }

    /**
     * Builds the request body from the stored per-day scores, with the picked day's entry replaced
     * by the shown value, and hands it to the activity's sendRequest. The challenge's own list is
     * not changed here; saveDayScore does that.
     */
    public void sendPoints() {
        String s = valueText.getText().toString().replaceAll("\\+", "");

        // A missing entry (-1) is reported as 0.
        if (score == -1) {
            score = 0;
        }

        long time = selectedTime * 1000;

        Calendar now = Calendar.getInstance();
        now.setTimeInMillis(time);

        JSONObject data = new JSONObject();
        try {
            data.put("challenge_id", challenge.getType());
            data.put("user_id", AppPreferences.getInstance().getInt("user_id_key", -1));

            JSONArray points = new JSONArray();

            ArrayList<String> scores = challenge.getCreator().getPhotos();

            // Example: the start's day gives index 0, the day after it index 1.
            int pickedIndex = daysBetween(time, (challenge.getStartDate() * (long) 1000));

            // Copies every stored score in order; if pickedIndex falls outside the list, for
            // example before the start, the copy goes out unchanged.
            for (int i = 0; i < scores.size(); i++) {
                if (pickedIndex == i) {
                    points.put(s);
                } else {
                    points.put(scores.get(i));
                }
            }

            data.put("points", points);

            // Cleared before the request is sent, so a later checkSaved does not ask again.
            unsaved = false;

            ((MainCallbacks) getActivity()).sendRequest("https://www.service.example/v1.5/api/addChallengePoints",
                    data, null, false, new Boolean(dateChanged),
                    getActivity().getString(R.string.please_wait),
                    "-1");

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Counts the local calendar days from d2 to d1, whatever their times of day. Example: 23:00
     * on the 1st to 01:00 on the 3rd gives 2. d1 before d2 gives 0 or a negative value.
     */
    public int daysBetween(long d1, long d2) {
        TimeZone zone = TimeZone.getDefault();
        // Adding each instant's zone offset turns it into local wall-clock milliseconds, so
        // integer division by a day counts local midnights.
        return (int) ((d1 + zone.getOffset(d1)) / DateUtils.DAY_IN_MILLIS - (d2 + zone.getOffset(d2)) / DateUtils.DAY_IN_MILLIS);
    }

    /**
     * The order of steps matters: showScore needs challenge and todayText, and updateDate needs
     * startDate, dayTimestamps and the picker date set by initDate.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.pc_score_board_frag_layout, null);

        todayText = (PCTextView) view.findViewById(R.id.scoreboardTodayTV);

        addValueText = (PCTextView) view.findViewById(R.id.scoreboardAddValueTV);

        dateText = (PCTextView) view.findViewById(R.id.scoreboardTodayDateTV);

        saveButton = (PCButtonView) view.findViewById(R.id.scoreboardSaveBtn);

        datePicker = (DatePicker) view.findViewById(R.id.scoreboardDatepicker);

        addButton = (Button) view.findViewById(R.id.scoreboardAddBTN);

        minusButton = (Button) view.findViewById(R.id.scoreboardMinusBTN);

        zeroButton = (Button) view.findViewById(R.id.scoreboardZeroBTN);

        // Uses the same id as addValueText, so both fields refer to one view.
        valueText = (PCTextView) view.findViewById(R.id.scoreboardAddValueTV);

        saveButton.setOnClickListener(this);
        addButton.setOnClickListener(this);
        minusButton.setOnClickListener(this);
        zeroButton.setOnClickListener(this);

        dateChanged = false;

        challenge = ChallengeManager.getInstance().getActiveChallenge();

        monthNames = getResources().getStringArray(R.array.monthArr);

        // set total scored today
        showScore();

        // The creator's timestamp is the start in Unix seconds, and its level is the number of
        // days.
        long time = challenge.getCreator().getTimestamp();
        int totalDays = challenge.getCreator().getLevel();
        long totalTime = time * (long) 1000;

        startDate = Calendar.getInstance();
        startDate.setTimeInMillis(totalTime);
        startDate.setTimeZone(TimeZone.getDefault());

        // maxDate is the first day after the challenge. A start on the 1st with 30 days gives the
        // 31st, and the picker's max one day earlier makes the 30th the last selectable day.
        maxDate = Calendar.getInstance();
        maxDate.setTimeInMillis(totalTime);
        maxDate.add(Calendar.DAY_OF_MONTH, totalDays);

        Calendar today = Calendar.getInstance();
        long todayMillis = today.getTimeInMillis();
        datePicker.setMinDate(totalTime);

        if (totalDays > 30) {
            selectedTime = maxDate.getTimeInMillis() / 1000;
            datePicker.setMaxDate(maxDate.getTimeInMillis() - DateUtils.DAY_IN_MILLIS);
        } else {
            selectedTime = todayMillis / 1000;
            datePicker.setMaxDate(maxDate.getTimeInMillis() - DateUtils.DAY_IN_MILLIS);
        }

        // Each stored day is built with Calendar.add from startDate, so it stays at the start's
        // local time of day across daylight-saving shifts.
        dayTimestamps = new long[30];
        int index = 0;

        for (long l = startDate.getTimeInMillis(); l < maxDate.getTimeInMillis(); l += DateUtils.DAY_IN_MILLIS) {
            if (index < 30) {
                Calendar day = (Calendar) startDate.clone();
                day.add(Calendar.DATE, index);
                dayTimestamps[index] = day.getTimeInMillis();
            }
            index++;
        }

        // initDate must run first so that updateDate reads the clamped date from the picker;
        // updateDate also overwrites selectedTime with that date.
        initDate();
        updateDate(true);
        datePicker.setCalendarViewShown(false);

        return view;
    }

    /**
     * Shows today's total from the creator's title; a blank title shows "-" and sets score to -1,
     * meaning no entry.
     */
    public void showScore() {
        String todayScore = challenge.getCreator().getTitle();

        if (todayScore.equals("") || todayScore.equals(" ") || todayScore.equals(" ")) {
            todayScore = "-";
            score = -1;
        }

        todayText.setText(todayScore);
    }

    /**
     * "checkSaved" asks to save when unsaved is set and otherwise goes back. "updateScore" copies
     * the shown total into the creator's title and stores the picked day's value. Any other result
     * is ignored.
     */
    @Override
    public void handleResult(Object result) {

        if (result instanceof String) {
            String msg = (String) result;

            if (msg.equals("checkSaved")) {
                if (unsaved) {
                    confirmSave(true);
                } else {
                    ((MainCallbacks) getActivity()).getNavigator().goBack();
                }

            } else if (msg.equals("updateScore")) {

                String s = todayText.getText().toString();

                challenge.getCreator().setTitle(s);

                saveDayScore();
            }
        }

    }

    /**
     * Writes the shown value into the per-day score list at the picked day's index. The index is
     * found as in updateDate but from dayTimestamps, so only the first 30 days can match. It
     * clears unsaved and resets score from the stored entry, "-" giving 0; a non-numeric entry
     * throws NumberFormatException.
     */
    public void saveDayScore() {
        int day = datePicker.getDayOfMonth();
        int month = datePicker.getMonth();
        int year = datePicker.getYear();

        Calendar picked = Calendar.getInstance();
        picked.set(Calendar.DAY_OF_MONTH, day);
        picked.set(Calendar.MONTH, month);
        picked.set(Calendar.YEAR, year);

        int pickedDay = picked.get(Calendar.DAY_OF_MONTH);
        int pickedMonth = picked.get(Calendar.MONTH);

        for (int i = 0; i < dayTimestamps.length; i++) {

            Calendar now = Calendar.getInstance();
            now.setTimeInMillis(dayTimestamps[i]);

            int nowDay = now.get(Calendar.DAY_OF_MONTH);
            int nowMonth = now.get(Calendar.MONTH);

            if (nowDay == pickedDay && nowMonth == pickedMonth) {

                ArrayList<String> scores = challenge.getCreator().getPhotos();
                String newScore = addValueText.getText().toString();

                // Changes the challenge's own list in place, the same list sendPoints later
                // copies.
                scores.set(i, newScore);

                unsaved = false;

                String s = (String) challenge.getCreator().getPhotos().get(i);

                if (s.equals("-")) {
                    score = 0;
                } else {
                    score = Integer.parseInt(s);
                }
                break;
            }

        }
    }

    /**
     * Routes the four buttons; Save sends without asking, unlike leaving the page with unsaved
     * changes.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.scoreboardAddBTN:
                adjustScore(1);
                break;
            case R.id.scoreboardZeroBTN:
                adjustScore(0);
                break;
            case R.id.scoreboardMinusBTN:
                adjustScore(-1);
                break;
            case R.id.scoreboardSaveBtn:
                confirmSave(false);
                break;

            default:
                break;
        }
    }

}
