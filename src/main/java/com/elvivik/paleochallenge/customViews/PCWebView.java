/*
 * WebView that shows bundled HTML pages from the app's asset folder on a transparent background,
 * with JavaScript enabled and links kept in-view through LinkWebViewClient. Each constructor runs
 * configure, and setupWebView picks the page.
 */
package com.elvivik.paleochallenge.customViews;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class PCWebView extends WebView {
    private String page;
    /**
     * Initialised as a field, before any constructor body runs, so configure can install it.
     */
    public WebViewClient webViewClient = new LinkWebViewClient(this);

    public PCWebView(Context context) {
        super(context);
        configure();
    }

    public PCWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        configure();
    }

    public PCWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        configure();
    }

    private void configure() {
        this.setBackgroundColor(Color.TRANSPARENT);
        clearCache(true);
        getSettings().setJavaScriptEnabled(true);
        getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        getSettings().setCacheMode(8);
        setWebViewClient(webViewClient);
    }

    public void setupWebView(String page) {
        this.page = page;
        loadUrl("file:///android_asset/Paleo-web-json/paleo-html/" + this.page);
    }
}
