/*
 * Shows the bundled FAQ page from popups/faqs.html in the app's web view. The web view's
 * background is transparent, so the fragment layout behind the page shows through around and
 * beneath the page content.
 */
package com.elvivik.paleochallenge.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elvivik.paleochallenge.R;
import com.elvivik.paleochallenge.base.BaseFragment;
import com.elvivik.paleochallenge.customViews.PCWebView;

public class FaqsFragment extends BaseFragment {

    private PCWebView webView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View myView = inflater.inflate(R.layout.pc_faqs_frag_layout,null);
        webView = (PCWebView) myView.findViewById(R.id.pcWV);
        webView.setupWebView("popups/faqs.html");
        webView.setBackgroundColor(Color.TRANSPARENT);

        return myView;
    }

}
