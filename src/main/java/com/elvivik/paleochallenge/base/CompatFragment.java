/*
 * ListFragment counterpart of BaseFragment with the same empty FragmentFactory defaults, so list
 * screens can be handled as factories too. createFragment returns null unless a subclass overrides
 * it.
 */
package com.elvivik.paleochallenge.base;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.ListFragment;

import com.elvivik.paleochallenge.callbacks.FragmentFactory;
import com.elvivik.paleochallenge.model.Slot;

public class CompatFragment extends ListFragment implements FragmentFactory{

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
