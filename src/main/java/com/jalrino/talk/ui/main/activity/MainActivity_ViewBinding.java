/*
 * ButterKnife binding for MainActivity. The constructor looks up each view by id, stores typed
 * references in the activity's fields, and routes every clickable view to
 * MainActivity.onClick(View), which must tell them apart by the clicked view. unbind undoes this
 * by clearing the activity's fields and every click listener, so the views no longer point back to
 * the activity. Binding needs the content view to be set already, and unbind may run only once.
 */
package com.jalrino.talk.ui.main.activity;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.material.appbar.AppBarLayout;
import com.jalrino.tablayout.CommonTabLayout;
import com.jalrino.talk.R;
import com.jalrino.talk.widget.MyToolbar;

public class MainActivity_ViewBinding implements Unbinder {
    private MainActivity target;

    /**
     * Kept only so unbind can detach each listener; four of these views have no field on the
     * activity at all.
     */
    private View layoutMenuView;
    private View layoutSingleView;
    private View layoutGroupView;
    private View layoutCodeView;
    private View deleteSessionButton;
    private View layoutMyQRCodeView;
    private View layoutMicroGroupBuyingView;
    private View layoutMultiSelectView;
    private View layoutReadAllView;

    @UiThread
    public MainActivity_ViewBinding(MainActivity target) {
        // Uses the window's decor view as the root, so each id is searched across the whole
        // window.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public MainActivity_ViewBinding(final MainActivity target, View source) {
        this.target = target;

        // findRequiredViewAsType throws IllegalStateException when the id is missing or the view
        // has another type; the quoted text names the field in that message.
        target.appBarLayout = Utils.findRequiredViewAsType(source, R.id.appBarLayout, "field 'appBarLayout'", AppBarLayout.class);
        target.ctab_layout = Utils.findRequiredViewAsType(source, R.id.ctab_layout, "field 'ctab_layout'", CommonTabLayout.class);
        target.layoutMainBlank = Utils.findRequiredViewAsType(source, R.id.layoutMainBlank, "field 'layoutMainBlank'", LinearLayout.class);
        target.rel_parent = Utils.findRequiredViewAsType(source, R.id.rel_parent, "field 'rel_parent'", RelativeLayout.class);
        target.myToolbar = Utils.findRequiredViewAsType(source, R.id.myToolbar, "field 'myToolbar'", MyToolbar.class);
        target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
        // The plain lookup comes first so the same View can be cast into the field and also kept
        // in layoutMenuView for unbind.
        View view = Utils.findRequiredView(source, R.id.layoutMenu, "field 'layoutMenu' and method 'onClick'");
        target.layoutMenu = Utils.castView(view, R.id.layoutMenu, "field 'layoutMenu'", RelativeLayout.class);
        layoutMenuView = view;
        // DebouncingOnClickListener shares one enabled flag across all its instances. After a tap
        // on any bound view, further taps are dropped until the main thread has posted the
        // re-enable.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.layoutSingle, "field 'layoutSingle' and method 'onClick'");
        target.layoutSingle = Utils.castView(view, R.id.layoutSingle, "field 'layoutSingle'", RelativeLayout.class);
        layoutSingleView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.layoutGroup, "field 'layoutGroup' and method 'onClick'");
        target.layoutGroup = Utils.castView(view, R.id.layoutGroup, "field 'layoutGroup'", RelativeLayout.class);
        layoutGroupView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.layoutCode, "field 'layoutCode' and method 'onClick'");
        target.layoutCode = Utils.castView(view, R.id.layoutCode, "field 'layoutCode'", RelativeLayout.class);
        layoutCodeView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        // Bound for reference only; it gets no click listener.
        target.rel_delete_session = Utils.findRequiredViewAsType(source, R.id.rel_delete_session, "field 'rel_delete_session'", RelativeLayout.class);
        view = Utils.findRequiredView(source, R.id.btn_delete_session, "field 'btn_delete_session' and method 'onClick'");
        target.btn_delete_session = Utils.castView(view, R.id.btn_delete_session, "field 'btn_delete_session'", Button.class);
        deleteSessionButton = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        // From here on the views are only click sources, and their one reference lives in this
        // binding.
        view = Utils.findRequiredView(source, R.id.layoutMyQRCode, "method 'onClick'");
        layoutMyQRCodeView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.layoutMicroGroupBuying, "method 'onClick'");
        layoutMicroGroupBuyingView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.layoutMultiSelect, "method 'onClick'");
        layoutMultiSelectView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.layoutReadAll, "method 'onClick'");
        layoutReadAllView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        MainActivity target = this.target;
        // target is cleared before anything else, so a second call always throws and never clears
        // the views twice.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Nulls every field the constructor set, in the same order; a field added there needs a
        // matching line here.
        target.appBarLayout = null;
        target.ctab_layout = null;
        target.layoutMainBlank = null;
        target.rel_parent = null;
        target.myToolbar = null;
        target.title = null;
        target.layoutMenu = null;
        target.layoutSingle = null;
        target.layoutGroup = null;
        target.layoutCode = null;
        target.rel_delete_session = null;
        target.btn_delete_session = null;

        // Each listener captures target, so removing them stops a later click from reaching the
        // unbound activity.
        layoutMenuView.setOnClickListener(null);
        layoutMenuView = null;
        layoutSingleView.setOnClickListener(null);
        layoutSingleView = null;
        layoutGroupView.setOnClickListener(null);
        layoutGroupView = null;
        layoutCodeView.setOnClickListener(null);
        layoutCodeView = null;
        deleteSessionButton.setOnClickListener(null);
        deleteSessionButton = null;
        layoutMyQRCodeView.setOnClickListener(null);
        layoutMyQRCodeView = null;
        layoutMicroGroupBuyingView.setOnClickListener(null);
        layoutMicroGroupBuyingView = null;
        layoutMultiSelectView.setOnClickListener(null);
        layoutMultiSelectView = null;
        layoutReadAllView.setOnClickListener(null);
        layoutReadAllView = null;
    }
}
