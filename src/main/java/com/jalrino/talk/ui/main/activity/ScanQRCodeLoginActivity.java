/*
 * Shows a web-login confirmation screen and reports scan and login events to the server. The
 * launching intent supplies two values: whether a web login is already active, and the login info
 * string. initPresenter reads both, and the view setup uses the flag to choose the title, image,
 * text and button state. With no active web login, opening the screen at once reports a scan
 * event. Tapping the login button then shows a progress dialog and reports a login event. The
 * callback dismisses the dialog, and a successful login closes the screen.
 */
package com.jalrino.talk.ui.main.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.jalrino.common.utils.ToastUtils;
import com.jalrino.talk.R;
import com.jalrino.talk.base.BaseActivity;
import com.jalrino.talk.ui.api.ServerApi;
import com.jalrino.talk.widget.MyToolbar;
import com.netease.nim.uikit.common.ui.dialog.DialogMaker;
import com.netease.nim.uikit.model.ToolBarOptions;

public class ScanQRCodeLoginActivity extends BaseActivity {
    public static final String LOGIN_ENABLE = "LOGIN_ENABLE";
    public static final String WEB_LOGIN_INFO = "WEB_LOGIN_INFO";
    public static final String ONLINE_CLIENTS = "ONLINE_CLIENTS";
    /**
     * TYPE_SCAN is sent when the screen opens without an active web login, and TYPE_LOGIN when the
     * login button is tapped. Only TYPE_LOGIN shows and dismisses the progress dialog, and only
     * TYPE_LOGIN closes the screen on success.
     */
    private static String TYPE_LOGIN = "2";
    private static String TYPE_SCAN = "1";

    @BindView(R.id.title)
    TextView title;
    @BindView(im.mina.chat.R.id.mToolbar)
    MyToolbar mToolbar;
    @BindView(R.id.img_qrcode_login)
    ImageView imgQrcodeLogin;
    @BindView(R.id.txt_qrcode_login)
    TextView txtQrcodeLogin;
    @BindView(R.id.btn_login)
    Button btnLogin;
    @BindView(R.id.btn_cancel)
    Button btnCancel;
    @BindView(R.id.activity_scan_qrcode_login)
    LinearLayout activityScanQrcodeLogin;

    private boolean mLoginEnable = false;
    private String webLoginInfo;

    /**
     * Sends the event type together with webLoginInfo. Only the TYPE_LOGIN path shows a progress
     * dialog, so the callback dismisses it only for that type. A failure of either type shows the
     * server's error message and leaves the screen open.
     */
    private void qrcodeLogin(final String type) {
        ServerApi.reportEvent(type, webLoginInfo, new ServerApi.ResultCallback<Void>() {

            @Override
            public void onSuccess(Void result) {
                // Only a successful login closes the screen. A successful scan report leaves it
                // open so the user can confirm or cancel.
                if (TextUtils.equals(TYPE_LOGIN, type)) {
                    DialogMaker.dismissProgressDialog();
                    finish();
                }
            }

            @Override
            public void onFailed(String code, String errorMsg) {
                if (TextUtils.equals(TYPE_LOGIN, type)) {
                    DialogMaker.dismissProgressDialog();
                }
                ToastUtils.show(errorMsg);
            }
        });
    }

    /**
     * Every widget's state follows mLoginEnable. With an active web login, the image and text show
     * the logged-in state, the button offers logout, and cancel is hidden with INVISIBLE, so it
     * still keeps its layout space.
     */
    private void updateView() {
        imgQrcodeLogin.setImageResource(mLoginEnable ? R.mipmap.icon_scan_qrcode_login : R.mipmap.icon_scan_qrcode_unlogin);
        txtQrcodeLogin.setText(mLoginEnable ? R.string.login_web : R.string.login_to_web);
        btnLogin.setText(getString(mLoginEnable ? R.string.logout_webpage : R.string.login_webpage));
        btnCancel.setVisibility(mLoginEnable ? View.INVISIBLE : View.VISIBLE);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_scan_qrcode_login;
    }

    @Override
    public void initPresenter() {
        // If the extras are missing, the flag defaults to no active login and the info string is
        // null.
        if (getIntent() != null) {
            mLoginEnable = getIntent().getBooleanExtra(LOGIN_ENABLE, false);
            webLoginInfo = getIntent().getStringExtra(WEB_LOGIN_INFO);
        }
        if (!mLoginEnable) {  // 扫码登录
            // Without login info there is nothing to report, so the screen shows an error and
            // closes instead of sending a scan event.
            if (!TextUtils.isEmpty(webLoginInfo)) {
                qrcodeLogin(TYPE_SCAN);
            } else {
                ToastUtils.show(getString(R.string.receive_login_info_error));
                finish();
            }
        }
    }

    @Override
    public void initView() {
        setToolBar(mToolbar, new ToolBarOptions());
        title.setText(mLoginEnable ? R.string.clients_manage : R.string.scan_qrcode_login);
        updateView();
    }

    @OnClick({R.id.btn_cancel, R.id.btn_login})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.btn_cancel:
                finish();
                break;
            // When a web login is already active, this handler takes no action for this button.
            case R.id.btn_login:
                if (!mLoginEnable) {
                    if (!TextUtils.isEmpty(webLoginInfo)) {
                        // The dialog is shown before the request, so the TYPE_LOGIN callback
                        // always has a dialog to dismiss.
                        DialogMaker.showProgressDialog(this, getString(R.string.login), true);
                        qrcodeLogin(TYPE_LOGIN);
                    } else {
                        ToastUtils.show(getString(R.string.receive_login_info_error));
                    }
                }
                break;
        }
    }
}
