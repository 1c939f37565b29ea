/*
 * Shows a web page in an X5 WebView, loading either a URL or inline HTML taken from the launching
 * intent, and connects the page's JavaScript bridge to native wallet, balance, navigation-bar and
 * share features. initPresenter reads the extras and may forward the intent to WebViewActivity and
 * finish. initView then sets up the toolbar, registers the bridge and page-event listeners, calls
 * loadPage and subscribes to payment results. Native results reach the page as javascript: URLs
 * loaded into wbvX5, and results from started activities come back through onActivityResult.
 * Shared state such as microGroupBuyPage and pageLoadState decides what the page-event callbacks
 * may change in the toolbar and the error overlay.
 */
package com.jalrino.talk.ui.x5;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.PixelFormat;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.OnClick;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.JsonObject;
import com.selbelia.mpImSdk.DataBase.Entities.QueryMessageBean;
import com.luck.picture.lib.tools.ScreenUtils;
import com.jalrino.common.utils.ToastUtil;
import com.jalrino.talk.R;
import com.jalrino.talk.base.BaseActivity;
import com.jalrino.talk.ui.WebViewActivity;
import com.jalrino.talk.ui.wallet.api.RedPacketApi;
import com.jalrino.talk.ui.balancewallet.activity.BalanceWalletActivity;
import com.jalrino.talk.ui.balancewallet.activity.BalanceWalletAuthorizationActivity;
import com.jalrino.talk.ui.balancewallet.bean.BwBalanceResponse;
import com.jalrino.talk.ui.cxim.activity.ChooseSessionNewActivity;
import com.jalrino.talk.ui.api.ServerApi;
import com.jalrino.talk.ui.api.UserPrefs;
import com.jalrino.talk.ui.personal.activity.CxAuthenticationStateActivity;
import com.jalrino.talk.utils.DialogUtils;
import com.jalrino.talk.widget.MyToolbar;
import com.jalrino.talk.x5.X5WebView;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebView;

import java.lang.reflect.Field;
import java.util.Locale;

import rx.functions.Action1;

public class X5WebViewActivity extends BaseActivity {

    public static final String TAG = X5WebViewActivity.class.getSimpleName();
    /**
     * Intent extra keys read in initPresenter. In loadPage a non-empty URL wins over DATA (inline
     * HTML). GO_BACK defaults to true and FULLSCREEN to false when the extra is absent.
     */
    public static final String URL = "url";
    public static final String TITLE = "title";
    public static final String GO_BACK = "go_back";
    public static final String FULLSCREEN = "full_screen";
    public static final String DATA = "data";
    /**
     * Request codes. Only REQ_READ_CONTACTS, KEY_REQ_AUTH and KEY_REQ_CREATE_ACCOUNT are matched
     * in onActivityResult, and every result is first passed to wbvX5.handleActivityResult.
     */
    public static final int REQ_SHARE_WEBPAGE = 0x1001;
    public static final int REQ_READ_CONTACTS_PERMISSION = 0x1002;
    public static final int REQ_READ_CONTACTS = 0x1003;                  // 請求選取聯系人
    public static final int KEY_REQ_AUTH = 0x1004;                  // js 接口請求實名認證
    public static final int KEY_REQ_CREATE_ACCOUNT = 0x1005;                  // js 接口請求開通錢包

    /**
     * Views injected by ButterKnife from activity_x5webview. They are referenced from callbacks
     * that can arrive later, so several uses check wbvX5 for null first.
     */
    @BindView(R.id.wbv_x5)
    X5WebView wbvX5;
    @BindView(R.id.mProgressBar)
    ProgressBar mProgressBar;

    /**
     * This id comes from a different R class than the other bindings, so it must exist in that
     * package's resources.
     */
    @BindView(im.mina.chat.R.id.mToolbar)
    MyToolbar mToolbar;

    @BindView(R.id.back)
    ImageView back;
    @BindView(R.id.more)
    TextView more;
    @BindView(R.id.iv_refresh)
    ImageView iv_refresh;
    @BindView(R.id.lin_parent)
    RelativeLayout linParent;
    @BindView(R.id.iv_close)
    ImageView iv_close;
    @BindView(R.id.close)
    ImageView close;
    @BindView(R.id.layoutMenu)
    RelativeLayout layoutMenu;
    @BindView(R.id.refresh)
    TextView refresh;
    @BindView(R.id.share)
    TextView share;
    @BindView(R.id.iv_micro_title)
    ImageView iv_micro_title;

    @BindView(R.id.rl_refresh_close)
    RelativeLayout rl_refresh_close;
    @BindView(R.id.title)
    TextView title;

    private String mUrl;
    private String mTitle;
    /**
     * When false, the back view and the back key skip WebView history handling. The back view then
     * finishes the activity directly.
     */
    private boolean go_back = true;
    private boolean full_screen = false;
    private String mData;
    /**
     * Time in milliseconds of the last in-page goBack triggered by the back view. It is used for a
     * 500 ms window in onClick.
     */
    private long lastPressM;
    private Dialog shareDialog;
    /**
     * True when the intent was forwarded to WebViewActivity. isOverridePendingTransition then
     * returns false.
     */
    private boolean skipOut = false;
    /**
     * Set by setNavData. While true, onPageFinished leaves the page-supplied title in place.
     */
    private boolean microGroupBuyPage = false;  // 是否微團購页面
    private Dialog refreshDialog;// 刷新页面的弹窗
    /**
     * Holds the URL from the latest onPageStarted. onReceivedError and onPageFinished check
     * against it, so errors and clears apply only to that load.
     */
    private final UrlTracker pageLoadState = new UrlTracker();

    /**
     * Hides the error overlay and the menu. It reloads the current URL when the WebView has one,
     * otherwise it starts over from the intent's URL or HTML through loadPage.
     */
    public void retryWebPage(View view) {
        if (wbvX5 == null) {
            return;
        }
        findViewById(R.id.im_web_v3_error).setVisibility(View.GONE);
        layoutMenu.setVisibility(View.GONE);
        if (!TextUtils.isEmpty(wbvX5.getUrl())) {
            wbvX5.reload();
        } else {
            loadPage();
        }
    }

    /**
     * Loads the intent URL, or the inline HTML when there is no URL. If both are empty, nothing is
     * loaded and the WebView stays blank.
     */
    private void loadPage() {
        if (!TextUtils.isEmpty(mUrl)) {
            String _tempurl = mUrl.toLowerCase();
            mUrl = ((_tempurl.startsWith("http") || _tempurl.startsWith("https")) ? "" : "http://") + mUrl;
            String msg = "loadPage: " + mUrl;
            wbvX5.loadWebUrl(mUrl);
            // Only URLs with this exact prefix get the notice dialog. It appears unless the stored
            // hint is exactly "true", which the negative button writes, so the user can turn it
            // off permanently.
            if (mUrl.startsWith("http://credit.example/dis/promotions")) {
                String creditHint = UserPrefs.getCreditHint();
                if (TextUtils.isEmpty(creditHint) || !TextUtils.equals(creditHint, "true")) {
                    // Skips the dialog while the activity is finishing, because showing a window
                    // then can fail.
                    if (!isFinishing()) {
                        AlertDialog dialog = new AlertDialog.Builder(this)
                                .setTitle("提醒")
                                .setMessage("本业务由示例数码服务公司提供，与LumoAPP无关，请知悉！")
                                .setNegativeButton("不再显示", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        UserPrefs.setCreditHint("true");
                                    }
                                })
                                .setPositiveButton("我知道了", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                }).create();
                        if (dialog != null) {
                            dialog.setCanceledOnTouchOutside(false);
                            dialog.show();

                            // Reflection reaches AlertDialog's private mAlert and its mMessageView
                            // to recolor the message text. If either field is absent, the caught
                            // exceptions leave the default color in place.
                            try {
                                Field field = AlertDialog.class.getDeclaredField("mAlert");
                                field.setAccessible(true);
                                Object alert = field.get(dialog);
                                field = alert.getClass().getDeclaredField("mMessageView");
                                field.setAccessible(true);
                                TextView contentView = (TextView) field.get(alert);
                                contentView.setTextColor(getResources().getColor(R.color.im_text_secondary));
                            } catch (IllegalAccessException e) {
                                e.printStackTrace();
                            } catch (NoSuchFieldException e) {
                                e.printStackTrace();
                            }
                            // getButton only returns the buttons once the dialog has been shown,
                            // which is why this coloring follows show().
                            Button btPositive = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                            btPositive.setTextColor(getResources().getColor(R.color.defualt_color));
                            Button btNegative = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
                            btNegative.setTextColor(getResources().getColor(R.color.im_text_secondary));
                        }
                    }
                }
            }
        } else if (!TextUtils.isEmpty(mData)) {
            // Inline HTML is loaded with an explicit MIME type and encoding when no URL was given.
            wbvX5.loadWebData(mData, "text/html", "UTF-8");
        }
    }

    /**
     * Applies native colors, and optionally an injected stylesheet, but only to one specific https
     * page. onPageStarted calls it without injection, since the document is not ready yet.
     * onPageFinished calls it with injection so the page body matches the app colors.
     */
    private void applyTribeRulesTheme(WebView webView, String url, boolean injectReadingTheme) {
        // Also returns once the activity is finishing or destroyed, so no views are touched after
        // teardown.
        if (webView == null || TextUtils.isEmpty(url)
                || isFinishing() || isDestroyed()) {
            return;
        }
        android.net.Uri parsedUrl = android.net.Uri.parse(url);
        if (!"https".equals(parsedUrl.getScheme())
                || !"lumo.example".equals(parsedUrl.getHost())
                || !"/tribe-rules.html".equals(parsedUrl.getPath())) {
            return;
        }
        final int background = ContextCompat.getColor(this, R.color.im_background);
        webView.setBackgroundColor(background);
        mToolbar.setBackgroundColor(background);
        findViewById(R.id.appBarLayout).setBackgroundColor(background);
        // The status bar is recolored only on API 23 and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().setStatusBarColor(background);
        }
        if (!injectReadingTheme) return;
        // The style element is found by id and reused, so repeated finished events replace its
        // text instead of stacking tags. The CSS is wrapped by JSONObject.quote into a valid JS
        // string literal.
        String script = "(function(){var s=document.getElementById('mina-native-reading-theme');"
                + "if(!s){s=document.createElement('style');s.id='mina-native-reading-theme';"
                + "document.head.appendChild(s);}"
                + "s.textContent=" + org.json.JSONObject.quote(
                "html,body{background:" + readingColor(R.color.im_background) + "!important;"
                        + "color:" + readingColor(R.color.im_text_primary) + "!important;}"
                        + ".meta,footer{color:" + readingColor(R.color.im_text_secondary) + "!important;}"
                        + ".box{background:" + readingColor(R.color.im_surface) + "!important;"
                        + "color:" + readingColor(R.color.im_text_primary) + "!important;"
                        + "border-radius:14px!important;}"
                        + "footer{border-top-color:" + readingColor(R.color.im_divider) + "!important;}")
                + ";})()";
        webView.evaluateJavascript(script, null);
    }

    /**
     * Drops the alpha byte and prints six uppercase hex digits, e.g. 0xFF1A2B3C becomes "#1A2B3C".
     * A translucent resource color is therefore rendered opaque in CSS.
     */
    private String readingColor(int colorRes) {
        return String.format(Locale.US, "#%06X", ContextCompat.getColor(this, colorRes) & 0xFFFFFF);
    }

    @Override
    public boolean isOverridePendingTransition() {
        return !skipOut;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_x5webview;
    }

    /**
     * Reads all extras before initView uses them. With no intent, the field defaults stay (go_back
     * true, full_screen false).
     */
    @Override
    public void initPresenter() {
        Intent data = getIntent();
        if (data != null) {
            mTitle = getIntent().getStringExtra(TITLE);
            mUrl = getIntent().getStringExtra(URL);
            mData = getIntent().getStringExtra(DATA);
            go_back = getIntent().getBooleanExtra(GO_BACK, true);
            full_screen = getIntent().getBooleanExtra(FULLSCREEN, false);
        }
        // A URL containing any of these markers anywhere is handed off. The same intent, with all
        // its extras, is retargeted to WebViewActivity and this activity finishes.
        skipOut = !TextUtils.isEmpty(mUrl) && (mUrl.contains("coupons.example") || mUrl.contains("tbopen://") || mUrl.contains("https://uland.taobao.com/coupon/edetail?"));
        if (skipOut) {
            Intent intent = getIntent();
            intent.setClass(this, WebViewActivity.class);
            startActivity(intent);
            finish();
        }
        // The full-screen window flag is set here, and initView separately hides the action bar
        // for the same flag.
        if (full_screen) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    @Override
    public void initView() {
        // Translucent window format for the WebView surface.
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        setSupportActionBar(mToolbar);
        if (getSupportActionBar() != null) {
            if (full_screen) {
                getSupportActionBar().hide();
            } else {
                getSupportActionBar().show();
            }
        }

        // Title fallback order: the TITLE extra, then the URL's host. "://" is added only for
        // parsing, so "m.example.org/p" shows "m.example.org". With neither, the title view is
        // left as laid out.
        if (!TextUtils.isEmpty(mTitle)) {
            title.setText(mTitle);
        } else if (!TextUtils.isEmpty(mUrl)) {
            android.net.Uri uri = Uri.parse((mUrl.contains("://") ? "" : "http://") + mUrl);
            if (!TextUtils.isEmpty(uri.getHost())) {
                title.setText(uri.getHost());
            }
        }
        if (mProgressBar != null) {
            // Progress color comes from a ClipDrawable that fills horizontally from the start edge
            // in proportion to the progress level.
            mProgressBar.setProgressDrawable(new ClipDrawable(new ColorDrawable(ContextCompat.getColor(this, R.color.im_primary)), Gravity.START, ClipDrawable.HORIZONTAL));
        }

        // Bridge callbacks that page script triggers through X5WebView. Those that change views or
        // call the WebView post their work with runOnUiThread.
        wbvX5.setJSCallBackListener(new X5WebView.JSCallBackListener() {

            @Override
            public void requestBalance() { // JS 获取余额
                // Fetches the wallet balance and pushes it to the page's notifyBalance handler.
                // toPlainString avoids exponent form, e.g. a BigDecimal of 1E+2 is sent as "100".
                // On failure only a toast is shown and the page gets no answer.
                RedPacketApi.queryBalance(new ServerApi.ResultCallback<BwBalanceResponse>() {
                    @Override
                    public void onSuccess(BwBalanceResponse res) {

                        String balance = res.getResultData().getBalance().toPlainString();
                        if (wbvX5 != null)
                            wbvX5.loadUrl("javascript:Velsanor.prototype.notifyBalance('" + balance + "')");
                    }

                    @Override
                    public void onFailed(String code, String message) {
                        ToastUtil.show(message);
                    }
                });
            }

            @Override
            public void checkWalletStatus() {
                // Auth state "1" counts as identity-verified, and anything else opens the
                // verification prompt. A bind state of "1" with a non-empty wallet id tells the
                // page '1'. Otherwise wallet opening starts, and its result arrives as
                // KEY_REQ_CREATE_ACCOUNT.
                if (!TextUtils.equals("1", UserPrefs.getUserAuthState())) {  // 沒有實名認證
                    X5WebViewActivity.this.skipToAuth();
                } else {
                    String bindState = UserPrefs.getSxyBindState();
                    String walletId = UserPrefs.getSxyWalletId();
                    if (TextUtils.equals("1", bindState) && !(TextUtils.isEmpty(walletId))) {   // 已開通錢包
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                wbvX5.loadUrl("javascript:Velsanor.prototype.notifyWalletStatus('1')");
                            }
                        });
                    } else {
                        X5WebViewActivity.this.createSXYAccount();
                    }
                }
            }

            @Override
            public void openWallet() {
                X5WebViewActivity.this.startActivity(BalanceWalletActivity.class);
            }

            @Override
            public void setNavData(String isRefresh, String nativeBar, String title_text, String isBack, String isPicHeader, String pic_header_info) {
                String tag = TAG;
                String msg = "setNavData: " + isRefresh + "====" + nativeBar + "==" + title_text + "==" + isBack + "==" + isPicHeader + "==" + pic_header_info;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (TextUtils.equals(isRefresh, "1")) {  // 开启混合模式
                            microGroupBuyPage = true;
                            back.setVisibility(View.GONE);    // 左边返回按钮
                            close.setVisibility(View.GONE);     // 左侧第二个按钮
                            more.setVisibility(View.GONE);
                            title.setText(title_text);

                            if (TextUtils.equals(nativeBar, "1")) { // 展示默认刷新、关闭按钮
                                rl_refresh_close.setVisibility(View.VISIBLE);
                            } else {
                                rl_refresh_close.setVisibility(View.GONE);
                            }

                            if (TextUtils.equals(isBack, "1")) {    // 展示默认返回按钮
                                back.setVisibility(View.VISIBLE);
                            } else {
                                back.setVisibility(View.GONE);
                            }

                            if (TextUtils.equals(isPicHeader, "1")) { // 展示图片头部
                                // pic_header_info must be JSON with pic, width and height.
                                // getIntValue yields 0 when width or height is missing.
                                com.alibaba.fastjson.JSONObject pic_header = JSON.parseObject(pic_header_info);
                                String pic_url = pic_header.getString("pic");
                                int width = pic_header.getIntValue("width");
                                int height = pic_header.getIntValue("height");
                                iv_micro_title.setVisibility(View.VISIBLE);
                                Glide.with(X5WebViewActivity.this).load(pic_url).placeholder(R.drawable.ic_image_loading).diskCacheStrategy(DiskCacheStrategy.NONE).override(width, height).into(iv_micro_title);
                            } else {
                                iv_micro_title.setVisibility(View.GONE);
                            }

                        } else {    // 关闭混合模式
                            // Restores the default toolbar: back, close and more are shown, and
                            // the picture and refresh/close group are hidden.
                            microGroupBuyPage = false;
                            back.setVisibility(View.VISIBLE);    // 左边返回按钮
                            close.setVisibility(View.VISIBLE);     // 左侧第二个按钮
                            more.setVisibility(View.VISIBLE);
                            iv_micro_title.setVisibility(View.GONE);
                            rl_refresh_close.setVisibility(View.GONE);
                        }

                        // Must run after the visibility changes above, because it chooses layout
                        // anchors from the current visibility of each view.
                        updateNavigationBounds();
                    }
                });
            }

            @Override
            public void setShareData(String shareUrl, String shareJson) {
                String tag = TAG;
                String msg = "setShareData: " + shareUrl + "====" + shareJson;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showShareDialog(shareUrl, shareJson);
                    }
                });
            }
        });

        // setProgressBar returns the WebView, which allows the chained listener registration.
        wbvX5.setProgressBar(mProgressBar).setmWebViewonLoadListener(new X5WebView.PageEventListener() {
            @Override
            public void onReceivedError(WebView view, String failedUrl, boolean mainFrame) {
                // The error overlay appears only when pageLoadState accepts this failed URL and
                // main-frame flag, so sub-resource failures or failures of older loads don't cover
                // the page.
                if (pageLoadState.consumeIfMatch(failedUrl, mainFrame)) {
                    mProgressBar.setVisibility(View.GONE);
                    findViewById(R.id.im_web_v3_error).setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onPageStarted(WebView view, String startUrl) {
                // The URL is recorded first, so error and finish events for this load can be
                // matched against it.
                pageLoadState.setUrl(startUrl);
                applyTribeRulesTheme(view, startUrl, false);
                findViewById(R.id.im_web_v3_error).setVisibility(View.GONE);
            }


            @Override
            public void onPageFinished(WebView view, String url) {
                applyTribeRulesTheme(view, url, true);
                // A finished load that matches the pending URL hides any error overlay left from
                // earlier.
                if (pageLoadState.isPendingFor(url)) {
                    findViewById(R.id.im_web_v3_error).setVisibility(View.GONE);
                }
                // The page's own title is used only when no TITLE extra was given and the
                // page-driven header is off. It also must differ from the URL, so a bare address
                // is never shown as the title.
                if (title != null && view != null && TextUtils.isEmpty(mTitle) && !microGroupBuyPage) {
                    if (!TextUtils.isEmpty(view.getTitle()) && !TextUtils.equals(view.getTitle(), url))
                        title.setText(view.getTitle());
                }
            }
        });

        loadPage();
        // Payment results published on the "CONSUMEPAYCALL" event are forwarded to the page's
        // notifyPayResult handler. A non-JSONObject payload or a missing key gives null, which
        // String.valueOf turns into "null" before quoting, so the page receives the string "null".
        mRxManager.on("CONSUMEPAYCALL", new Action1<Object>() {
            @Override
            public void call(Object object) {
                String tradeNo = null;
                String amount = null;
                String msg = null;
                String errno = null;
                String payCallback = null;
                if (object != null && object instanceof com.alibaba.fastjson.JSONObject) {
                    com.alibaba.fastjson.JSONObject jsonObject = (com.alibaba.fastjson.JSONObject) object;
                    if (jsonObject != null) {
                        tradeNo = jsonObject.getString("KEY_TRADENO");
                        amount = jsonObject.getString("KEY_AMOUNT");
                        msg = jsonObject.getString("KEY_PAY_MSG");
                        errno = jsonObject.getString("KEY_PAY_RESULT");
                        payCallback = jsonObject.getString("KEY_PAY_CALLBACK");
                    }
                }
                // Values are passed as escaped JS string literals
                String js = "javascript:Velsanor.prototype.notifyPayResult("
                        + org.json.JSONObject.quote(String.valueOf(tradeNo)) + ","
                        + org.json.JSONObject.quote(String.valueOf(amount)) + ","
                        + org.json.JSONObject.quote(String.valueOf(msg)) + ","
                        + org.json.JSONObject.quote(String.valueOf(errno)) + ","
                        + org.json.JSONObject.quote(String.valueOf(payCallback)) + ")";
                wbvX5.loadUrl(js);
            }
        });

        // Turns the WebView's URL filter off for checkout-prefixed URLs and on for others. When
        // only inline HTML was given, this is skipped and the filter keeps whatever state
        // X5WebView defaults to.
        if (!TextUtils.isEmpty(mUrl)) {
            wbvX5.setUrlFilterEnabled(!mUrl.startsWith("https://checkout.example"));
        }

    }

    /**
     * 更新左侧布局的位置边界
     */
    private void updateNavigationBounds() {
        // The picture header is anchored after the back view only while back is visible, otherwise
        // it falls back to its other layout rules.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) iv_micro_title.getLayoutParams();
        params.removeRule(RelativeLayout.END_OF);
        if (back.getVisibility() == View.VISIBLE) {
            params.addRule(RelativeLayout.END_OF, R.id.back);
        }

        iv_micro_title.setLayoutParams(params);

        // 标题的约束
        RelativeLayout.LayoutParams titleParams = (RelativeLayout.LayoutParams) title.getLayoutParams();
        // Old anchors are removed first, so switching between header modes leaves no stale rule
        // behind.
        titleParams.removeRule(RelativeLayout.END_OF);
        titleParams.removeRule(RelativeLayout.START_OF);
        // Left anchor priority: picture header, then close, then back. Right anchor priority: the
        // refresh/close group, then more. With none visible, the title keeps only its XML rules.
        if (iv_micro_title.getVisibility() == View.VISIBLE) {
            titleParams.addRule(RelativeLayout.END_OF, R.id.iv_micro_title);
        } else if (close.getVisibility() == View.VISIBLE) {
            titleParams.addRule(RelativeLayout.END_OF, R.id.close);
        } else if (back.getVisibility() == View.VISIBLE) {
            titleParams.addRule(RelativeLayout.END_OF, R.id.back);
        }

        if (rl_refresh_close.getVisibility() == View.VISIBLE) {
            titleParams.addRule(RelativeLayout.START_OF, R.id.rl_refresh_close);
        } else if (more.getVisibility() == View.VISIBLE) {
            titleParams.addRule(RelativeLayout.START_OF, R.id.more);
        }


        title.setLayoutParams(titleParams);
    }

    /**
     * 继续实名认证
     */
    private void skipToAuth() {
        DialogUtils.showDualButtonDialog(this, "提示", "为了您的资金安全，请先完成实名认证", "取消", "确认",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        X5WebViewActivity.this.finish();
                    }
                },
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        CxAuthenticationStateActivity.startActivity(X5WebViewActivity.this, KEY_REQ_AUTH,
                                false, true, BalanceWalletAuthorizationActivity.class);
                    }
                });
    }


    /**
     * 创建錢包账户
     */
    private void createSXYAccount() {
        // Starts wallet opening with the fromX5Web extra. The outcome returns as
        // KEY_REQ_CREATE_ACCOUNT.
        Intent intent = new Intent(this, BalanceWalletAuthorizationActivity.class);
        intent.putExtra("fromX5Web", true);
        startActivityForResult(intent, KEY_REQ_CREATE_ACCOUNT);
    }

    @Override
    @SuppressLint("Range")
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The WebView gets every result first, including cancelled ones. Only RESULT_OK results
        // reach the cases below, so a cancelled result sends nothing further to the page.
        wbvX5.handleActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case KEY_REQ_CREATE_ACCOUNT:
                    // data is dereferenced without a null check in this case and in KEY_REQ_AUTH,
                    // so these callers must return an intent with RESULT_OK.
                    boolean walletOpened = data.getBooleanExtra(BalanceWalletAuthorizationActivity.Companion.getKEY_OPEN_SXY_TAG(), false);
                    // Opened sends '1' and the page stays. Not opened sends '0' and the activity
                    // also finishes.
                    if (walletOpened) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                wbvX5.loadUrl("javascript:Velsanor.prototype.notifyWalletStatus('1')");
                            }
                        });

                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                wbvX5.loadUrl("javascript:Velsanor.prototype.notifyWalletStatus('0')");
                            }
                        });
                        finish();
                    }

                    break;
                case KEY_REQ_AUTH:   // js 接口请求实名认证

                    boolean userAuthed = data.getBooleanExtra("USER_AUTHED", false);
                    boolean walletAuth = data.getBooleanExtra(BalanceWalletAuthorizationActivity.Companion.getKEY_OPEN_SXY_TAG(), false);
                    // Both verification and wallet opening must be reported true. Otherwise the
                    // page gets '0' and the activity finishes, and on full success nothing is sent
                    // from here.
                    if (!userAuthed || !walletAuth) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                wbvX5.loadUrl("javascript:Velsanor.prototype.notifyWalletStatus('0')");
                            }
                        });
                        finish();
                    }

                    break;

                case REQ_READ_CONTACTS:
                    if (data != null) {
                        @SuppressLint("Recycle")
                        Cursor cursor = null;
                        Uri contactData = data.getData();
                        ContentResolver cr = getContentResolver();
                        if (contactData != null) {
                            cursor = cr.query(contactData, new String[]{ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER}, null, null, null);
                        }
                        String name = null;
                        String phoneNumber = null;
                        if (cursor != null) {
                            // Every returned row is read, so the last row's name and number win.
                            while (cursor.moveToNext()) {
                                name = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
                                phoneNumber = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                            }
                            cursor.close();
                        }
                        if (phoneNumber != null) {
                            // Dashes become spaces and then all spaces are removed, e.g. "138-0000
                            // 1111" becomes "13800001111".
                            phoneNumber = phoneNumber.replaceAll("-", " ").replaceAll(" ", "");
                        }

                        // Contact values are passed as escaped JS string literals
                        wbvX5.loadUrl("javascript:Velsanor.prototype.appPostNum("
                                + org.json.JSONObject.quote(String.valueOf(name)) + ","
                                + org.json.JSONObject.quote(String.valueOf(phoneNumber)) + ")");
                    }
                    break;
            }
        }
    }

    /**
     * 展示分享弹窗
     */
    private void showShareDialog(final String url, String shareJson) {
        JSON.parseObject(shareJson);
        // Each call builds a new bottom dialog and stores it in shareDialog, which onDestroy
        // dismisses.
        shareDialog = new Dialog(X5WebViewActivity.this, R.style.CommonDialog);
        View customView = LayoutInflater.from(X5WebViewActivity.this).inflate(R.layout.dialog_js_share_bottom, null);
        shareDialog.setContentView(customView);
        RelativeLayout rl_share = (RelativeLayout) customView.findViewById(R.id.rl_cx_friend);
        TextView cancel = (TextView) customView.findViewById(R.id.cancel);
        ImageView iv_close = (ImageView) customView.findViewById(R.id.iv_close);
        shareDialog.setCancelable(true);
        shareDialog.setCanceledOnTouchOutside(true);
        shareDialog.show();

        // Window attributes are set after show(): full width, height from the y693 dimension,
        // docked at the bottom with a bottom-to-top animation.
        Window dialogWindow = shareDialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = (int) (mContext.getResources().getDimension(R.dimen.y693));
        lp.windowAnimations = R.style.BottomToTopAnim;
        lp.gravity = Gravity.BOTTOM;
        dialogWindow.setAttributes(lp);

        cancel.setOnClickListener(v -> shareDialog.dismiss());

        iv_close.setOnClickListener(v -> shareDialog.dismiss());

        // Every option in this dialog, including the share row, only dismisses it.
        rl_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shareDialog.dismiss();
            }
        });

    }

    @OnClick({R.id.back, R.id.close, R.id.iv_refresh, R.id.iv_close, R.id.more, R.id.layoutMenu, R.id.share, R.id.refresh})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                // In-page history is used only when go_back is set, history exists and 500 ms have
                // passed since the last goBack. For example, with taps at t and t+300 ms, the
                // first goes back and the second finishes the activity.
                if (go_back && wbvX5 != null && wbvX5.canGoBack()
                        && System.currentTimeMillis() - lastPressM > 500) {
                    wbvX5.goBack();
                    lastPressM = System.currentTimeMillis();
                    return;
                }
                finish();
                break;
            case R.id.close:
                finish();
                break;
            case R.id.iv_close:
                finish();
                // Exit animation set right after finish() so this close slides away differently
                // from the other exits.
                overridePendingTransition(0, R.anim.activity_anim_up_down);
                break;
            case R.id.iv_refresh: // 刷新页面
                showRefreshDialog();
                break;
            case R.id.more:
                // Toggles the overflow menu, and tapping the menu layout itself only hides it.
                if (layoutMenu.getVisibility() == View.GONE) {
                    layoutMenu.setVisibility(View.VISIBLE);
                } else if (layoutMenu.getVisibility() == View.VISIBLE) {
                    layoutMenu.setVisibility(View.GONE);
                }
                break;
            case R.id.layoutMenu:
                if (layoutMenu.getVisibility() == View.VISIBLE) {
                    layoutMenu.setVisibility(View.GONE);
                }
                break;
            case R.id.share: // 分享
                if (wbvX5 != null) {
                    // Asks the page for share data through shareInfo. An empty or "null" result
                    // keeps the defaults: the current URL, mTitle or else the page title, and the
                    // page title as description. A returned JSON object replaces every default,
                    // and any missing key becomes null.
                    wbvX5.evaluateJavascript("javascript:Velsanor.prototype.shareInfo()", new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String value) {
                            String link = wbvX5.getUrl();
                            String logo = mTitle;
                            if (!TextUtils.isEmpty(mTitle)) {
                                logo = mTitle;
                            } else {
                                logo = wbvX5.getTitle();
                            }
                            String desc = wbvX5.getTitle();
                            String from = "Lumo";
                            String iconUrl = "";
                            String picUrl = "";
                            if (!TextUtils.isEmpty(value) && !TextUtils.equals("null", value)) {
                                com.alibaba.fastjson.JSONObject jsonObject = JSON.parseObject(value);
                                if (jsonObject != null) {
                                    link = jsonObject.getString("link");
                                    logo = jsonObject.getString("title");
                                    desc = jsonObject.getString("desc");
                                    from = jsonObject.getString("from");
                                    iconUrl = jsonObject.getString("logo");
                                    picUrl = jsonObject.getString("shareIco");
                                }
                            }
                            // Wraps the fields as a type-17 message with cx_-prefixed properties
                            // and opens the session chooser to send it.
                            QueryMessageBean messageBean = new QueryMessageBean();
                            messageBean.setContent_type(17);
                            JsonObject jo = new JsonObject();
                            jo.addProperty("cx_title", logo);// 标题
                            jo.addProperty("cx_content", desc);// 消息内容
                            jo.addProperty("cx_page_url", link);// url
                            jo.addProperty("cx_app_name", from);// 应用名称
                            jo.addProperty("cx_app_icon", iconUrl);// app图标
                            jo.addProperty("cx_page_image", picUrl);// 网页图标
                            messageBean.setContent(jo.toString());
                            ChooseSessionNewActivity.startAction(X5WebViewActivity.this, messageBean, false);
                        }
                    });
                    layoutMenu.setVisibility(View.GONE);
                }
                break;
            case R.id.refresh: // 刷新
                if (wbvX5 != null) {
                    // Same reload-or-restart rule as retryWebPage.
                    if (!TextUtils.isEmpty(wbvX5.getUrl())) {
                        wbvX5.reload();
                    } else {
                        loadPage();
                    }
                    layoutMenu.setVisibility(View.GONE);
                }
                break;

        }
    }

    /**
     * 刷新页面的弹窗
     */
    private void showRefreshDialog() {
        // Bottom dialog 110 dp high. Its refresh option uses the same reload-or-loadPage rule
        // before dismissing.
        refreshDialog = new Dialog(X5WebViewActivity.this, R.style.CommonDialog);
        View customView = LayoutInflater.from(X5WebViewActivity.this).inflate(R.layout.dialog_micro_group_refresh, null);
        refreshDialog.setContentView(customView);
        refreshDialog.setCancelable(true);
        refreshDialog.setCanceledOnTouchOutside(true);
        refreshDialog.show();

        Window dialogWindow = refreshDialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = ScreenUtils.dip2px(X5WebViewActivity.this, 110);
        lp.windowAnimations = R.style.BottomToTopAnim;
        lp.gravity = Gravity.BOTTOM;
        dialogWindow.setAttributes(lp);

        customView.findViewById(R.id.refresh).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (wbvX5 != null) {
                    if (!TextUtils.isEmpty(wbvX5.getUrl())) {
                        wbvX5.reload();
                    } else {
                        loadPage();
                    }
                }
                refreshDialog.dismiss();
            }
        });

        customView.findViewById(R.id.cancel).setOnClickListener(v -> refreshDialog.dismiss());
    }

    @Override
    protected void onDestroy() {
        // Open dialogs are dismissed before super.onDestroy so no dialog window outlives the
        // activity.
        if (refreshDialog != null) {
            if (refreshDialog.isShowing()) {
                refreshDialog.dismiss();
            }
            refreshDialog = null;
        }

        if (shareDialog != null) {
            if (shareDialog.isShowing()) {
                shareDialog.dismiss();
            }
            shareDialog = null;
        }

        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The WebView's key handling is consulted only when go_back is set. If it reports the key
        // handled, the activity does not process it.
        if (go_back && wbvX5.onKeyDown(keyCode, event)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Permission results go to the WebView before the base class handles them.
        wbvX5.handleRequestPermissionsResult(requestCode, permissions, grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

}
