/*
 * Attaches four views of a web-view screen to the activity's fields by id, and unbind detaches
 * them again. The one-argument constructor searches the window's decor view.
 * findRequiredViewAsType throws if an id is missing or the view has another type.
 */
package com.jalrino.talk.ui;

import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jalrino.talk.R;
import com.jalrino.talk.widget.MyToolbar;

public class WebViewActivity_ViewBinding implements Unbinder {
    private WebViewActivity target;

    @UiThread
    public WebViewActivity_ViewBinding(WebViewActivity target) {
        // Uses the whole window as the search root, so the activity's content view must already be
        // set when this runs.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public WebViewActivity_ViewBinding(WebViewActivity target, View source) {
        this.target = target;

        target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
        // This id comes from im.mina.chat.R, not com.jalrino.talk.R, so the layout must contain a
        // view under that id.
        target.mToolbar = Utils.findRequiredViewAsType(source, im.mina.chat.R.id.mToolbar, "field 'mToolbar'", MyToolbar.class);
        target.mWebView = Utils.findRequiredViewAsType(source, R.id.webView, "field 'mWebView'", WebView.class);
        target.activityWebView = Utils.findRequiredViewAsType(source, R.id.activity_web_view, "field 'activityWebView'", LinearLayout.class);
    }

    @CallSuper
    @Override
    public void unbind() {
        WebViewActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Clearing target before the fields makes a second unbind call throw instead of silently
        // nulling the fields again.
        this.target = null;

        target.title = null;
        target.mToolbar = null;
        target.mWebView = null;
        target.activityWebView = null;
    }
}
