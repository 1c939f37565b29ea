package com.jalrino.talk.x5;

import com.tencent.smtt.sdk.WebView;

/**
 * Default handling of the optional {@link X5WebView.WebViewListener} callbacks: neither needs
 * more than the listener's own onPageFinished, so both do nothing.
 */
public final class WebViewCallbackDefaults {
    private WebViewCallbackDefaults() {
    }

    public static void onLoadFinished(X5WebView.WebViewListener listener, WebView webView, String url, boolean result) {
    }

    public static void onPageStarted(X5WebView.WebViewListener listener, WebView webView, String url) {
    }
}
