/*
 * Watches page loads for CommentsFragment and hides its loading spinner when the fragment's own
 * comments page finishes. Link clicks are left to the default WebViewClient handling.
 */
package com.elvivik.paleochallenge.fragments;

import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

class CommentsWebViewClient extends WebViewClient
{
    final CommentsFragment owner;

    CommentsWebViewClient(CommentsFragment f)
    {
        owner = f;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url)
    {
        return super.shouldOverrideUrlLoading(view, url);
    }

    @Override
    public void onPageFinished(WebView view, String url)
    {
        // Only a finish for the exact address stored by the fragment hides the spinner, so pages
        // with any other address leave it showing.
        if (url.equals(owner.url))
        {
            owner.progressBar.setVisibility(View.GONE);
        }
        super.onPageFinished(view, url);
    }
}
