/*
 * Two static methods take a page event listener, an X5 WebView and a URL, and the second also an
 * elderly flag; neither body reads its arguments.
 */
package com.jalrino.talk.x5;

import com.tencent.smtt.sdk.WebView;

public final class X5WebViewHelper {
    public static void attachBridge(
            X5WebView.PageEventListener pageEventListener,
            WebView webView,
            String url) {
    }

    public static void attachBridgeWithFlag(
            X5WebView.PageEventListener pageEventListener,
            WebView webView,
            String url,
            boolean elderly) {
    }
}
