/*
 * Shows whether the user has passed real-name verification and, if not, runs face verification.
 * startVerify asks the server for an order, FaceVerifier runs the face check, and
 * checkVerifyResult confirms that order with the server before the user is marked verified. The
 * authed flag is seeded from the intent extra or the stored auth state, and it decides both what
 * the button shows and what a tap on it does. Once the user is verified, openNext launches the
 * class named in KEY_NEXT. When fromX5Web is set, this screen waits for the next screen's result
 * and passes it back through finishWithResult.
 */
package com.jalrino.talk.ui.personal.activity;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.jalrino.common.utils.ToastUtils;
import com.jalrino.talk.R;
import com.jalrino.talk.base.BaseActivity;
import com.jalrino.talk.p.FaceVerifier;
import com.jalrino.talk.ui.account.ApiUtils;
import com.jalrino.talk.ui.account.AppPrefs;
import com.jalrino.talk.ui.wallet.api2.WalletApi;
import com.netease.nim.uikit.common.ui.dialog.DialogMaker;
import com.netease.nim.uikit.model.ToolBarOptions;
import com.tencent.cloud.huiyansdkface.facelight.api.WbCloudFaceVerifySdk;

/**
 * 实名认证状态页：未认证时通过刷脸完成实名认证（/realperson/tencentUserVerify），认证后打开调用方
 * 给出的下一页。结果里的 USER_AUTHED 表示是否已认证；经网页打开（fromX5Web）时，下一页的结果一并带回。
 */
public class CxAuthenticationStateActivity extends BaseActivity {

    /**
     * Result extra read by callers; finishWithResult puts it on every result this screen returns.
     */
    public static final String KEY_USER_AUTHED = "USER_AUTHED";
    private static final String KEY_AUTHED = "KEY_AUTHED";
    private static final String KEY_FROM_X5_WEB = "fromX5Web";
    /**
     * Holds the fully qualified name from Class.getName(). openNext passes it to setClassName with
     * this context, so it must name an activity of this app.
     */
    private static final String KEY_NEXT = "KEY_NEXT";
    /**
     * Request code for the next screen; it is only used when fromX5Web makes openNext wait for a
     * result.
     */
    private static final int REQ_NEXT = 0x2001;
    /** 刷脸认证类型：实名认证 */
    private static final int VERIFY_TYPE = 1;

    private TextView txtState;
    private Button btnStart;

    /**
     * True when the intent extra or the stored state says so, and set to true after a confirmed
     * verification. Nothing here clears it.
     */
    private boolean authed;
    private boolean fromX5Web;
    private String nextClass;

    public static void startActivity(Activity activity, int requestCode, boolean authed) {
        startActivity(activity, requestCode, authed, false, null);
    }

    public static void startActivity(Activity activity, int requestCode, boolean authed, Class<?> next) {
        startActivity(activity, requestCode, authed, false, next);
    }

    /**
     * Does nothing for a null activity. Otherwise the result arrives in the caller's
     * onActivityResult under requestCode.
     */
    public static void startActivity(Activity activity, int requestCode, boolean authed, boolean fromX5Web, Class<?> next) {
        if (activity == null) {
            return;
        }
        activity.startActivityForResult(newIntent(activity, CxAuthenticationStateActivity.class, authed, fromX5Web, next), requestCode);
    }

    /**
     * Takes the screen class so that subclasses can be started with the same extras. The next
     * class is stored only when one is given; with null, openNext finishes without launching
     * anything.
     */
    protected static Intent newIntent(Activity activity, Class<? extends CxAuthenticationStateActivity> screen, boolean authed,
                                      boolean fromX5Web, Class<?> next) {
        Intent intent = new Intent(activity, screen);
        intent.putExtra(KEY_AUTHED, authed);
        intent.putExtra(KEY_FROM_X5_WEB, fromX5Web);
        if (next != null) {
            intent.putExtra(KEY_NEXT, next.getName());
        }
        return intent;
    }

    @Override
    public int getLayoutId() {
        return R.layout.wallet_activity_auth_state;
    }

    @Override
    public void initPresenter() {
        Intent intent = getIntent();
        // Either source is enough, so an intent extra of false does not override a stored "1".
        authed = intent.getBooleanExtra(KEY_AUTHED, false) || TextUtils.equals("1", AppPrefs.getUserAuthState());
        fromX5Web = intent.getBooleanExtra(KEY_FROM_X5_WEB, false);
        nextClass = intent.getStringExtra(KEY_NEXT);
    }

    @Override
    public void initView() {
        ToolBarOptions options = new ToolBarOptions();
        options.titleId = R.string.wallet_title_auth_state;
        setToolBar((Toolbar) findViewById(R.id.wallet_toolbar), options);
        txtState = findViewById(R.id.wallet_txt_state);
        btnStart = findViewById(R.id.wallet_btn_start);
        btnStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (authed) {
                    openNext();
                } else {
                    startVerify();
                }
            }
        });
        showState();
    }

    private void showState() {
        txtState.setText(authed ? R.string.wallet_auth_done : R.string.wallet_auth_none);
        if (authed) {
            btnStart.setText(R.string.wallet_auth_next);
            // When the user is verified and no next screen was given, the button is hidden and the
            // page only reports the state.
            btnStart.setVisibility(TextUtils.isEmpty(nextClass) ? View.GONE : View.VISIBLE);
        } else {
            btnStart.setText(R.string.wallet_auth_start);
            btnStart.setVisibility(View.VISIBLE);
        }
    }

    /** 获取刷脸凭证，刷脸，再向服务端确认结果 */
    private void startVerify() {
        // The progress dialog cannot be cancelled; both callback paths dismiss it.
        DialogMaker.showProgressDialog(this, "", false);
        WalletApi.tencentUserVerify(VERIFY_TYPE, new ApiUtils.ResultCallback<String>() {
            @Override
            public void onSuccess(String data) {
                DialogMaker.dismissProgressDialog();
                final String orderNo = readOrderNo(data);
                // The dialog is dismissed before the face check starts. onFail only shows the
                // error and leaves authed false, so the button still offers to start again.
                FaceVerifier.getInstance().startVerify(CxAuthenticationStateActivity.this,
                        new WbCloudFaceVerifySdk.InputData(), new FaceVerifier.VerifyCallback() {
                            @Override
                            public void onFinish() {
                                // The face check finishing on the device is not taken as the
                                // result; the server is asked for the outcome of this orderNo.
                                checkVerifyResult(orderNo);
                            }

                            @Override
                            public void onFail(String error) {
                                ToastUtils.show(error);
                            }
                        });
            }

            @Override
            public void onFailed(String code, String msg) {
                DialogMaker.dismissProgressDialog();
                ToastUtils.show(TextUtils.isEmpty(msg) ? code : msg);
            }
        });
    }

    private void checkVerifyResult(String orderNo) {
        DialogMaker.showProgressDialog(this, "", false);
        WalletApi.tencentUserVerifyResult(VERIFY_TYPE, orderNo, new ApiUtils.ResultCallback<Void>() {
            @Override
            public void onSuccess(Void data) {
                DialogMaker.dismissProgressDialog();
                authed = true;
                // Storing "1" makes later visits start as verified through initPresenter.
                // showState runs before openNext so the page shows the new state whichever way
                // openNext goes.
                AppPrefs.setUserAuthState("1");
                showState();
                openNext();
            }

            @Override
            public void onFailed(String code, String msg) {
                DialogMaker.dismissProgressDialog();
                ToastUtils.show(TextUtils.isEmpty(msg) ? code : msg);
            }
        });
    }

    /** The order number of the verification reply: resultData.orderNo, or resultData itself. */
    private static String readOrderNo(String data) {
        // Example: {"resultData":{"orderNo":"A1"}} and {"resultData":"A1"} both give "A1". A
        // missing resultData, or text that fails to parse, gives "", and that is still sent to
        // checkVerifyResult.
        try {
            JSONObject object = JSON.parseObject(data);
            Object resultData = object == null ? null : object.get("resultData");
            if (resultData instanceof JSONObject) {
                return ((JSONObject) resultData).getString("orderNo");
            }
            return resultData == null ? "" : resultData.toString();
        } catch (Exception e) {
            return "";
        }
    }

    private void openNext() {
        // Without a next screen, the activity just returns its result.
        if (TextUtils.isEmpty(nextClass)) {
            finishWithResult(null);
            return;
        }
        Intent intent = new Intent();
        intent.setClassName(this, nextClass);
        // When opened from a web page, the next screen runs for a result so its data can be
        // forwarded. Otherwise it starts on its own and this screen finishes at once, so the
        // caller gets only KEY_USER_AUTHED.
        if (fromX5Web) {
            intent.putExtra(KEY_FROM_X5_WEB, true);
            startActivityForResult(intent, REQ_NEXT);
        } else {
            startActivity(intent);
            finishWithResult(null);
        }
    }

    private void finishWithResult(Intent data) {
        // Copies the next screen's extras so that KEY_USER_AUTHED is added beside them. The code
        // is RESULT_OK whatever the next screen returned, and data may be null after a back press.
        Intent result = data != null ? new Intent(data) : new Intent();
        result.putExtra(KEY_USER_AUTHED, authed);
        setResult(Activity.RESULT_OK, result);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only REQ_NEXT finishes this screen; any other request code is left to the base class.
        if (requestCode == REQ_NEXT) {
            finishWithResult(data);
        }
    }
}
