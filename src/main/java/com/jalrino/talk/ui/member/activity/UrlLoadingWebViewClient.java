/*
 * Keeps each link navigation inside the same WebView by loading the URL itself and returning true,
 * which cancels the default handling.
 */
package com.jalrino.talk.ui.member.activity;

import android.webkit.WebView;
import android.webkit.WebViewClient;

class UrlLoadingWebViewClient extends WebViewClient {
    final LoginRegisterActivity activity;

    UrlLoadingWebViewClient(LoginRegisterActivity activityLoginRegisterActivity) {
        activity = activityLoginRegisterActivity;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        view.loadUrl(url);
        return true;
    }
}
