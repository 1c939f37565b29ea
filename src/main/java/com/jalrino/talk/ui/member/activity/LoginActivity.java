/*
 * Runs the password login screen: the user picks an account identity type, types an account and
 * password, and must tick the privacy checkbox before any request goes out. Non-RID identities log
 * in through MinaApi.login, while RID first calls RidApi "password-login" and then trades the
 * returned session id through MinaApi.loginWithToken. A WeChat auth code arriving over EventBus
 * goes through WalletApi.getWxToken and then UserApi.loginByOpenId. The fields loginPending,
 * loginGeneration and loginDestroyed are shared by the async callbacks: each request captures a
 * generation number and drops its result if a newer request began or the activity was destroyed.
 * Every successful path ends in onLoginSuccess, which applies forResult and skipMain.
 */
package com.jalrino.talk.ui.member.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Service;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.provider.Settings;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import butterknife.BindView;
import butterknife.OnClick;

import com.alibaba.fastjson.JSONObject;
import com.luck.picture.lib.tools.ScreenUtils;
import com.jalrino.common.util.ToastUtils;
import com.jalrino.common.baseapp.AppActivityStack;
import com.jalrino.talk.R;
import com.jalrino.talk.base.BaseActivity;
import com.jalrino.talk.event.LoginCodeEvent;
import com.jalrino.talk.greendao.Entity.UserItem;
import com.jalrino.talk.security.AppConstants;
import com.jalrino.talk.ui.account.AppPrefs;
import com.jalrino.talk.ui.account.Md5Util;
import com.jalrino.talk.ui.account.MinaApi;
import com.jalrino.talk.ui.account.api.UserApi;
import com.jalrino.talk.ui.main.activity.MainActivity;
import com.jalrino.talk.ui.member.LoginIdentity;
import com.jalrino.talk.ui.member.LoginMethods;
import com.jalrino.talk.ui.member.RidApi;
import com.jalrino.talk.ui.member.model.LoginModel;
import com.jalrino.talk.ui.member.contract.LoginContract;
import com.jalrino.talk.ui.member.presenter.LoginPresenterImpl;
import com.jalrino.talk.ui.wallet.api2.WalletApi;
import com.jalrino.talk.ui.wallet.bean.WxTokenBean;
import com.jalrino.talk.utils.PrivacyConsent;
import com.jalrino.talk.utils.PhoneRegionField;
import com.jalrino.talk.utils.ViewUtils;
import com.jalrino.talk.widget.ClearEditText;
import com.jalrino.talk.widget.MyToolbar;
import com.netease.nim.uikit.common.ui.dialog.DialogMaker;
import com.netease.nim.uikit.common.util.sys.NetworkUtil;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import com.jakewharton.rxbinding.widget.RxTextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.functions.Func2;

/**
 * 类名：LoginActivity
 * 描述：前台页面-活动页-登录页
 */
public class LoginActivity extends BaseActivity<LoginPresenterImpl, LoginModel> implements LoginContract.LoginView {
    public static final String TAG = LoginActivity.class.getSimpleName();

    /***
     * 是否强制退出
     */
    private static final String KICK_OUT = "KICK_OUT";

    @BindView(R.id.bt_login)
    Button bt_login;
    @BindView(R.id.ed_phone)
    ClearEditText ed_phone;
    /**
     * Looked up by id in initView rather than bound; it opens the identity picker and is disabled
     * by passwordBusy while a login is pending.
     */
    private TextView identitySelector;
    /**
     * Created in initView by attaching to ed_phone; loginAccount reads its region code, so it must
     * exist before the first call to loginAccount.
     */
    private PhoneRegionField phoneInput;
    /**
     * Raised at the start of each password login and again in onDestroy; callbacks compare their
     * captured value with it, so a request captured as 3 is ignored once onDestroy raises the
     * field to 4.
     */
    private long loginGeneration;
    /**
     * Raised by every onResume and onPause; onRidCapabilityChecked acts only on the number issued
     * by the latest onResume, so a reply to a check started before a pause is ignored.
     */
    private int ridCapabilityRequest;
    /**
     * True from passwordBusy(true) until passwordBusy(false); while set, onClick starts no login,
     * selectIdentity changes nothing and the text callback keeps the button off.
     */
    private boolean loginPending;
    /**
     * Set only in onDestroy; every login callback checks it before touching views.
     */
    private boolean loginDestroyed;
    @BindView(R.id.ed_password)
    ClearEditText ed_password;
    @BindView(R.id.tbEye)
    ToggleButton tbEye;
    @BindView(R.id.tv_cue)
    TextView tv_cue;
    @BindView(R.id.scrollview)
    ScrollView mScrollView;
    @BindView(R.id.tv_code_login)
    TextView tv_code_login;
    @BindView(R.id.tv_forget_password)
    TextView tv_forget_password;
    @BindView(R.id.tv_wel)
    TextView tv_wel;
    @BindView(R.id.myToolbar)
    MyToolbar mToolbar;
    @BindView(R.id.ll_content)
    LinearLayout mContent;
    @BindView(R.id.tv_agree)
    TextView tv_agree;
    @BindView(R.id.checkbox)
    CheckBox checkbox;
    @BindView(R.id.ll_privacy_container)
    LinearLayout ll_privacy_container;
    private int screenHeight = 0;
    private int keyHeight = 0;
    /**
     * Read from the FOR_REUSLT extra; when true, a successful login or an already logged-in resume
     * sets RESULT_LOGIN_SUCCESS before finishing.
     */
    private boolean forResult = false;
    /**
     * Defaults to true; when true, success starts MainActivity, the toolbar shows no back icon and
     * onKeyDown swallows every key, while false lets back return RESULT_LOGIN_CANCEL.
     */
    private boolean skipMain = true;
    /**
     * Holds the privacy dialog so onDestroy can dismiss it if it is still showing.
     */
    private AlertDialog dialog;
    /***
     * 服务协议与隐私政策
     * */
    private boolean bAgreeServiceAgreementAndPrivacyPolicy = false;
    /**
     * 服务协议和隐私政策复选框
     */
    private boolean bAgreeServiceAgreementAndPrivacyPolicyCheckBox = false;

    /**
     * Extra key spelled as it stands; startForResult puts true under it and initPresenter reads it
     * into forResult.
     */
    public static final String FOR_REUSLT = "FOR_REUSLT";
    public static final String SKIP_MAIN = "SKIP_MAIN";
    public static final int RESULT_LOGIN_SUCCESS = 36864;
    public static final int RESULT_LOGIN_CANCEL = 36866;
    /**
     * Request code for the phone binding screen started from the WeChat flow; onActivityResult
     * treats it plus RESULT_LOGIN_SUCCESS as a finished login.
     */
    public static final int REQUEST_THIRD_LOGIN = 36867;
    /**
     * Only this request code makes onRequestPermissionsResult retry the login click.
     */
    private static final int REQ_READ_PHONE_STATE = 0x9001;

    /**
     * Defaults to PHONE, is changed only in selectIdentity, and is saved under
     * "login_identity_type" in onSaveInstanceState.
     */
    private LoginIdentity.Type identityType = LoginIdentity.Type.PHONE;

    /**
     * Receives the request number handed to LoginActivityListener in onResume. It returns if the
     * capability is active, the number is stale or the activity is going away; otherwise a screen
     * still on RID falls back to PHONE with cleared fields. Example: onResume issues 5, onPause
     * raises the field to 6, and a late reply for 5 changes nothing.
     */
    public void onRidCapabilityChecked(int request, boolean active) {
        if (active || request != ridCapabilityRequest || isFinishing() || isDestroyed()) {
            return;
        }
        if (identityType == LoginIdentity.Type.RID) {
            selectIdentity(LoginIdentity.Type.PHONE, true);
        }
    }

    /**
     * 初始化 PrePersenter
     */
    @Override
    public void initPresenter() {
        // Wires the presenter to this view and the model before the intent extras are read.
        mPresenter.setVM(this, mModel);
        if (getIntent() != null) {
            if (getIntent().hasExtra(FOR_REUSLT)) {
                forResult = getIntent().getBooleanExtra(FOR_REUSLT, false);
            }

            if (getIntent().hasExtra(SKIP_MAIN)) {
                // The extra overrides the default true only when present, so startAction without
                // extras keeps skipMain true.
                skipMain = getIntent().getBooleanExtra(SKIP_MAIN, true);
            }
        }

        // Persisted agreement from an earlier run; initView shows the privacy dialog only when
        // this is false.
        bAgreeServiceAgreementAndPrivacyPolicy = AppPrefs.isServiceAgreementAccepted();
    }

    @Override
    public void returnLoginData(UserItem loginBean) {
    }

    @Override
    public void showErrorTip(String msgContent) {
    }

    @Override
    public void updateCue(String msg) {
        tv_cue.setText(msg);
    }

    @Override
    public void updateButton(Boolean aBoolean) {
        // Goes through setLoginButtonEnabled so the background drawable always matches the enabled
        // state.
        setLoginButtonEnabled(aBoolean);
    }

    /**
     * Requests are built in onClick and loginRid, and this method always returns null.
     */
    @Override
    public String setLoginRequestData() {
        return null;
    }

    /* WeChatApp注册信息 */
    private IWXAPI api;

    /**
     * Creates the WeChat API with the app id on first use and reuses the cached instance
     * afterwards.
     */
    public IWXAPI getApi() {
        if (api == null) {
            api = WXAPIFactory.createWXAPI(this, AppConstants.WX_APP_ID, false);
        }
        return api;
    }

    @Override
    public boolean isOverridePendingTransition() {
        return false;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public int getLayoutId() {
        return R.layout.activity_login;
    }

    @Override
    public void initView() {
        // Must run before selectIdentity and the text callback below, since both call
        // loginAccount, which reads phoneInput's region code.
        phoneInput = PhoneRegionField.create(this, ed_phone);
        setSwipeBackEnable(false);
        setSupportActionBar(mToolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        // With skipMain no back icon is shown, and the listener below also does nothing in that
        // mode.
        if (skipMain) {
            mToolbar.setNavigationIcon(null);
        } else {
            mToolbar.setNavigationIcon(R.mipmap.app_btn_back_dark);
        }
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!skipMain) {
                    setResult(RESULT_LOGIN_CANCEL);
                    finish();
                }
            }
        });
        // Picking a type in the dialog calls selectIdentity with clear set, so account and
        // password are wiped on every switch.
        identitySelector = (TextView) findViewById(R.id.login_identity_type);
        identitySelector.setOnClickListener(v -> LoginMethods.showMethodPicker(this, identityType,
                        true, type -> selectIdentity(type, true)));
        ed_password.setHint("请输入密码");
        bt_login.setText("登录");
        // The button starts disabled until both fields pass the identity's rules.
        setLoginButtonEnabled(false);
        ViewUtils.bindPasswordToggle(ed_password, tbEye);

        // The first callback receives the current account and password text and decides whether
        // login is allowed; the second passes that Boolean to setLoginButtonEnabled, and the chain
        // is registered with mRxManager.
        mRxManager.add(rx.Observable.combineLatest(RxTextView.textChanges(ed_phone).skip(1), RxTextView.textChanges(ed_password), new Func2<CharSequence, CharSequence, Boolean>() {
            @Override
            public Boolean call(CharSequence phoneNumber, CharSequence password) {
                // Uses loginAccount instead of the raw phoneNumber argument so the region code and
                // identity-specific normalisation apply; an empty normalised account counts as
                // incomplete.
                boolean phoneComplete = !loginAccount().isEmpty();
                boolean passwordComplete =
                        LoginIdentity.meetsMinLength(identityType, password.length());
                // Any edit hides an error cue left by a failed login.
                if (tv_cue.getVisibility() == View.VISIBLE && password.length() >= 0) {
                    tv_cue.setVisibility(View.GONE);
                }
                // loginPending keeps the button off during a request even if the text changes.
                return !loginPending && phoneComplete && passwordComplete;
            }
        }).subscribe(new rx.functions.Action1<Boolean>() {
            @Override
            public void call(Boolean aBoolean) {
                setLoginButtonEnabled(aBoolean);
            }
        }));
        // An unknown or missing extra goes through typeOf, and selectIdentity itself falls back to
        // PHONE with clearing when RID is unavailable.
        selectIdentity(LoginIdentity.parse(getIntent().getStringExtra("login_identity_type")), false);
        // Set after selectIdentity so a forced clear there cannot wipe the account passed in by
        // the caller.
        ed_phone.setText(LoginMethods.readIdentityValue(getIntent()));
        ed_phone.setSaveEnabled(true);
        // The account survives recreation but the password is never restored from saved state.
        ed_password.setSaveEnabled(false);

        if (!bAgreeServiceAgreementAndPrivacyPolicy) {
            // 显示服务协议和隐私政策弹框
            showServiceAgreementAndPrivacyPolicyDialog();
        }
        // 显示协议文案并设置可点击
        CharSequence text = PrivacyConsent.buildPrivacyPolicyMessage(this);
        tv_agree.setText(text);
        // LinkMovementMethod is what makes the links inside the agreement text respond to taps.
        tv_agree.setMovementMethod(LinkMovementMethod.getInstance());
        // 记录复选框勾选状态
        checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                bAgreeServiceAgreementAndPrivacyPolicyCheckBox = isChecked;
                // Every change is persisted so other screens read the same consent state.
                AppPrefs.setServiceAgreementCheckBoxState(bAgreeServiceAgreementAndPrivacyPolicyCheckBox);
            }
        });
    }


    @OnClick({R.id.bt_login, R.id.tv_code_login, R.id.tv_forget_password})
    public void onClick(View v) {
        switch (v.getId()) {
            //登录
            case R.id.bt_login:
                // Repeats the button's enablement rules so a click while disabled state is stale,
                // or a performClick from the permission callback, cannot send an empty account or
                // a second request.
                if (loginPending || loginAccount().isEmpty() ||
                        !LoginIdentity.meetsMinLength(identityType, ed_password.length())) {
                    return;
                }
                if (!NetworkUtil.isNetAvailable(this)) {
                    ToastUtils.showToast("网络连接失败，请检查你的网络");
                    return;
                }
                // Without the ticked checkbox no request is sent; the user gets a toast, a shaking
                // privacy row and a vibration instead.
                if (!bAgreeServiceAgreementAndPrivacyPolicyCheckBox) {
                    Toast toast = new Toast(this);
                    //设置布局
                    toast.setView(View.inflate(this, R.layout.toast_privacy, null));
                    //显示时长
                    toast.setDuration(Toast.LENGTH_SHORT);
                    //设置显示位置 可以不要
                    toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, ScreenUtils.dip2px(this, 160));
                    //显示
                    toast.show();
                    Animation shake = AnimationUtils.loadAnimation(this, R.anim.translate_privacy_shake);
                    // A repeat count of 2 plays the shake three times in all.
                    shake.setRepeatCount(2);
                    ll_privacy_container.startAnimation(shake); //抖动提示
                    Vibrator vibrator = (Vibrator) getSystemService(Service.VIBRATOR_SERVICE);
                    // 震动500毫秒
                    vibrator.vibrate(500);
                    ViewUtils.hideKeyboard(this);
                    return;
                }

                // RID login is handed to loginRid before any progress dialog is shown, because
                // loginRid manages its own busy state.
                if (identityType == LoginIdentity.Type.RID) {
                    ViewUtils.hideKeyboard(this);
                    loginRid();
                    return;
                }

                // The captured value lets the callbacks below recognise themselves as stale after
                // another login or onDestroy.
                long request = ++loginGeneration;
                passwordBusy(true);

                DialogMaker.showProgressDialog(LoginActivity.this, "登录中...", false);
                ViewUtils.hideKeyboard((Activity) mContext);
                final String mAccount = loginAccount();
                // The password goes to MinaApi as typed, whereas the RID path sends its MD5
                // digest.
                MinaApi.login(LoginActivity.this, mAccount, ed_password.getText().toString(), new MinaApi.ResultCallback<Void>() {
                    @Override
                    public void onSuccess(Void data) {
                        // A stale or late callback returns before touching views, leaving the
                        // state to whichever request is current.
                        if (loginDestroyed || isFinishing() || request != loginGeneration) return;
                        passwordBusy(false);
                        ed_password.setText("");
                        DialogMaker.dismissProgressDialog();
                        onLoginSuccess();
                        tv_cue.setVisibility(View.GONE);
                    }

                    @Override
                    public void onFailed(String code, String message) {
                        if (loginDestroyed || isFinishing() || request != loginGeneration) return;
                        passwordBusy(false);
                        ed_password.setText("");
                        tbEye.setChecked(false);
                        DialogMaker.dismissProgressDialog();
                        // Code 21408 offers an appeal, which queries appeal state for the account
                        // captured in mAccount; 434 opens the code login prompt; anything else
                        // shows the message both in the cue and as a toast.
                        if (TextUtils.equals(code, "21408")) {
                            showHintDialog("提示", message, "取消", null,
                                    "发起申诉", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            //已被封禁
                                            queryAppealState(mAccount);
                                        }
                                    });
                        } else if (TextUtils.equals(code, "434")) {
                            showDialog();
                        } else {
                            tv_cue.setVisibility(View.VISIBLE);
                            tv_cue.setText(message);
                            ToastUtils.showMessage(message);
                        }
                    }
                });
                break;
            case R.id.tv_forget_password:
                startActivity(FindNewActivity.class);
                break;
            case R.id.tv_code_login:
                openCodeLogin();
                break;
        }
    }

    /**
     * Shown for code 434; its link opens code login first and then dismisses itself.
     */
    private void showDialog() {
        Dialog dialog = new Dialog(this, R.style.CommonDialog);
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_no_pwd, null);
        dialog.setContentView(view);
        TextView tv_verify_code_login = view.findViewById(R.id.tv_verify_code_login);
        tv_verify_code_login.setOnClickListener(v -> {
            openCodeLogin();
            dialog.dismiss();
        });
        dialog.show();
    }

    /**
     * Clears and hides the password before leaving; the PHONE identity passes the normalised
     * account with its region, the others pass the trimmed raw text, and the checkbox state
     * travels along.
     */
    private void openCodeLogin() {
        ed_password.setText("");
        tbEye.setChecked(false);
        LoginMethods.launchWithIdentity(LoginActivity.this,
                LoginMethods.Method.PHONE_CODE,
                checkbox.isChecked(),
                identityType,
                identityType == LoginIdentity.Type.PHONE ? loginAccount()
                        : ed_phone.getText().toString().trim());
    }

    /**
     * The region code is supplied only for PHONE; other identities are normalised with an empty
     * region.
     */
    private String loginAccount() {
        return LoginIdentity.normalizeValue(identityType,
                ed_phone.getText().toString(),
                identityType == LoginIdentity.Type.PHONE
                        ? phoneInput.getNumber() : "");
    }

    /**
     * The RID fallback is applied before the pending check, so a pending login still blocks even a
     * forced switch. When it proceeds it updates the selector text, the region views, input type,
     * hint and length limit, clears fields if asked, hides the cue and recomputes the button.
     */
    private void selectIdentity(LoginIdentity.Type type, boolean clear) {
        if (type == LoginIdentity.Type.RID && !RidApi.isEnabled()) {
            type = LoginIdentity.Type.PHONE;
            clear = true;
        }
        if (loginPending) {
            return;
        }
        identityType = type;
        identitySelector.setText(LoginIdentity.label(type) + "登录");
        identitySelector.setContentDescription("账号类型，" + LoginIdentity.label(type) + "，点按选择");
        findViewById(R.id.phone_region_selector)
                .setVisibility(type == LoginIdentity.Type.PHONE ? View.VISIBLE : View.GONE);
        findViewById(R.id.phone_region_divider)
                .setVisibility(type == LoginIdentity.Type.PHONE ? View.VISIBLE : View.GONE);
        // PHONE gets the phone keypad, RID digits only, and any other type plain text without
        // suggestions.
        ed_phone.setInputType(type == LoginIdentity.Type.PHONE
                ? InputType.TYPE_CLASS_PHONE
                : type == LoginIdentity.Type.RID
                ? InputType.TYPE_CLASS_NUMBER
                : InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        // Reapplied on every switch so all identity types share the same 64 character limit.
        ed_phone.setFilters(new InputFilter[]{new InputFilter.LengthFilter(64)});
        ed_phone.setHint("请输入" + LoginIdentity.label(type));
        if (clear) {
            ed_phone.setText("");
            ed_password.setText("");
            tbEye.setChecked(false);
        }
        tv_cue.setVisibility(View.GONE);
        setLoginButtonEnabled(!loginAccount().isEmpty()
                && LoginIdentity.meetsMinLength(identityType, ed_password.length()));
    }

    /**
     * Two async stages share one generation number: RidApi "password-login" with the MD5 of the
     * password, then MinaApi.loginWithToken with the returned session id. A failure in either
     * stage ends in the shared failed handler.
     */
    private void loginRid() {
        Map<String, String> params = RidApi.buildParams(LoginActivity.this, loginAccount());
        params.put("pwd", Md5Util.md5Hex(ed_password.getText().toString()));
        final long request = ++loginGeneration;
        passwordBusy(true);
        RidApi.request("password-login", params, false, new RidApi.ResponseCallback() {
            @Override
            public void success(JSONObject data, String sessionId) {
                if (loginDestroyed || isFinishing() || request != loginGeneration) return;
                MinaApi.loginWithToken(LoginActivity.this, sessionId, "", "",
                        new MinaApi.ResultCallback<Void>() {
                    @Override
                    public void onSuccess(Void data) {
                        // Checked again because the second stage is a separate async call that may
                        // return after a newer request or onDestroy.
                        if (loginDestroyed || isFinishing() || request != loginGeneration) return;
                        passwordBusy(false);
                        ed_password.setText("");
                        onLoginSuccess();
                    }

                    @Override
                    public void onFailed(String code, String message) {
                        failed(code, message);
                    }
                });
            }

            @Override
            public void failure(String code, String message) {
                failed(code, message);
            }

            // Common failure path for both stages: it unlocks the form, clears the password, shows
            // the message in the cue and, for codes 434 or 10316, offers a switch to code login.
            private void failed(String code, String message) {
                if (loginDestroyed || isFinishing() || request != loginGeneration) return;
                passwordBusy(false);
                ed_password.setText("");
                tbEye.setChecked(false);
                tv_cue.setText(message);
                tv_cue.setVisibility(View.VISIBLE);
                if ("434".equals(code) || "10316".equals(code)) {
                    new AlertDialog.Builder(LoginActivity.this)
                            .setMessage("请使用验证码登录，验证成功后可设置Mina密码")
                            .setNegativeButton("取消", null)
                            .setPositiveButton("验证码登录", (d, w) -> openCodeLogin())
                            .show();
                }
            }
        });
    }

    /**
     * The one place that toggles loginPending and locks the inputs; on release the button is
     * recomputed from the current text, so it stays off if the fields became invalid.
     */
    private void passwordBusy(boolean busy) {
        loginPending = busy;
        ed_phone.setEnabled(!busy);
        ed_password.setEnabled(!busy);
        identitySelector.setEnabled(!busy);
        findViewById(R.id.phone_region_selector).setEnabled(!busy);
        tv_code_login.setEnabled(!busy);
        tv_forget_password.setEnabled(!busy);
        tbEye.setEnabled(!busy);
        bt_login.setText(busy ? "登录中…" : "登录");
        setLoginButtonEnabled(!busy && !loginAccount().isEmpty()
                && LoginIdentity.meetsMinLength(identityType, ed_password.length()));
    }

    /**
     * Posts the "loginSusess" event through mRxManager, sets the result before finish so the
     * caller receives it, and starts MainActivity only in skipMain mode.
     */
    private void onLoginSuccess() {
        mRxManager.post("loginSusess", "sucess");
        if (forResult) {
            setResult(RESULT_LOGIN_SUCCESS);
        }
        if (skipMain) {
            MainActivity.startAction(LoginActivity.this);
        }
        finish();
    }

    /**
     * On success opens AppealActivity with the account under "kAccount"; code 400 shows a dialog
     * with only a confirm button, and other failures show the message as a toast.
     */
    private void queryAppealState(final String mAccount) {
        DialogMaker.showProgressDialog(this, "加载中...", false);
        MinaApi.queryAppealState(mAccount, new MinaApi.ResultCallback<Void>() {
            @Override
            public void onSuccess(Void data) {
                DialogMaker.dismissProgressDialog();
                Bundle bundle = new Bundle();
                bundle.putString("kAccount", mAccount);
                startActivity(AppealActivity.class, bundle);
            }

            @Override
            public void onFailed(String code, String errorMessage) {
                DialogMaker.dismissProgressDialog();
                if (TextUtils.equals("400", code)) {
                    showHintDialog("提示", errorMessage, "", null,
                            "确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dismiss();
                                }
                            });
                } else {
                    ToastUtils.showMessage(errorMessage);
                }
            }
        });
    }

    /**
     * Keeps the background drawable paired with the enabled flag.
     */
    private void setLoginButtonEnabled(boolean enabled) {
        bt_login.setEnabled(enabled);
        bt_login.setBackgroundResource(enabled
                ? R.drawable.bg_login_cta
                : R.drawable.bg_login_cta_disabled);
    }

    /**
     * Exchanges the WeChat code for an openid and access token, then logs in by openid. Code 30001
     * sends the user to phone binding, 21408 offers an appeal keyed by the openid, and other codes
     * show a toast. This flow captures no generation number.
     */
    private void getWXAvatarAndNickName(String token) {
        DialogMaker.showProgressDialog(this, "加载中...", false);
        WalletApi.getWxToken(token, new MinaApi.ResultCallback<WxTokenBean>() {
            @Override
            public void onSuccess(WxTokenBean data) {
                String openid = data.getOpenid();
                String access_token = data.getAccess_token();
                if (openid == null) return;
                DialogMaker.showProgressDialog(LoginActivity.this, "登录中...", false);
                UserApi.loginByWechat(LoginActivity.this, openid, "0", new MinaApi.ResultCallback<Void>(){

                    @Override
                    public void onSuccess(Void data) {
                        onLoginSuccess();
                    }

                    @Override
                    public void onFailed(String code, String message) {
                        if (TextUtils.equals(code, "30001")) {
                            // Reuses the current intent, so extras such as SKIP_MAIN and
                            // FOR_REUSLT travel to the binding screen together with openid and
                            // access_token.
                            getIntent().setClass(LoginActivity.this, ThirdLoginBindingPhoneNewActivity.class);
                            getIntent().putExtra("openid", openid);
                            getIntent().putExtra("access_token", access_token);
                            startActivityForResult(getIntent(), REQUEST_THIRD_LOGIN);
                        } else if (TextUtils.equals(code, "21408")) {
                            showHintDialog("提示", message, "取消", null,
                                    "发起申诉", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            //已被封禁
                                            queryAppealState(openid);
                                        }
                                    });
                        } else {
                            ToastUtils.showToast(message);
                        }
                    }
                });
            }

            @Override
            public void onFailed(String code, String errorMessage) {
                ToastUtils.showToast(errorMessage);
            }
        });
    }

    /**
     * The dialog cannot be cancelled by touch or back, so the user must choose. Declining exits
     * the app through AppActivityStack and moves the task back; agreeing persists the flag so
     * initPresenter skips the dialog on later runs.
     */
    private void showServiceAgreementAndPrivacyPolicyDialog() {
        dialog = new AlertDialog.Builder(this)
                .setView(PrivacyConsent.createMessageView(this))
                .setNegativeButton("暂不使用", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AppActivityStack.getInstance().appExit(LoginActivity.this, true);
                        moveTaskToBack(false);
                    }
                })
                .setPositiveButton("同意", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // 当点击确定后，将消息后续的隐私告知都不在弹出
                        bAgreeServiceAgreementAndPrivacyPolicy = true;
                        AppPrefs.setServiceAgreementState(bAgreeServiceAgreementAndPrivacyPolicy);
                    }
                })
                .create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();

        // 将协议文字设置可点击
        PrivacyConsent.styleDialog(dialog);
    }

    /*
     * 动态权限申请
     * */
    private boolean checkAndRequestPermission() {
        // Below Android M permissions are granted at install, so it returns true. Otherwise it
        // requests READ_PHONE_STATE if missing and returns false, and the answer arrives in
        // onRequestPermissionsResult.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        } else {
            List<String> needPermissions = new ArrayList<>();
            //读取手机状态权限检测
            if (checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                needPermissions.add(Manifest.permission.READ_PHONE_STATE);
            }
            if (needPermissions.size() == 0) {
                return true;
            }
            String[] permissions = new String[needPermissions.size()];
            needPermissions.toArray(permissions);
            requestPermissions(permissions, REQ_READ_PHONE_STATE);
            return false;
        }
    }

    /*
     * 返回code以及结果
     * */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only a full grant under this request code retries the login click; any other code or a
        // denial sends the user to the app's settings page.
        if (requestCode == REQ_READ_PHONE_STATE && hasAllPermissionsGranted(grantResults)) {
            if (bt_login != null)
                bt_login.performClick();
        } else {
            ToastUtils.showToast("应用缺少必要的权限！请点击\"权限\"，打开所需要的权限。");
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.parse("package:" + getPackageName()));
            startActivity(intent);
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /***
     * 判断权限是否成功
     */
    private boolean hasAllPermissionsGranted(int[] grantResults) {
        // An empty result array passes the loop untouched and counts as fully granted.
        for (int grantResult : grantResults) {
            if (grantResult == PackageManager.PERMISSION_DENIED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Activity加载后初始化时调用
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the identity without clearing, so view text restored later is kept.
        if (savedInstanceState != null) {
            selectIdentity(
                    LoginIdentity.parse(savedInstanceState.getString("login_identity_type")),
                    false);
        }
        // Registration delivers LoginCodeEvent to onWXCodeEvent and is undone in onDestroy.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // If the saved identity was RID and RID is no longer available, this switches to PHONE and
        // clears the fields after super has restored their text.
        if (!RidApi.isEnabled()
                && LoginIdentity.parse(savedInstanceState.getString("login_identity_type"))
                == LoginIdentity.Type.RID) {
            selectIdentity(LoginIdentity.Type.PHONE, true);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Stored by enum name so LoginIdentity.typeOf can map it back in onCreate and
        // onRestoreInstanceState.
        outState.putString("login_identity_type", identityType.name());
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onResume() {
        // 已登录时直接结束登录页
        if (MinaApi.isLoggedIn() && !isFinishing() && NetworkUtil.isNetAvailable(this)) {
            if (forResult) {
                setResult(RESULT_LOGIN_SUCCESS);
            }
            if (skipMain) {
                MainActivity.startAction(LoginActivity.this);
            }
            finish();
        }
        // The extra is removed after use so later resumes keep the user's own checkbox choice.
        if (getIntent().hasExtra("login_method_agreed")) {
            checkbox.setChecked(getIntent().getBooleanExtra("login_method_agreed", false));
            getIntent().removeExtra("login_method_agreed");
        }
        bAgreeServiceAgreementAndPrivacyPolicyCheckBox = checkbox.isChecked();
        AppPrefs.setServiceAgreementCheckBoxState(bAgreeServiceAgreementAndPrivacyPolicyCheckBox);
        super.onResume();
        // Each resume issues a new request number; the capability is checked only while RID is
        // selected, and the reply comes back through onRidCapabilityChecked.
        int request = ++ridCapabilityRequest;
        if (identityType == LoginIdentity.Type.RID) {
            RidApi.checkEnabled(new LoginActivityListener(this, request));
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //跳转主页模式下屏蔽按键事件
        if (skipMain) {
            return true;
        }
        // Any key not swallowed by skipMain mode first marks the result as cancelled.
        setResult(RESULT_LOGIN_CANCEL);
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Activity窗体无焦点时调用
     */
    @Override
    protected void onPause() {
        // Invalidates any capability check still in flight from the previous resume.
        ++ridCapabilityRequest;
        super.onPause();
    }

    /**
     * Activity销毁时调用
     */
    @Override
    protected void onDestroy() {
        // Setting the flag and raising the generation makes every pending login callback return
        // early.
        loginDestroyed = true;
        ++loginGeneration;
        DialogMaker.dismissProgressDialog();
        if (ed_password != null) {
            ed_password.setText("");
        }
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Dismisses the privacy dialog so it is not left attached to a destroyed activity.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
        }
    }

    public static void startAction(Activity activity) {
        // No extras are set, so skipMain stays true and forResult stays false.
        Intent intent = new Intent(activity, LoginActivity.class);
        activity.startActivity(intent);
    }

    /**
     * 作用：以返回结果的方式启动登录页
     *
     * @param activity 登录活动
     * @param skip     登录成功后是否跳转主页
     * @param req      请求码
     */
    public static void startForResult(Activity activity, boolean skip, int req) {
        Intent intent = new Intent(activity, LoginActivity.class);
        // CLEAR_TOP with SINGLE_TOP reuses a login screen already on the stack instead of stacking
        // another one.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra(SKIP_MAIN, skip);
        intent.putExtra(FOR_REUSLT, true);
        activity.startActivityForResult(intent, req);
    }

    public static void startAction(Activity activity, boolean isKickOut) {
        Intent intent = new Intent(activity, LoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra(KICK_OUT, isKickOut);
        activity.startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Either the WeChat phone binding screen or a LoginMethods screen reporting success
        // finishes the login here.
        if ((requestCode == REQUEST_THIRD_LOGIN && resultCode == RESULT_LOGIN_SUCCESS)
                || LoginMethods.isLoginResult(requestCode, resultCode)) {
            onLoginSuccess();
        }
    }

    @Override
    public void showLoading(String s) {

    }

    @Override
    public void stopLoading() {

    }

    /**
     * 接收微信授权码
     *
     * @param event 授权码事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onWXCodeEvent(LoginCodeEvent event) {
        // Delivered on the main thread, so the WeChat flow can show dialogs directly.
        getWXAvatarAndNickName(event.getCode());
    }
}
