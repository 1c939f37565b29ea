/*
 * Binds the views of a tribe-creation form to fields of TribeCreateNextActivity and sends clicks
 * on three of its views to the activity's onClick method, and unbind reverses all of it. The
 * one-argument constructor passes the window's decor view as the search root to the two-argument
 * constructor, which does every lookup. Each clickable view is also kept in a field of this class
 * so unbind can detach its listener. unbind works once after construction and leaves the target's
 * bound fields null.
 */
package com.netease.nim.uikit.session.activity;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jalrino.talk.widget.MyToolbar;
import com.netease.nim.uikit.R;
import com.netease.nim.uikit.common.ui.imageview.HeadImageView;

public class TribeCreateNextActivity_ViewBinding implements Unbinder {
    /**
     * Held until unbind; a null value here marks the bindings as already cleared.
     */
    private TribeCreateNextActivity target;

    /**
     * Clickable views are kept only so unbind can remove their listeners; the target has no field
     * for view7f0908e9.
     */
    private View view7f090c76;
    private View view7f09011a;
    private View view7f0908e9;

    @UiThread
    public TribeCreateNextActivity_ViewBinding(TribeCreateNextActivity target) {
        // Using the decor view as the root lets the lookups reach any view in the activity's
        // window.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public TribeCreateNextActivity_ViewBinding(final TribeCreateNextActivity target, View source) {
        this.target = target;

        // Reused for each clickable view: it is found as a plain View so it can get a listener,
        // then cast when the target also keeps it in a field.
        View view;
        target.myToolbar = Utils.findRequiredViewAsType(source, R.id.myToolbar, "field 'myToolbar'", MyToolbar.class);
        target.scrollview = Utils.findRequiredViewAsType(source, im.mina.chat.R.id.scrollview, "field 'scrollview'", ScrollView.class);
        target.ll_content = Utils.findRequiredViewAsType(source, im.mina.chat.R.id.ll_content, "field 'll_content'", LinearLayout.class);
        target.rl_head = Utils.findRequiredViewAsType(source, im.mina.chat.R.id.rl_head, "field 'rl_head'", RelativeLayout.class);
        // The description names both the field and the method, so an error about a missing view
        // points at both uses.
        view = Utils.findRequiredView(source, im.mina.chat.R.id.upload_head, "field 'upload_head' and method 'onClick'");
        target.upload_head = Utils.castView(view, im.mina.chat.R.id.upload_head, "field 'upload_head'", HeadImageView.class);
        view7f090c76 = view;
        // All three listeners call the same target.onClick, so that method must tell the views
        // apart by p0; the debouncing listener suppresses rapid repeat taps.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        target.et_tribe_name = Utils.findRequiredViewAsType(source, im.mina.chat.R.id.et_tribe_name, "field 'et_tribe_name'", EditText.class);
        target.et_tribe_introduce = Utils.findRequiredViewAsType(source, im.mina.chat.R.id.et_tribe_introduce, "field 'et_tribe_introduce'", EditText.class);
        target.tv_introduce_num = Utils.findRequiredViewAsType(source, im.mina.chat.R.id.tv_introduce_num, "field 'tv_introduce_num'", TextView.class);
        target.tv_city = Utils.findRequiredViewAsType(source, im.mina.chat.R.id.tv_city, "field 'tv_city'", TextView.class);
        view = Utils.findRequiredView(source, im.mina.chat.R.id.btn_complete, "field 'btn_complete' and method 'onClick'");
        target.btn_complete = Utils.castView(view, im.mina.chat.R.id.btn_complete, "field 'btn_complete'", Button.class);
        view7f09011a = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        target.tv_tribe_name = Utils.findRequiredViewAsType(source, im.mina.chat.R.id.tv_tribe_name, "field 'tv_tribe_name'", TextView.class);
        // This view only gets a click listener; nothing on the target is assigned.
        view = Utils.findRequiredView(source, im.mina.chat.R.id.rl_tribe_location, "method 'onClick'");
        view7f0908e9 = view;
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
        // The field is cleared before anything else, so a second call finds null and throws
        // instead of clearing twice.
        TribeCreateNextActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.myToolbar = null;
        target.scrollview = null;
        target.ll_content = null;
        target.rl_head = null;
        target.upload_head = null;
        target.et_tribe_name = null;
        target.et_tribe_introduce = null;
        target.tv_introduce_num = null;
        target.tv_city = null;
        target.btn_complete = null;
        target.tv_tribe_name = null;

        // Removing the listeners drops the views' references to the anonymous listeners, which
        // capture target.
        view7f090c76.setOnClickListener(null);
        view7f090c76 = null;
        view7f09011a.setOnClickListener(null);
        view7f09011a = null;
        view7f0908e9.setOnClickListener(null);
        view7f0908e9 = null;
    }
}
