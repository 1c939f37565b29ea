/*
 * Binds the tribe-type screen's seven view fields from its layout and routes taps on the Next
 * button to the activity's onClick; unbind reverses both. The single-argument constructor searches
 * the window's decor view.
 */
package com.netease.nim.uikit.session.activity;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jalrino.talk.widget.MyToolbar;
import com.netease.nim.uikit.R;

public class TribeCreateFirstActivity_ViewBinding implements Unbinder {
    private TribeCreateFirstActivity target;

    /**
     * Keeps the Next button so unbind can detach its click listener; the other views need nothing
     * beyond nulling their fields.
     */
    private View view7f090134;

    @UiThread
    public TribeCreateFirstActivity_ViewBinding(TribeCreateFirstActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public TribeCreateFirstActivity_ViewBinding(final TribeCreateFirstActivity target, View source) {
        this.target = target;

        View view;
        target.myToolbar = Utils.findRequiredViewAsType(source, R.id.myToolbar, "field 'myToolbar'", MyToolbar.class);
        target.viewPager = Utils.findRequiredViewAsType(source, R.id.viewPager, "field 'viewPager'", ViewPager.class);
        target.actions_page_indicator = Utils.findRequiredViewAsType(source, R.id.actions_page_indicator, "field 'actions_page_indicator'", LinearLayout.class);
        target.ll_privacy_container = Utils.findRequiredViewAsType(source, im.mina.chat.R.id.ll_privacy_container, "field 'll_privacy_container'", LinearLayout.class);
        target.checkbox = Utils.findRequiredViewAsType(source, R.id.checkbox, "field 'checkbox'", CheckBox.class);
        target.tv_agree = Utils.findRequiredViewAsType(source, im.mina.chat.R.id.tv_agree, "field 'tv_agree'", TextView.class);
        // The button is looked up once and used for both the field and the click handler; castView
        // throws if it is not a Button.
        view = Utils.findRequiredView(source, im.mina.chat.R.id.btn_next, "field 'btn_next' and method 'onClick'");
        target.btn_next = Utils.castView(view, im.mina.chat.R.id.btn_next, "field 'btn_next'", Button.class);
        view7f090134 = view;
        // ButterKnife's debouncing listener drops clicks that arrive before the first one has been
        // processed on the main thread, so a quick double tap does not run onClick twice.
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
        TribeCreateFirstActivity target = this.target;
        // Unbinding twice throws; after the first call the activity holds none of these views.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.myToolbar = null;
        target.viewPager = null;
        target.actions_page_indicator = null;
        target.ll_privacy_container = null;
        target.checkbox = null;
        target.tv_agree = null;
        target.btn_next = null;

        // Removing the listener stops the button from keeping a reference back to the activity
        // through the captured target.
        view7f090134.setOnClickListener(null);
        view7f090134 = null;
    }
}
