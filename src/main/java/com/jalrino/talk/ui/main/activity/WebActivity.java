/*
 * Shows a titled page in an X5WebView, taking the title and URL from intent extras that
 * startAction writes. initView first sets up the toolbar with a back arrow that hides the keyboard
 * and closes the screen. It then installs a client that keeps http and https navigations inside
 * the same view. Finally it sets the title text and loads the URL with headers from
 * BaseUtil.getHeaders.
 */
package com.jalrino.talk.ui.main.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;

import com.jalrino.talk.R;
import com.jalrino.talk.base.BaseActivity;
import com.jalrino.talk.utils.BaseUtil;
import com.jalrino.talk.widget.MyToolbar;
import com.jalrino.talk.x5.X5WebView;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

public class WebActivity extends BaseActivity {
    @BindView(R.id.wbv_x5)
    X5WebView wbvX5;
    @BindView(R.id.myToolbar)
    MyToolbar myToolbar;
    @BindView(R.id.title)
    TextView title;
    private String urlString="";
    private String titleString="";
    @Override
    public int getLayoutId() {
        return R.layout.dreamgame_lay;
    }

    @Override
    public void initPresenter() {

    }

    @Override
    public void initView() {
        setSupportActionBar(myToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
       myToolbar.setNavigationIcon(R.mipmap.app_btn_back_dark);
       myToolbar.setNavigationOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View view) {
               // 返回图标的点击事件
               BaseUtil.hideSoftInput(WebActivity.this);
               finish();
           }
       });
        // 拦截我们正常的链接跳转
        wbvX5.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageFinished(WebView webView, String url) {
                super.onPageFinished(webView, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // A prefix of http also covers https. Such links load in this view and are
                // reported as handled; for any other scheme, returning false leaves the load to
                // the web view.
                if(url.startsWith("http")||url.startsWith("https")){
                    view.loadUrl(url);

                    return true;
                }else {
                    return false;
                }
            }
        });
       // If the extras are missing, both the title and the URL are null here.
       titleString=( String)getIntent().getStringExtra("title");
        urlString=( String)getIntent().getStringExtra("url");
        String titleLog = "titleString:"+titleString;
        title.setText(titleString);
        wbvX5.loadPage(urlString, BaseUtil.getHeaders(urlString));
    }

    /**
     * Writes its extras under the same keys that initView reads.
     */
    public static void startAction(Activity activity, String title, String url) {
        Intent intent = new Intent(activity, WebActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("url", url);
        activity.startActivity(intent);
    }
}
