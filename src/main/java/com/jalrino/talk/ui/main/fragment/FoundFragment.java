/*
 * Shows a web page inside a full-screen X5 web view, with the app bar hidden and a custom-tinted
 * progress bar. Only a navigation to urlString itself stays in this view. Any other http(s) link
 * opens in a separate X5WebViewActivity, while empty and non-http URLs are loaded in place.
 */
package com.jalrino.talk.ui.main.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ClipDrawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;

import com.google.android.material.appbar.AppBarLayout;
import com.jalrino.common.baseapp.BaseApplication;
import com.jalrino.talk.R;
import com.jalrino.talk.base.BaseFragment;
import com.jalrino.talk.ui.x5.X5WebViewActivity;
import com.jalrino.talk.utils.BaseUtil;
import com.jalrino.talk.widget.MyToolbar;
import com.jalrino.talk.x5.X5WebView;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

public class FoundFragment extends BaseFragment {

    @BindView(R.id.myToolbar)
    MyToolbar myToolbar;
    @BindView(R.id.title)
    TextView title;
    @BindView(R.id.app_bar_layout)
    AppBarLayout appBarLayout;
    @BindView(R.id.wbv_x5)
    X5WebView wbvX5;
    @BindView(R.id.mProgressBar)
    ProgressBar mProgressBar;

    private String urlString = "";

    @Override
    public void initPresenter() {

    }

    @Override
    protected int getLayoutResource() {
        return R.layout.dreamgame_lay;
    }

    @Override
    protected void initView() {
        appBarLayout.setVisibility(View.GONE);
        if (mProgressBar != null) {
            // The white and green drawable is wrapped in a horizontal ClipDrawable, so only the
            // part up to the current progress level is drawn.
            mProgressBar.setProgressDrawable(new ClipDrawable(BaseUtil.createColorDrawable(getActivity(), Color.WHITE, 0xFF04C655), 2, ClipDrawable.HORIZONTAL));
        }
        // The progress bar is attached before the first load so progress from that load can reach
        // it.
        wbvX5.setProgressBar(mProgressBar);
        wbvX5.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView webView, String s) {
                super.onPageFinished(webView, s);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false lets the web view load the URL itself; this is done for empty
                // URLs and for the page's own urlString.
                if (TextUtils.isEmpty(url)) {
                    return false;
                }
                if (TextUtils.equals(urlString, url)) {
                    return false;
                }
                // The "http" prefix test already matches "https" URLs. isAdded() is checked
                // because starting an activity from a detached fragment throws
                // IllegalStateException. Returning true stops the in-place load.
                if ((url.startsWith("http") || url.startsWith("https")) && isAdded()) {
                    Intent intent = new Intent(BaseApplication.getAppContext(), X5WebViewActivity.class);
                    intent.putExtra("url", url);
                    startActivity(intent);
                    return true;
                }

                return false;
            }
        });
        // Load options are derived from the same URL that is loaded.
        wbvX5.loadPage(urlString, BaseUtil.getLoadOptions(urlString));
    }
}
