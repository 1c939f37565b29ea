package com.jalrino.talk.x5;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.ContactsContract;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.ProgressBar;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.jalrino.talk.utils.UrlUtil;
import com.tencent.smtt.export.external.interfaces.WebResourceError;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.util.Map;

/**
 * The app's X5 web view: JavaScript on, a progress bar that follows the page, page events passed
 * to one listener, and a JS bridge whose calls go to a {@link JSCallBackListener}. Bridge calls
 * are honoured only while the current page is on a trusted host, and run on the main thread.
 */
public class X5WebView extends WebView {

    /** Permission request used by the bridge's contact picker; the host activity forwards the result. */
    public static final int REQ_READ_CONTACTS_PERMISSION = 0x1002;
    /** Contact pick request; the host activity reads the picked contact itself. */
    public static final int REQ_READ_CONTACTS = 0x1003;
    /** File chooser request for &lt;input type=file&gt;. */
    public static final int REQ_FILE_CHOOSER = 0x1006;

    /** Object name of the bridge; blank, as in the rest of the app's bridges. */
    private static final String BRIDGE_NAME = "";

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private ProgressBar progressBar;
    private PageEventListener pageEventListener;
    private JSCallBackListener jsCallBackListener;
    private boolean urlFilterEnabled = true;
    private volatile String currentUrl;
    private ValueCallback<Uri[]> fileCallback;

    public X5WebView(Context context) {
        super(context);
        init();
    }

    public X5WebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public X5WebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        WebSettings settings = getSettings();
        if (settings != null) {
            settings.setJavaScriptEnabled(true);
            settings.setDomStorageEnabled(true);
            settings.setUseWideViewPort(true);
            settings.setLoadWithOverviewMode(true);
            settings.setAllowFileAccess(false);
        }
        setWebViewClient(new WebViewClient());
        super.setWebChromeClient(new ChromeClient());
        super.addJavascriptInterface(new Bridge(), BRIDGE_NAME);
    }

    /**
     * Wraps the given client so page events still reach the listener, the URL filter still
     * applies, and the trusted-page check still knows the current URL.
     */
    @Override
    public void setWebViewClient(WebViewClient client) {
        super.setWebViewClient(new EventClient(client));
    }

    public X5WebView setProgressBar(ProgressBar progressBar) {
        this.progressBar = progressBar;
        return this;
    }

    public X5WebView setmWebViewonLoadListener(PageEventListener listener) {
        this.pageEventListener = listener;
        return this;
    }

    public void setJSCallBackListener(JSCallBackListener listener) {
        this.jsCallBackListener = listener;
    }

    /**
     * When on (the default), links with a scheme other than http/https are dropped; when off
     * they are handed to the system so another app (for example a payment app) can open them.
     */
    public void setUrlFilterEnabled(boolean enabled) {
        this.urlFilterEnabled = enabled;
    }

    public void loadWebUrl(String url) {
        currentUrl = url;
        loadUrl(url);
    }

    public void loadWebData(String data, String mimeType, String encoding) {
        loadDataWithBaseURL(null, data, mimeType, encoding, null);
    }

    public void loadPage(String url) {
        loadWebUrl(url);
    }

    public void loadPage(String url, Map<String, String> headers) {
        currentUrl = url;
        if (headers == null || headers.isEmpty()) {
            loadUrl(url);
        } else {
            loadUrl(url, headers);
        }
    }

    /** Delivers a file-chooser result; other request codes belong to the host activity. */
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQ_FILE_CHOOSER || fileCallback == null) {
            return;
        }
        Uri[] result = null;
        if (resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
            result = new Uri[]{data.getData()};
        }
        fileCallback.onReceiveValue(result);
        fileCallback = null;
    }

    /** Opens the contact picker once the bridge's contacts permission request is granted. */
    public void handleRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == REQ_READ_CONTACTS_PERMISSION && grantResults != null && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            pickContact();
        }
    }

    private void pickContact() {
        Context context = getContext();
        if (!(context instanceof Activity)) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
        try {
            ((Activity) context).startActivityForResult(intent, REQ_READ_CONTACTS);
        } catch (ActivityNotFoundException ignored) {
        }
    }

    private void selectContact() {
        Context context = getContext();
        if (!(context instanceof Activity)) {
            return;
        }
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CONTACTS)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions((Activity) context,
                    new String[]{Manifest.permission.READ_CONTACTS}, REQ_READ_CONTACTS_PERMISSION);
        } else {
            pickContact();
        }
    }

    private boolean trusted() {
        return UrlUtil.isTrustedUrl(currentUrl);
    }

    /** Runs a bridge call on the main thread if a listener is set and the page is trusted. */
    private void dispatch(final Runnable call) {
        if (!trusted()) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                call.run();
            }
        });
    }

    private boolean overrideUrl(WebView view, String url) {
        if (url == null) {
            return false;
        }
        String lower = url.toLowerCase();
        if (lower.startsWith("http://") || lower.startsWith("https://")) {
            return false;
        }
        if (!urlFilterEnabled) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                view.getContext().startActivity(intent);
            } catch (ActivityNotFoundException ignored) {
            }
        }
        return true;
    }

    private final class EventClient extends WebViewClient {
        private final WebViewClient inner;

        EventClient(WebViewClient inner) {
            this.inner = inner;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (overrideUrl(view, url)) {
                return true;
            }
            return inner != null && inner.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            currentUrl = url;
            if (inner != null) {
                inner.onPageStarted(view, url, favicon);
            }
            if (pageEventListener != null) {
                pageEventListener.onPageStarted(view, url);
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            currentUrl = url;
            if (inner != null) {
                inner.onPageFinished(view, url);
            }
            if (pageEventListener != null) {
                pageEventListener.onPageFinished(view, url);
                pageEventListener.onLoadFinished(view, url, true);
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            if (inner != null) {
                inner.onReceivedError(view, errorCode, description, failingUrl);
            }
            if (pageEventListener != null) {
                pageEventListener.onReceivedError(view, failingUrl, true);
                pageEventListener.onLoadFinished(view, failingUrl, false);
            }
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            if (inner != null) {
                inner.onReceivedError(view, request, error);
            }
            if (pageEventListener != null && request != null && !request.isForMainFrame()) {
                String failed = request.getUrl() == null ? null : request.getUrl().toString();
                pageEventListener.onReceivedError(view, failed, false);
            }
        }
    }

    private final class ChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            if (progressBar != null) {
                progressBar.setProgress(newProgress);
                progressBar.setVisibility(newProgress >= 100 ? View.GONE : View.VISIBLE);
            }
        }

        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> callback,
                                         FileChooserParams params) {
            Context context = getContext();
            if (!(context instanceof Activity)) {
                return false;
            }
            if (fileCallback != null) {
                fileCallback.onReceiveValue(null);
            }
            fileCallback = callback;
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("*/*");
            try {
                ((Activity) context).startActivityForResult(intent, REQ_FILE_CHOOSER);
                return true;
            } catch (ActivityNotFoundException e) {
                fileCallback = null;
                return false;
            }
        }
    }

    /** The page-side calls, passed to the {@link JSCallBackListener} on the main thread. */
    private final class Bridge {
        @JavascriptInterface
        public void requestBalance() {
            dispatch(() -> { if (jsCallBackListener != null) jsCallBackListener.requestBalance(); });
        }

        @JavascriptInterface
        public void checkWalletStatus() {
            dispatch(() -> { if (jsCallBackListener != null) jsCallBackListener.checkWalletStatus(); });
        }

        @JavascriptInterface
        public void openWallet() {
            dispatch(() -> { if (jsCallBackListener != null) jsCallBackListener.openWallet(); });
        }

        @JavascriptInterface
        public void setNavData(String isRefresh, String nativeBar, String titleText, String isBack,
                               String isPicHeader, String picHeaderInfo) {
            dispatch(() -> {
                if (jsCallBackListener != null) {
                    jsCallBackListener.setNavData(isRefresh, nativeBar, titleText, isBack, isPicHeader, picHeaderInfo);
                }
            });
        }

        @JavascriptInterface
        public void setShareData(String shareUrl, String shareJson) {
            dispatch(() -> { if (jsCallBackListener != null) jsCallBackListener.setShareData(shareUrl, shareJson); });
        }

        @JavascriptInterface
        public void selectContact() {
            dispatch(X5WebView.this::selectContact);
        }
    }

    /** Calls a page makes through the bridge. */
    public interface JSCallBackListener {
        void requestBalance();

        void checkWalletStatus();

        void openWallet();

        void setNavData(String isRefresh, String nativeBar, String titleText, String isBack,
                        String isPicHeader, String picHeaderInfo);

        void setShareData(String shareUrl, String shareJson);
    }

    /** Page events; every method is optional. */
    public interface PageEventListener {
        default void onPageStarted(WebView view, String url) {
        }

        default void onPageFinished(WebView view, String url) {
        }

        default void onReceivedError(WebView view, String failedUrl, boolean mainFrame) {
        }

        /** After a page finishes (result true) or fails (result false). */
        default void onLoadFinished(WebView view, String url, boolean result) {
        }
    }

    /**
     * Listener for pages that need the finished page; load-finished and page-started default to
     * {@link WebViewCallbackDefaults}.
     */
    public interface WebViewListener extends PageEventListener {
        @Override
        void onPageFinished(WebView view, String url);

        @Override
        default void onLoadFinished(WebView view, String url, boolean result) {
            WebViewCallbackDefaults.onLoadFinished(this, view, url, result);
        }

        @Override
        default void onPageStarted(WebView view, String url) {
            WebViewCallbackDefaults.onPageStarted(this, view, url);
        }
    }

    /**
     * A JS interface object a page host adds with addJavascriptInterface; onJsMessage takes a
     * free-form message from the page.
     */
    public interface JsBridge {
        @JavascriptInterface
        void onJsMessage(String message);
    }
}
