/*
 * Declares the callbacks a screen uses to build a Fragment for a given Slot, refresh its content,
 * and receive a result object of any type.
 */
package com.elvivik.paleochallenge.callbacks;

import android.content.Context;
import android.support.v4.app.Fragment;

import com.elvivik.paleochallenge.model.Slot;

public interface FragmentFactory {

    public Fragment createFragment(Context context, Slot slot);
    public void refresh();
	public void handleResult(Object result);
}
