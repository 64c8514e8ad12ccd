/*
 * Caches a checklist row's title view, so a recycled row skips findViewById.
 */
package com.elvivik.paleochallenge.fragments;

import com.elvivik.paleochallenge.customViews.PCTextView;

class ChecklistViewHolder {

	PCTextView titleText;

}
