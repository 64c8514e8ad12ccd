/*
 * An empty BaseFragment subclass; all behaviour comes from BaseFragment.
 */
package com.elvivik.paleochallenge.fragments;

import com.elvivik.paleochallenge.base.BaseFragment;

public class BlankFragment extends BaseFragment {
}
