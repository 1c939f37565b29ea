/*
 * Binds views from the activity's layout to fields of X5WebViewActivity and routes clicks on eight
 * views to its single onClick(View). The constructor looks up each required view inside the given
 * root, casts it, and stores it in the activity. For each clickable view it also keeps its own
 * reference, so unbind() can detach the listeners. unbind() clears everything once; a second call
 * throws.
 */
package com.jalrino.talk.ui.x5;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jalrino.talk.R;
import com.jalrino.talk.widget.MyToolbar;
import com.jalrino.talk.x5.X5WebView;

public class X5WebViewActivity_ViewBinding implements Unbinder {

    /**
     * Set to null by unbind(), which then serves as the marker that the bindings are already
     * cleared.
     */
    private X5WebViewActivity activity;

    /**
     * Private copies of the clickable views let unbind() remove listeners after the activity's
     * fields have been nulled.
     */
    private View backView;
    private View closeView;
    private View refreshIconView;
    private View closeIconView;
    private View moreView;
    private View menuLayoutView;
    private View shareView;
    private View refreshView;

    @UiThread
    public X5WebViewActivity_ViewBinding(X5WebViewActivity activity) {
        // Using the decor view as the root means lookups search the whole window content.
        this(activity, activity.getWindow().getDecorView());
    }

    @UiThread
    public X5WebViewActivity_ViewBinding(final X5WebViewActivity activity, View source) {
        this.activity = activity;

        // A missing view or a wrong type raises an exception whose message uses the field
        // description given here.
        activity.wbvX5 = Utils.findRequiredViewAsType(source, R.id.wbv_x5, "field 'wbvX5'", X5WebView.class);
        activity.mProgressBar = Utils.findRequiredViewAsType(source, R.id.mProgressBar, "field 'mProgressBar'", ProgressBar.class);
        activity.linParent = Utils.findRequiredViewAsType(source, R.id.lin_parent, "field 'linParent'", RelativeLayout.class);
        activity.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
        // This id comes from im.mina.chat.R, not com.jalrino.talk.R, and must still match the toolbar
        // in this layout.
        activity.mToolbar = Utils.findRequiredViewAsType(source, im.mina.chat.R.id.mToolbar, "field 'mToolbar'", MyToolbar.class);
        activity.iv_micro_title = Utils.findRequiredViewAsType(source, R.id.iv_micro_title, "field 'iv_micro_title'", ImageView.class);

        // The view is fetched and then cast in two steps because the same view also receives a
        // click listener.
        View backButton = Utils.findRequiredView(source, R.id.back, "field 'back' and method 'onClick'");
        activity.back = Utils.castView(backButton, R.id.back, "field 'back'", ImageView.class);
        backView = backButton;
        // The debouncing listener drops further debounced clicks until the main thread runs again,
        // so a quick double tap calls onClick only once.
        backButton.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                // All eight listeners call the same onClick, so the activity must tell the views
                // apart by their ids.
                activity.onClick(v);
            }
        });

        View closeButton = Utils.findRequiredView(source, R.id.close, "field 'close' and method 'onClick'");
        activity.close = Utils.castView(closeButton, R.id.close, "field 'close'", ImageView.class);
        closeView = closeButton;
        closeButton.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                activity.onClick(v);
            }
        });

        // This container is bound without a listener, so clicks on it are not routed here.
        activity.rl_refresh_close = Utils.findRequiredViewAsType(source, R.id.rl_refresh_close, "field 'rl_refresh_close'", RelativeLayout.class);

        View refreshButton = Utils.findRequiredView(source, R.id.iv_refresh, "field 'iv_refresh' and method 'onClick'");
        activity.iv_refresh = Utils.castView(refreshButton, R.id.iv_refresh, "field 'iv_refresh'", ImageView.class);
        refreshIconView = refreshButton;
        refreshButton.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                activity.onClick(v);
            }
        });

        View closeIcon = Utils.findRequiredView(source, R.id.iv_close, "field 'iv_close' and method 'onClick'");
        activity.iv_close = Utils.castView(closeIcon, R.id.iv_close, "field 'iv_close'", ImageView.class);
        closeIconView = closeIcon;
        closeIcon.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                activity.onClick(v);
            }
        });

        View moreButton = Utils.findRequiredView(source, R.id.more, "field 'more' and method 'onClick'");
        activity.more = Utils.castView(moreButton, R.id.more, "field 'more'", TextView.class);
        moreView = moreButton;
        moreButton.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                activity.onClick(v);
            }
        });

        View menuLayout = Utils.findRequiredView(source, R.id.layoutMenu, "field 'layoutMenu' and method 'onClick'");
        activity.layoutMenu = Utils.castView(menuLayout, R.id.layoutMenu, "field 'layoutMenu'", RelativeLayout.class);
        menuLayoutView = menuLayout;
        menuLayout.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                activity.onClick(v);
            }
        });

        View shareButton = Utils.findRequiredView(source, R.id.share, "field 'share' and method 'onClick'");
        activity.share = Utils.castView(shareButton, R.id.share, "field 'share'", TextView.class);
        shareView = shareButton;
        shareButton.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                activity.onClick(v);
            }
        });

        // This text "refresh" item and the iv_refresh icon above are separate views that both
        // reach onClick.
        View reloadButton = Utils.findRequiredView(source, R.id.refresh, "field 'refresh' and method 'onClick'");
        activity.refresh = Utils.castView(reloadButton, R.id.refresh, "field 'refresh'", TextView.class);
        refreshView = reloadButton;
        reloadButton.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                activity.onClick(v);
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        // The activity is kept in a local variable because the field is cleared before the targets
        // are nulled.
        X5WebViewActivity target = activity;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // Clearing the field first makes any later unbind() call fail with the exception above.
        activity = null;

        // After this the activity's bound fields are null, so the activity must not touch them
        // once unbind() has run.
        target.wbvX5 = null;
        target.mProgressBar = null;
        target.linParent = null;
        target.title = null;
        target.mToolbar = null;
        target.iv_micro_title = null;
        target.back = null;
        target.close = null;
        target.rl_refresh_close = null;
        target.iv_refresh = null;
        target.iv_close = null;
        target.more = null;
        target.layoutMenu = null;
        target.share = null;
        target.refresh = null;

        // Each listener is detached before the reference is dropped, so the views no longer call
        // back into the activity.
        backView.setOnClickListener(null);
        backView = null;
        closeView.setOnClickListener(null);
        closeView = null;
        refreshIconView.setOnClickListener(null);
        refreshIconView = null;
        closeIconView.setOnClickListener(null);
        closeIconView = null;
        moreView.setOnClickListener(null);
        moreView = null;
        menuLayoutView.setOnClickListener(null);
        menuLayoutView = null;
        shareView.setOnClickListener(null);
        shareView = null;
        refreshView.setOnClickListener(null);
        refreshView = null;
    }
}
