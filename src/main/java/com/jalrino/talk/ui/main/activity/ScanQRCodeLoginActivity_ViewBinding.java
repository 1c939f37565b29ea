/*
 * Assigns ScanQRCodeLoginActivity's view fields by id and routes taps on the login and cancel
 * buttons to its onViewClicked; unbind undoes all of this. Each lookup is required, so a layout
 * lacking any of these ids fails at bind time rather than later with a null field. The two button
 * views are kept in their own fields so unbind can detach their listeners after the activity's
 * fields are cleared.
 */
package com.jalrino.talk.ui.main.activity;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jalrino.talk.R;
import com.jalrino.talk.widget.MyToolbar;

public class ScanQRCodeLoginActivity_ViewBinding implements Unbinder {
    private ScanQRCodeLoginActivity target;

    private View viewBtnLogin;
    private View viewBtnCancel;

    @UiThread
    public ScanQRCodeLoginActivity_ViewBinding(ScanQRCodeLoginActivity target) {
        // Searches from the window's decor view, so the activity's layout must already be set when
        // this constructor runs.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public ScanQRCodeLoginActivity_ViewBinding(final ScanQRCodeLoginActivity target, View source) {
        this.target = target;

        View view;
        target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
        target.mToolbar = Utils.findRequiredViewAsType(source, im.mina.chat.R.id.mToolbar, "field 'mToolbar'", MyToolbar.class);
        target.imgQrcodeLogin = Utils.findRequiredViewAsType(source, R.id.img_qrcode_login, "field 'imgQrcodeLogin'", ImageView.class);
        target.txtQrcodeLogin = Utils.findRequiredViewAsType(source, R.id.txt_qrcode_login, "field 'txtQrcodeLogin'", TextView.class);
        // One view serves both as the btnLogin field and as a click source.
        // DebouncingOnClickListener filters rapid repeated taps, so a quick double tap does not
        // start two login requests.
        view = Utils.findRequiredView(source, R.id.btn_login, "field 'btnLogin' and method 'onViewClicked'");
        target.btnLogin = Utils.castView(view, R.id.btn_login, "field 'btnLogin'", Button.class);
        viewBtnLogin = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_cancel, "field 'btnCancel' and method 'onViewClicked'");
        target.btnCancel = Utils.castView(view, R.id.btn_cancel, "field 'btnCancel'", Button.class);
        viewBtnCancel = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        target.activityScanQrcodeLogin = Utils.findRequiredViewAsType(source, R.id.activity_scan_qrcode_login, "field 'activityScanQrcodeLogin'", LinearLayout.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        ScanQRCodeLoginActivity target = this.target;
        // Clearing target first means a second unbind throws, instead of running again over fields
        // that are already null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.title = null;
        target.mToolbar = null;
        target.imgQrcodeLogin = null;
        target.txtQrcodeLogin = null;
        target.btnLogin = null;
        target.btnCancel = null;
        target.activityScanQrcodeLogin = null;

        // Removing the listeners means the button views no longer hold the anonymous listeners
        // that reference the activity.
        viewBtnLogin.setOnClickListener(null);
        viewBtnLogin = null;
        viewBtnCancel.setOnClickListener(null);
        viewBtnCancel = null;
    }
}
