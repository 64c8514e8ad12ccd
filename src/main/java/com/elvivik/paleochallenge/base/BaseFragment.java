/*
 * Support-library Fragment with empty defaults for the FragmentFactory callbacks: createFragment
 * returns null, and refresh and handleResult do nothing, so subclasses override only what they
 * need.
 */
package com.elvivik.paleochallenge.base;

import android.content.Context;
import android.support.v4.app.Fragment;

import com.elvivik.paleochallenge.callbacks.FragmentFactory;
import com.elvivik.paleochallenge.model.Slot;

public class BaseFragment extends Fragment implements FragmentFactory{

	@Override
	public Fragment createFragment(Context context, Slot slot) {
		return null;
	}

	@Override
	public void refresh() {
	}

	@Override
	public void handleResult(Object result) {
	}
}
