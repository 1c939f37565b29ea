/*
 * Passes X5 web view callbacks on: a finished page updates the owning WebViewFragment's title bar,
 * while load-finished and page-started go to the shared WebViewCallbackDefaults handlers, with
 * this listener passed in.
 */
package com.jalrino.talk.ui.main.fragment;

import com.jalrino.talk.x5.WebViewCallbackDefaults;
import com.jalrino.talk.x5.X5WebView;
import com.tencent.smtt.sdk.WebView;

public final class FoundWebViewListener implements X5WebView.WebViewListener {

    /**
     * Strong reference to the fragment, held for as long as the web view keeps this listener.
     */
    private final WebViewFragment fragment;

    public FoundWebViewListener(WebViewFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onPageFinished(WebView webView, String url) {
        fragment.updateTitleBar(webView, url);
    }

    @Override
    public void onLoadFinished(WebView webView, String url, boolean result) {
        WebViewCallbackDefaults.onLoadFinished(this, webView, url, result);
    }

    @Override
    public void onPageStarted(WebView webView, String url) {
        WebViewCallbackDefaults.onPageStarted(this, webView, url);
    }
}
