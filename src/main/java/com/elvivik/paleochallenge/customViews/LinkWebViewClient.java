/*
 * Routes every link navigation back into the owning PCWebView by calling its loadUrl. It then
 * returns true, so WebView treats the request as handled here.
 */
package com.elvivik.paleochallenge.customViews;

import android.webkit.WebView;
import android.webkit.WebViewClient;

class LinkWebViewClient extends WebViewClient {
    final PCWebView webView;
    LinkWebViewClient(PCWebView pcWebView) {
        this.webView = pcWebView;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        webView.loadUrl(url);
        return true;
    }
}
