/*
 * Keeps one WebView for its activity, configures it when it is attached, and sets per-load flags
 * before each navigation. setWebView applies fixed settings once; loadUrl then adjusts file access
 * and JavaScript for each URI, and the client setters forward to the view. All of these do nothing
 * until a view is attached, and again after onActivityDestroyed clears it.
 */
package com.fenretix.sdk.wepay.features;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fenretix.sdk.wepay.kernel.biz.SdkInfoHolder;
import com.fenretix.sdk.wepay.platform.app.delegate.WbxActivityLifecycleDelegateAdapter;

import java.util.Locale;
import java.util.Map;

public class WebViewDelegateImpl extends WbxActivityLifecycleDelegateAdapter implements WebViewDelegate {
    private Activity mActivity;
    private WebView webView;

    @Override
    public void loadUrl(String uri) {
        if (webView != null) {
            final WebSettings settings = webView.getSettings();
            settings.setAllowFileAccess(false);
            settings.setJavaScriptEnabled(!uri.startsWith("file://"));
            webView.loadUrl(uri);
        }
    }

    @Override
    public void loadUrl(String uri, Map<String, String> extraHeaders) {
        // Follows the same per-load rules as the single-argument form and passes extraHeaders to
        // WebView.loadUrl as given.
        if (webView != null) {
            final WebSettings settings = webView.getSettings();
            settings.setAllowFileAccess(false);
            settings.setJavaScriptEnabled(!uri.startsWith("file://"));
            webView.loadUrl(uri, extraHeaders);
        }
    }

    @Override
    public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {
        mActivity = activity;
    }

    @Override
    public void onActivityDestroyed(@NonNull Activity activity) {
        // Clearing both references stops this delegate from holding the destroyed activity and its
        // view; later calls hit the null checks and do nothing.
        webView = null;
        mActivity = null;
    }

    @Override
    public void setWebChromeClient(WebChromeClient webChromeClient) {
        if (webView != null) {
            webView.setWebChromeClient(webChromeClient);
        }
    }

    @Override
    public void setWebView(WebView webView) {
        // A null argument is ignored, so a view attached earlier stays in place.
        if (webView == null) return;
        this.webView = webView;
        this.webView.requestFocus();
        final WebSettings settings = this.webView.getSettings();
        settings.setUseWideViewPort(true);
        settings.setSavePassword(false);
        settings.setLoadWithOverviewMode(true);
        // Appends a marker and the SDK version to the existing user agent, separated by a space;
        // Locale.CHINA only fixes the locale used for formatting.
        settings.setUserAgentString(String.format(Locale.CHINA, "%s WEBOX/%s", settings.getUserAgentString(), SdkInfoHolder.getInstance().getVersion()));
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        settings.setSupportMultipleWindows(true);
        settings.setDomStorageEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        // Mixed-content mode and third-party cookie control exist only from API 21, hence the
        // guard; older devices keep their defaults for both.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        }
        settings.setBlockNetworkImage(false);
    }

    @Override
    public void setWebViewClient(WebViewClient webViewClient) {
        if (webView != null) {
            webView.setWebViewClient(webViewClient);
        }
    }
}
