package com.jalrino.talk.ui;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.jalrino.talk.R;
import com.jalrino.talk.base.BaseActivity;
import com.jalrino.talk.widget.MyToolbar;

/**
 * A plain system WebView page for the "url" extra under the "title" extra. Used for the consent
 * dialogs' agreement links and for pages the X5 browser hands over (coupon and tbopen links):
 * http/https stay in the page, any other scheme goes to the system so the owning app can open it.
 */
public class WebViewActivity extends BaseActivity {
    public static final String URL = "url";
    public static final String TITLE = "title";

    @BindView(R.id.title)
    TextView title;
    @BindView(R.id.mToolbar)
    MyToolbar mToolbar;
    @BindView(R.id.webView)
    WebView mWebView;
    @BindView(R.id.activity_web_view)
    LinearLayout activityWebView;

    @Override
    public int getLayoutId() {
        return R.layout.extras_activity_web_view;
    }

    @Override
    public void initPresenter() {
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void initView() {
        String pageTitle = getIntent().getStringExtra(TITLE);
        String url = getIntent().getStringExtra(URL);
        if (!TextUtils.isEmpty(pageTitle)) {
            title.setText(pageTitle);
        }
        mToolbar.setNavigationOnClickListener(v -> finish());
        WebSettings settings = mWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setAllowFileAccess(false);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String link) {
                return openOutside(link);
            }

            @Override
            public void onPageFinished(WebView view, String link) {
                if (TextUtils.isEmpty(pageTitle) && !TextUtils.isEmpty(view.getTitle())) {
                    title.setText(view.getTitle());
                }
            }
        });
        if (TextUtils.isEmpty(url)) {
            return;
        }
        if (!openOutside(url)) {
            mWebView.loadUrl(url);
        } else {
            finish();
        }
    }

    /** True when the link is not http/https and was handed to the system (or dropped). */
    private boolean openOutside(String link) {
        String lower = link == null ? "" : link.toLowerCase();
        if (lower.startsWith("http://") || lower.startsWith("https://")) {
            return false;
        }
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
        } catch (ActivityNotFoundException ignored) {
        }
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && mWebView != null && mWebView.canGoBack()) {
            mWebView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        if (mWebView != null) {
            mWebView.destroy();
        }
        super.onDestroy();
    }
}
