/*
 * OK handler for the measurement dialog. forId is matched against the fragment's before and after
 * value view ids. A non-empty entry is shown in the matching view at number size and stored in the
 * Card: body for before, image URL for after. An empty entry leaves both unchanged and shows an
 * error. Nothing is sent here; saveStats posts the Card later.
 */
package com.elvivik.paleochallenge.fragments;

import android.content.DialogInterface;
import android.widget.EditText;

import com.elvivik.paleochallenge.R;
import com.elvivik.paleochallenge.callbacks.MainCallbacks;

class MeasurementInputListener implements DialogInterface.OnClickListener {

    MeasurementInputListener(EditMyStatsFragment fragment, EditText input, int id) {
        this.fragment = fragment;
        this.input = input;
        this.forId = id;
    }

    final EditMyStatsFragment fragment;
    final EditText input;
    final int forId;
    @Override
    public void onClick(DialogInterface dialog, int which) {
        String value = input.getText().toString();

        // The two view ids differ, so at most one of these branches runs per click.
        if(forId == fragment.beforeValueTV.getId()) {
            if(value.length() > 0) {
                fragment.beforeValueTV.setText(value);
                fragment.beforeValueTV.setTextSize(fragment.getResources().getInteger(R.integer.stats_measurement_value_number));
                fragment.measurement.setBody(value);
            }
            else
                ((MainCallbacks)fragment.getActivity()).showError(fragment.getActivity().getString(R.string.please_enter_measurement_value_));
        }

        if(forId == fragment.afterValueTV.getId()) {
            if(value.length() > 0) {
                fragment.afterValueTV.setText(value);
                fragment.afterValueTV.setTextSize(fragment.getResources().getInteger(R.integer.stats_measurement_value_number));
                fragment.measurement.setImageUrl(value);
            }
            else
                ((MainCallbacks)fragment.getActivity()).showError(fragment.getActivity().getString(R.string.please_enter_measurement_value_));
        }
    }
}
