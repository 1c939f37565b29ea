/*
 * Runs the phone-number login and registration screen. As the user types, a valid number starts a
 * server check of whether it is registered. The get-code button then sends an SMS code through one
 * of two ServerApi calls and opens GetVerifyPhoneActivity. A third-party auth code arrives on the
 * RxManager "CODE" channel and is exchanged for an openid and token; the result either logs in,
 * routes to phone binding or starts an appeal lookup. Until consent is stored, a consent dialog is
 * shown whose acceptance initializes push, IM, QbSdk and Soter. Every successful login ends in
 * onLoginSuccess, whose behaviour depends on the FOR_REUSLT and SKIP_MAIN extras.
 */
package com.jalrino.talk.ui.member.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import butterknife.BindView;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.heytap.msp.push.HeytapPushManager;
import com.huawei.hms.support.common.ActivityMgr;
import com.selbelia.mpImSdk.Remote.ChatManager;
import com.luck.picture.lib.tools.ScreenUtils;
import com.jalrino.common.baseapp.AppManager;
import com.jalrino.common.utils.ToastUtils;
import com.jalrino.lib_push.bootstrap.PushInitializer;
import com.jalrino.lib_push.model.PushConfig;
import com.jalrino.talk.R;
import com.jalrino.talk.app.AppApplication;
import com.jalrino.talk.base.BaseActivity;
import com.jalrino.talk.bean.SlideBean;
import com.jalrino.talk.biometric.soter.SoterNetWrapper;
import com.jalrino.talk.cache.LocalCacheManager;
import com.jalrino.talk.config.ApiUrls;
import com.jalrino.talk.config.ConfigKeys;
import com.jalrino.talk.event.ValueTextHolder;
import com.jalrino.talk.greendao.Entity.UserItem;
import com.jalrino.talk.ui.member.contract.LoginContract;
import com.jalrino.talk.ui.member.presenter.LoginPresenterImpl;
import com.jalrino.talk.ui.api.ServerApi;
import com.jalrino.talk.ui.api.UserPrefs;
import com.jalrino.talk.ui.main.activity.MainActivity;
import com.jalrino.talk.ui.member.bean.CaptchaResponse;
import com.jalrino.talk.ui.member.model.LoginModel;
import com.jalrino.talk.ui.sharing.CaptchaViewState;
import com.jalrino.talk.ui.sharing.RequestToken;
import com.jalrino.talk.ui.user.api.AccountApi;
import com.jalrino.talk.ui.wallet.bean.WxTokenBean;
import com.jalrino.talk.ui.wechat.auth.AuthRepository;
import com.jalrino.talk.utils.ConsentHelper;
import com.jalrino.talk.utils.DeviceIdUtils;
import com.jalrino.talk.utils.PhoneRegionEditor;
import com.jalrino.talk.utils.PrefsUtils;
import com.jalrino.talk.utils.ViewHelper;
import com.netease.nim.uikit.NimUIKit;
import com.netease.nim.uikit.UserCache;
import com.netease.nim.uikit.common.ui.dialog.DialogMaker;
import com.netease.nim.uikit.common.util.sys.NetworkUtil;
import com.netease.nim.uikit.glide.ImageLoaderUtils;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.smtt.sdk.QbSdk;
import com.tencent.smtt.sdk.TbsListener;

import com.jakewharton.rxbinding.widget.RxTextView;
import com.tencent.soter.wrapper.SoterWrapperApi;
import com.tencent.soter.wrapper.wrap_callback.SoterProcessCallback;
import com.tencent.soter.wrapper.wrap_callback.SoterProcessNoExtResult;
import com.tencent.soter.wrapper.wrap_task.InitializeParam;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;

import rx.functions.Action1;
import rx.functions.Func1;

/**
 * The LoginContract.LoginView callbacks below have empty bodies; requests go directly through
 * ServerApi, AccountApi and AuthRepository.
 */
public class LoginRegisterActivity extends BaseActivity<LoginPresenterImpl, LoginModel> implements LoginContract.LoginView {
    public static final String TAG = LoginRegisterActivity.class.getSimpleName();
    /**
     * Result and request codes are offsets from one base: 36864 success, 36866 cancel and 36867
     * third-login request. REQ_READ_PHONE_STATE takes 36865, so all four stay distinct.
     */
    public static final int  RESULT_LOGIN_SUCCESS = 36864;
    public static final int RESULT_LOGIN_CANCEL  = RESULT_LOGIN_SUCCESS + 2;
    public static final int REQUEST_THIRD_LOGIN  = RESULT_LOGIN_SUCCESS + 3;
    @BindView(R.id.webView)
    WebView webView;
    private static final int REQ_READ_PHONE_STATE = 36865;
    /**
     * Slide-captcha result parsed from JSON by slideJsInterface. The unregistered-number SMS
     * request reads it once and sets it back to null on success and on failure.
     */
    private SlideBean mSlideBean;
    @BindView(R.id.et_phone)
    EditText et_phone;
    @BindView(R.id.et_verify_code)
    EditText et_verify_code;
    @BindView(R.id.bt_get_code)
    Button bt_get_code;
    @BindView(R.id.tv_error)
    TextView tv_error;
    @BindView(R.id.tv_normal)
    TextView tv_normal;
    @BindView(R.id.tv_agree)
    TextView tv_agree;
    @BindView(R.id.ll_privacy_container)
    LinearLayout ll_privacy_container;
    @BindView(R.id.checkbox)
    CheckBox checkbox;
    @BindView(R.id.tv_del_account)
    TextView tv_del_account;
    @BindView(R.id.img_captcha)
    ImageView img_captcha;

    /**
     * Intent extra keys read in initPresenter. FOR_REUSLT makes onLoginSuccess set
     * RESULT_LOGIN_SUCCESS; SKIP_MAIN (default true) makes it start MainActivity and makes
     * onKeyDown consume keys.
     */
    public static final String FOR_REUSLT = "FOR_REUSLT";
    public static final String SKIP_MAIN  = "SKIP_MAIN";
    /**
     * Holds only the consent dialog so onDestroy can dismiss it; the kick-out dialog is a local in
     * onParseIntent.
     */
    private AlertDialog        dialog;
    /**
     * Wraps et_phone: hasInput decides validity and getPhone supplies the number used by every
     * request.
     */
    private PhoneRegionEditor phoneInput;
    private static final  boolean SLIDE_CAPTCHA_ENABLED = false;

    /**
     * Set by the registration check when the server answers 9081. It chooses between sendSmsCode
     * with 10 and sendSmsCodeWithSlide with 9.
     */
    private boolean mPhoneRegistered = false;
    /**
     * True while an SMS send is in flight, which turns further get-code taps into no-ops; both
     * send callbacks clear it.
     */
    private boolean smsRequestPending;
    /**
     * Records which number the latest registration check belongs to. Late replies for an earlier
     * number are dropped, and the get-code button asks it whether the current number is confirmed.
     */
    private final RequestToken registrationCheck = new RequestToken();
    private Handler mHandler = new Handler();
    @Override
    public int getLayoutId() {
        return R.layout.activity_login_register;
    }

    /**
     * Extra keys set by the kick-out startAction and read in onParseIntent.
     */
    private static final String KICK_OUT = "KICK_OUT";
    private static final String CAUSE = "CAUSE";
    /**
     * Defaults used when the extras are absent: no result is set and MainActivity is opened after
     * login.
     */
    private boolean forResult = false;
    private boolean skipMain = true;


    @Override
    public void initPresenter() {
        mPresenter.setVM(this, mModel);
        if (getIntent() != null) {
            if (getIntent().hasExtra(FOR_REUSLT)) {
                forResult = getIntent().getBooleanExtra(FOR_REUSLT, false);
            }
            if (getIntent().hasExtra(SKIP_MAIN)) {
                skipMain = getIntent().getBooleanExtra(SKIP_MAIN, true);
            }
        }

        // The auth code is exchanged here only while this screen is resumed. Otherwise it is
        // re-posted on EventBus as a ValueTextHolder so another subscriber can handle it.
        mRxManager.on("CODE", new Action1<String>() {
            @Override
            public void call(String code) {
                if (isForeground(LoginRegisterActivity.this, "LoginRegisterActivity")) {
                    getWXAvatarAndNickName(code);
                } else {
                    ValueTextHolder holder = new ValueTextHolder();
                    holder.setContent(code);
                    org.greenrobot.eventbus.EventBus.getDefault().post(holder);
                }

            }
        });

        // A login-success event from elsewhere closes this screen.
        mRxManager.on("loginSusess", value -> {
            finish();
        });
    }

    @Override
    public void returnLoginData(UserItem itemBean) {
    }

    @Override
    public void showErrorTip(String msg) {
    }

    @Override
    public void showLoading(String title) {
    }

    @Override
    public void stopLoading() {
    }

    @Override
    public void updateCue(String cue) {
    }

    @Override
    public void updateButton(Boolean state) {
    }

    @Override
    public String setLoginRequestData() {
        return null;
    }

    /**
     * Called from both SDK setup paths. Init runs asynchronously with SoterNetWrapper and scene
     * array {1}, and mGetIsSupportCallback stores the outcome.
     */
    public void initSoterSupport() {
        InitializeParam mSoterConfig;
        mSoterConfig = new InitializeParam.InitializeParamBuilder().setGetSupportNetWrapper(new SoterNetWrapper()).setScenes(new int[]{1})
                .build();
        SoterWrapperApi.init(getApplicationContext(), mGetIsSupportCallback, mSoterConfig);
    }

    private SoterProcessCallback<SoterProcessNoExtResult> mGetIsSupportCallback = new SoterProcessCallback<SoterProcessNoExtResult>() {
        @Override
        public void onResult(@NonNull SoterProcessNoExtResult result) {
            // Stores true only when init returned errCode 0 and the device reports Soter support;
            // a null result or any other outcome stores false.
            if (result != null && result.errCode == 0 && SoterWrapperApi.isSupportSoter()) {
                UserPrefs.setSupportSoter(SoterWrapperApi.isSupportSoter());
            } else {
                UserPrefs.setSupportSoter(false);
            }
        }
    };

    /**
     * Plain launch with no extras, so forResult stays false and skipMain stays true.
     */
    public static void startAction(Activity activity) {
        activity.startActivity(new Intent(activity, LoginRegisterActivity.class));
    }

    /**
     * Forces FOR_REUSLT true. CLEAR_TOP|SINGLE_TOP clears activities above an existing instance
     * instead of stacking a second one.
     */
    public static void startForResult(Activity activity, boolean skipMain, int requestCode) {
        Intent intent = new Intent(activity, LoginRegisterActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra(SKIP_MAIN, skipMain);
        intent.putExtra(FOR_REUSLT, true);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * With KICK_OUT true, onParseIntent shows the notice with CAUSE as message, or a default
     * string when CAUSE is null or empty.
     */
    public static void startAction(Activity activity, boolean kickOut, String cause) {
        Intent intent = new Intent(activity, LoginRegisterActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra(KICK_OUT, kickOut);
        intent.putExtra(CAUSE, cause);
        activity.startActivity(intent);
    }

    @Override
    public void initView() {
        // phoneInput must exist before the text-change subscription below, whose callbacks call
        // hasInput and getPhone.
        phoneInput = PhoneRegionEditor.create(this, et_phone);
        setSwipeBackEnable(false);
        et_phone.setHint("请输入手机号");
        // The button starts with the disabled background until a number passes validation.
        ViewHelper.applyViewBackground(this, bt_get_code, false, R.drawable.bg_login_cta_disabled);

        // skip(1) drops the emission RxTextView makes on subscribe with the current text, so only
        // user edits start registration checks.
        rx.Observable<CharSequence> phoneChanges = RxTextView.textChanges(et_phone).skip(1);
        mRxManager.add(
                phoneChanges.map(new Func1<CharSequence, Boolean>() {
                    @Override
                    public Boolean call(CharSequence phone) {
                        // Side effects run in map. A non-empty invalid number shows tv_error; an
                        // empty or valid one shows tv_normal. Any invalid state also hides the web
                        // view and tv_del_account and clears the code field.
                        boolean ok = phoneInput.hasInput();
                        tv_error.setVisibility(phone.length() > 0 && !ok ? View.VISIBLE : View.GONE);
                        tv_normal.setVisibility((ok || phone.length() == 0) ? View.VISIBLE : View.GONE);
                        if (!ok) {
                            webView.setVisibility(View.GONE);
                            et_verify_code.setText("");
                            tv_del_account.setVisibility(View.GONE);
                        }
                        return ok;
                    }
                }).subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean ok) {
                        // A valid number starts a registration check. Otherwise the token is
                        // reset, so the button needs a fresh check before it can send.
                        if (ok) {
                            requestPhoneRegistration(currentPhone());
                        } else {
                            registrationCheck.reset();
                            bt_get_code.setText("");
                            ViewHelper.applyViewBackground(LoginRegisterActivity.this, bt_get_code, false, R.drawable.bg_login_cta_disabled);
                        }
                    }
                })
        );

        // The privacy text carries link spans; LinkMovementMethod is what makes them clickable.
        CharSequence text = ConsentHelper.buildPrivacyPolicyText(this);

        tv_agree.setText(text);

        tv_agree.setMovementMethod(LinkMovementMethod.getInstance());


        // The checkbox value goes into a field and into UserPrefs; the get-code branch reads only
        // the field.
        checkbox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            bAgreeServiceAgreementAndPrivacyPolicyCheckBox = isChecked;
            UserPrefs.setPrivacyPolicyCheckBoxState(bAgreeServiceAgreementAndPrivacyPolicyCheckBox);
        });
        // Consent acceptance calls initWebView again; this call covers the already-consented path.
        onParseIntent();
        initWebView();

    }

    /**
     * At most one SDK setup path runs per launch: the consent dialog when consent is not stored,
     * otherwise initSdk only when the firstTime extra is true.
     */
    private void onParseIntent() {
        if (!UserPrefs.isPrivacyPolicyState()) {
            showServiceAgreementAndPrivacyPolicyDialog();
        } else if (getIntent().getBooleanExtra("firstTime", false)) {
            initSdk();
        }
        if (getIntent().getBooleanExtra(KICK_OUT, false)) {
            String cause = getIntent().getStringExtra(CAUSE);
            String message = TextUtils.isEmpty(cause)
                    ? getResources().getString(R.string.login_im_error_tips) : cause;
            AlertDialog dialog = new AlertDialog.Builder(this)
                    .setTitle(getString(R.string.kickout_notify))
                    .setMessage(message)
                    .setPositiveButton("", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int which) {
                        }
                    })
                    .setNegativeButton("", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int which) {
                            AppManager.getInstance().exitApp(LoginRegisterActivity.this, true);
                            moveTaskToBack(false);
                            com.blankj.utilcode.util.ActivityUtils.finishAllActivities();
                        }
                    })
                    .create();
            if (dialog != null) {
                dialog.setCanceledOnTouchOutside(false);
            }
            // Local account state is wiped as soon as the notice is shown, not when a button is
            // pressed. The negative button additionally exits the app and finishes every activity.
            if (dialog != null) {
                dialog.show();
                // Clear the local state of the kicked-out account
                PrefsUtils.putInt(this, "user_post_count", 0);
                PrefsUtils.putList(this, "fen_shen_user_info", new ArrayList());
                PrefsUtils.putInt(this, "like_notify", 0);
                PrefsUtils.putInt(this, "comment_notify", 0);
                UserPrefs.setPrivacyPolicyCheckBoxState(false);
                ServerApi.clearLoginCache();
                PrefsUtils.putBoolean(this, "key_msg_preview", false);
                LocalCacheManager.getInstance().clear();
                ChatManager.Instance().disconnect();
                getSharedPreferences("config", 0).edit().clear().apply();
                UserPrefs.setLoggedIn(false);
                UserPrefs.setImLoggedIn(false);
                UserPrefs.setProfileComplete(false);
            }
            // Restyle the message text through AlertDialog's private fields
            try {
                // mAlert and mMessageView are framework-private fields; if either is missing, the
                // exception is printed and the default message style remains. This runs after
                // show() because the message view is created when the dialog is first shown.
                Field alertField = AlertDialog.class.getDeclaredField("mAlert");
                alertField.setAccessible(true);
                Object alert = alertField.get(dialog);
                Field messageField = alert.getClass().getDeclaredField("mMessageView");
                messageField.setAccessible(true);
                TextView messageView = (TextView) messageField.get(alert);
                messageView.setTextColor(getResources().getColor(R.color.im_text_secondary));
                messageView.setTextSize(14.0F);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            }
            // getButton returns views only after show(), hence the null checks and the placement
            // after it.
            if (dialog != null && dialog.getButton(DialogInterface.BUTTON_POSITIVE) != null) {
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.defualt_color));
            }
            if (dialog != null && dialog.getButton(DialogInterface.BUTTON_NEGATIVE) != null) {
                dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.im_text_secondary));
            }
        }
    }

    private boolean bAgreeServiceAgreementAndPrivacyPolicy = false;
    private boolean bAgreeServiceAgreementAndPrivacyPolicyCheckBox = false;

    /**
     * Stores the server's switch string in UserPrefs. Failures are only logged, so whatever value
     * was stored before stays.
     */
    private void getAppSwitch() {
        AccountApi.getAppSwitch(new ServerApi.ResultCallback<String>() {
            @Override
            public void onSuccess(String s) {
                UserPrefs.setAppSwitch(s);
            }

            @Override
            public void onFailed(String errCode, String errMsg) {
                Log.e("mosr", errMsg);
            }
        });
    }

    /**
     * Two steps: AuthRepository.getWxToken turns the code into openid and access_token, then
     * AccountApi.loginByWeChat runs with the openid. A null openid ends the flow without a
     * message.
     */
    private void getWXAvatarAndNickName(String code) {
        DialogMaker.showProgressDialog(this, "", false);
        AuthRepository.getWxToken(code, new ServerApi.ResultCallback<WxTokenBean>() {
            @Override
            public void onSuccess(final WxTokenBean wxTokenBean) {
                String openid = wxTokenBean.getOpenid();
                String access_token = wxTokenBean.getAccess_token();
                if (openid == null) {
                    return;
                }
                DialogMaker.showProgressDialog(LoginRegisterActivity.this, "", false);
                AccountApi.loginByWeChat(LoginRegisterActivity.this, openid, "0",  new ServerApi.ResultCallback<Void>() {

                    @Override
                    public void onFailed(String errCode, String errMsg) {
                        DialogMaker.dismissProgressDialog();
                        // 30001 reuses this activity's own Intent, retargeted to
                        // ThirdLoginBindingPhoneNewActivity. It carries the original FOR_REUSLT
                        // and SKIP_MAIN extras plus openid and access_token, and later getIntent()
                        // reads here see the changed Intent. Its RESULT_LOGIN_SUCCESS comes back
                        // through onActivityResult.
                        if (TextUtils.equals(errCode, "30001")) {
                            getIntent().setClass(LoginRegisterActivity.this, ThirdLoginBindingPhoneNewActivity.class);
                            getIntent().putExtra("openid", openid);
                            getIntent().putExtra("access_token", access_token);
                            startActivityForResult(getIntent(), REQUEST_THIRD_LOGIN);
                        } else if (TextUtils.equals(errCode, "21408")) {//账号被注销了  需要申诉
                            // The dialog's second listener starts the appeal lookup keyed by the
                            // openid, not a phone number.
                            showHintDialog("", errMsg, "", null,
                                    "", new DialogInterface.OnClickListener(){
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            queryAppealState(openid);

                                        }
                                    });
                        } else {
                            ToastUtils.showShort(errMsg);
                        }
                    }

                    @Override
                    public void onSuccess(Void data) {
                        onLoginSuccess();
                    }
                });
            }

            @Override
            public void onFailed(String errCode, String errMsg) {
                ToastUtils.showShort(errMsg);
            }
        });
    }

    /**
     * Success opens AppealActivity with the account under kAccount. Error 400 shows its message in
     * a hint dialog; other errors show a long toast.
     */
    private void queryAppealState(String mAccount) {
        DialogMaker.showProgressDialog(this, "", false);
        ServerApi.queryAppealState(mAccount, new ServerApi.ResultCallback<Void>() {
            @Override
            public void onSuccess(Void data) {
                DialogMaker.dismissProgressDialog();
                Bundle bundle = new Bundle();
                bundle.putString("kAccount", mAccount);
                startActivity(AppealActivity.class, bundle);
            }

            @Override
            public void onFailed(String errCode, String errMsg) {
                DialogMaker.dismissProgressDialog();
                if (TextUtils.equals("400", errCode)) {
                    showHintDialog("", errMsg, "", null, "", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dismiss();
                        }
                    });
                    return;
                }
                ToastUtils.showLong(errMsg);
            }
        });
    }

    /**
     * The dialog cannot be cancelled, so the user must pick a button. The negative one exits the
     * app; the positive one stores consent, runs the same SDK setup as initSdk and then
     * initWebView.
     */
    private void showServiceAgreementAndPrivacyPolicyDialog() {
        dialog = new AlertDialog.Builder(this)
                .setView(ConsentHelper.createConsentView(LoginRegisterActivity.this))
                .setNegativeButton("", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AppManager.getInstance().exitApp(LoginRegisterActivity.this, true);
                        moveTaskToBack(false);
                    }
                })
                .setPositiveButton("", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The device id is saved before the consent flag is stored.
                        String devInfo = DeviceIdUtils.getDeviceId(LoginRegisterActivity.this);
                        PrefsUtils.putString(LoginRegisterActivity.this, "android_imei_oaid", devInfo);
                        bAgreeServiceAgreementAndPrivacyPolicy = true;
                        UserPrefs.setPrivacyPolicyState(bAgreeServiceAgreementAndPrivacyPolicy);
                        final String account = UserPrefs.getAccount();
                        final String token = UserPrefs.getToken();
                        // UserCache gets the saved account only when both account and token are
                        // non-empty.
                        if (!TextUtils.isEmpty(account) && !TextUtils.isEmpty(token)) {
                            UserCache.setAccount(account);
                        }

                        // Push and NimUIKit init run only in the main process. The later QbSdk,
                        // ChatManager, app-switch, Soter and registerApp steps run in any process.
                        if (inMainProcess()) {
                            PushConfig config = new PushConfig();
                            config.setHmsAppId("");
                            config.setXiaomiAppId("");
                            config.setXiaomiAppKey("");
                            config.setOppoAppKey("");
                            config.setOppoAppSecret("");

                            PushInitializer pushInitializer = new PushInitializer();
                            pushInitializer.init(getApplication(), config);

                            NimUIKit.init(LoginRegisterActivity.this);

                            HeytapPushManager.init(LoginRegisterActivity.this, true);
                            ActivityMgr.INST.init(AppApplication.getInstance());
                        }

                        QbSdk.PreInitCallback cb =
                                new QbSdk.PreInitCallback() {
                                    @Override
                                    public void onViewInitFinished(boolean flag) {
                                    }

                                    @Override
                                    public void onCoreInitFinished() {
                                    }
                                };

                        QbSdk.setTbsListener(new TbsListener() {
                            @Override
                            public void onDownloadFinish(int i) {

                            }

                            @Override
                            public void onInstallFinish(int i) {

                            }

                            @Override
                            public void onDownloadProgress(int i) {

                            }
                        });

                        QbSdk.initX5Environment(LoginRegisterActivity.this, cb);

                        ChatManager.init(getApplication(), ConfigKeys.MQTT_ADDRESS_RESOLVED, ConfigKeys.SOCKET_ADDRESS_RESOLVED, "https://oss-cn-hongkong.aliyuncs.com", ConfigKeys.OSS_BUCKET_RESOLVED, "lingxiim", ConfigKeys.APP_KEY_RESOLVED);
                        if (getProcessName(LoginRegisterActivity.this).startsWith(getPackageName())) {
                            // Creates objects that are never used
                            new HashMap<>().put("hieib", false);
                            new Handler(Looper.getMainLooper());
                            new Runnable() {
                                @Override
                                public void run() {
                                }
                            };
                        }
                        getAppSwitch();
                        initSoterSupport();
                        WXAPIFactory.createWXAPI(LoginRegisterActivity.this, null).registerApp(ApiUrls.wxAppId);
                        initWebView();
                    }
                })
                .create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();
        // Called after show(), when the AlertDialog's button views exist.
        ConsentHelper.styleConsentDialog(dialog);
    }

    /**
     * Used when consent is already stored. It repeats the consent button's setup without saving
     * the device id or consent flag and without calling initWebView.
     */
    private void initSdk() {
        final String account = UserPrefs.getAccount();
        final String token = UserPrefs.getToken();
        if (!TextUtils.isEmpty(account) && !TextUtils.isEmpty(token)) {
            UserCache.setAccount(account);
        }

        if (inMainProcess()) {
            PushConfig config = new PushConfig();
            config.setHmsAppId("");
            config.setXiaomiAppId("");
            config.setXiaomiAppKey("");
            config.setOppoAppKey("");
            config.setOppoAppSecret("");

            PushInitializer pushInitializer = new PushInitializer();
            pushInitializer.init(getApplication(), config);

            NimUIKit.init(this);

            HeytapPushManager.init(this, true);
            ActivityMgr.INST.init(AppApplication.getInstance());
        }

        QbSdk.PreInitCallback cb =
                new QbSdk.PreInitCallback() {
                    @Override
                    public void onViewInitFinished(boolean flag) {
                    }

                    @Override
                    public void onCoreInitFinished() {
                    }
                };

        QbSdk.setTbsListener(new TbsListener() {
            @Override
            public void onDownloadFinish(int i) {

            }

            @Override
            public void onInstallFinish(int i) {

            }

            @Override
            public void onDownloadProgress(int i) {

            }
        });


        QbSdk.initX5Environment(this, cb);

        ChatManager.init(getApplication(), ConfigKeys.MQTT_ADDRESS_RESOLVED, ConfigKeys.SOCKET_ADDRESS_RESOLVED, "https://oss-cn-hongkong.aliyuncs.com", ConfigKeys.OSS_BUCKET_RESOLVED,  "lingxiim", ConfigKeys.APP_KEY_RESOLVED);
        getAppSwitch();
        initSoterSupport();
        // This local api shadows the field, so the field stays null until getApi creates its own
        // instance.
        IWXAPI api;
        api = WXAPIFactory.createWXAPI(this, null);
        api.registerApp(ApiUrls.wxAppId);
    }

    private IWXAPI api;

    /**
     * Lazily creates the field instance with the app id and signature checking off (false). This
     * is separate from the instance created with a null id during SDK setup.
     */
    public IWXAPI getApi() {
        if (null == api) {
            api = WXAPIFactory.createWXAPI(this, ApiUrls.wxAppId, false);
        }
        return api;
    }

    /**
     * Main process means the resolved process name equals the package name; any process with a
     * ':'-suffixed name fails the check.
     */
    public boolean inMainProcess() {
        String packageName = getPackageName();
        String processName = getProcessName(this);
        return TextUtils.equals(packageName, processName);
    }

    public String getProcessName(Context context) {
        return AppApplication.resolveProcessName(context);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the phone-binding screen's success completes login here; other requests and results
        // are ignored.
        if (requestCode == REQUEST_THIRD_LOGIN && resultCode == RESULT_LOGIN_SUCCESS) {
            onLoginSuccess();
        }
    }

    /**
     * Example: startAction leaves forResult false and skipMain true, so MainActivity opens and no
     * result is set. startForResult(activity, false, code) sets RESULT_LOGIN_SUCCESS and only
     * finishes.
     */
    private void onLoginSuccess() {
        if (forResult) {
            setResult(RESULT_LOGIN_SUCCESS);
        }
        if (skipMain) {
            MainActivity.startAction(this);
        }
        finish();
    }

    @OnClick({R.id.bt_get_code, R.id.img_captcha, R.id.tv_account_login})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_account_login:
                // Switching to account login clears the code field and the stored checkbox state.
                et_verify_code.setText("");
                UserPrefs.setPrivacyPolicyCheckBoxState(false);
                LoginActivity.startAction(this);
                break;
            case R.id.img_captcha:
                // A captcha is requested only for a non-empty number that phoneInput accepts.
                if (TextUtils.isEmpty(et_phone.getText().toString())){
                    ToastUtils.showShort("输入手机号不能为空");
                    return;
                }
                if (!phoneInput.hasInput()) {
                    ToastUtils.showShort("请输入正确的手机号");
                    return;
                }
                getCaptcha(currentPhone());
                break;

            case R.id.bt_get_code:
                // Guards run in order: an in-flight send, no network, an unconfirmed check for the
                // current number (which starts one instead), then unticked consent.
                if (smsRequestPending) {
                    break;
                }
                if (!NetworkUtil.isNetAvailable(this)) {
                    ToastUtils.showShort("网络连接失败，请检查你的网络");
                    break;
                }

                if (!registrationCheck.isConfirmed(currentPhone())) {
                    requestPhoneRegistration(currentPhone());
                    break;
                }

                if (!bAgreeServiceAgreementAndPrivacyPolicyCheckBox) {
                    // Unticked consent sends nothing. It shows a custom toast 160dp above the
                    // bottom, shakes the consent row three times (repeat count 2 after the first
                    // run) and vibrates for 500 ms.
                    Toast t = new Toast(this);
                    View v1 = View.inflate(this, R.layout.toast_privacy, null);
                    t.setView(v1);
                    t.setDuration(Toast.LENGTH_SHORT);
                    int offset = ScreenUtils.dip2px(this, 160);
                    t.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, offset);
                    t.show();
                    Animation shake = AnimationUtils.loadAnimation(this, R.anim.translate_privacy_shake);
                    shake.setRepeatCount(2);
                    ll_privacy_container.startAnimation(shake);
                    Vibrator vibrator = (Vibrator) this.getSystemService(VIBRATOR_SERVICE);
                    vibrator.vibrate(500);
                } else {
                    // The pending flag and disabled button are set before the async call; only the
                    // failure callbacks restore them.
                    smsRequestPending = true;
                    final String phone = currentPhone();
                    bt_get_code.setEnabled(false);
                    // Registered numbers use sendSmsCode with 10; others use sendSmsCodeWithSlide
                    // with 9 and the slide fields, which stay null when no slide result arrived.
                    // GetVerifyPhoneActivity receives the same number.
                    if (mPhoneRegistered) {
                        ServerApi.sendSmsCode(phone, 10, "", new ServerApi.ResultCallback<Void>() {
                            @Override
                            public void onSuccess(Void data) {
                                smsRequestPending = false;
                                GetVerifyPhoneActivity.startAction(LoginRegisterActivity.this, phone, 10, "");
                            }

                            @Override
                            public void onFailed(String errCode, String errMsg) {
                                smsRequestPending = false;
                                bt_get_code.setEnabled(true);
                                ToastUtils.showShort(errMsg);
                            }
                        });
                    } else {
                        String scene = null, session = null, sig = null, token = null;
                        if (mSlideBean != null) {
                            scene = mSlideBean.getScene();
                            session = mSlideBean.getSessionId();
                            sig = mSlideBean.getSig();
                            token = mSlideBean.getToken();
                        }
                        ServerApi.sendSmsCodeWithSlide(phone, 9, session, sig, token, scene, new ServerApi.ResultCallback<Void>() {
                            @Override
                            public void onSuccess(Void data) {
                                smsRequestPending = false;
                                GetVerifyPhoneActivity.startAction(LoginRegisterActivity.this, phone, 9, "");
                                if (et_verify_code.getVisibility() == View.VISIBLE) {
                                    et_verify_code.setText("");
                                }
                                // The slide result is single-use and is cleared here and in
                                // onFailed.
                                mSlideBean = null;
                                ViewHelper.applyViewBackground(LoginRegisterActivity.this, bt_get_code, false, R.drawable.bg_login_cta_disabled);
                            }

                            @Override
                            public void onFailed(String errCode, String errMsg) {
                                smsRequestPending = false;
                                bt_get_code.setEnabled(true);
                                ToastUtils.showShort(errMsg);
                                mSlideBean = null;
                            }
                        });
                    }
                }
                break;
            default:
                break;

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissing the consent dialog here keeps it from outliving the activity window.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
        }
    }

    @Override
    public boolean isOverridePendingTransition() {
        return false;
    }

    private String currentPhone() {
        // Read at call time, so callbacks compare against whatever number is typed when they run.
        return phoneInput.getPhone();
    }

    private void requestPhoneRegistration(String phone) {
        final long requestToken = registrationCheck.begin(phone);
        // A negative token from begin means no request is made and the button keeps its current
        // state.
        if (requestToken < 0) {
            return;
        }

        bt_get_code.setText("验证手机号…");
        ViewHelper.applyViewBackground(LoginRegisterActivity.this, bt_get_code, false, R.drawable.bg_login_cta_disabled);

        ServerApi.checkPhoneRegistered(phone, new ServerApi.ResultCallback<String>() {
            @Override
            public void onFailed(String errCode, String errMsg) {
                // A stale failure (superseded token or changed number) is dropped. Otherwise the
                // button offers a retry, and error 21413 reveals tv_del_account.
                if (!registrationCheck.acknowledge(requestToken, currentPhone())) {
                    return;
                }
                bt_get_code.setText("重试手机号验证");
                ViewHelper.applyViewBackground(LoginRegisterActivity.this, bt_get_code, true, R.drawable.bg_login_cta);
                ToastUtils.showShort(errMsg);
                if ("21413".equals(errCode)) {
                    tv_del_account.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onSuccess(String errCode) {
                // confirm accepts only a still-current reply. After that, mPhoneRegistered follows
                // code 9081, and both branches hide the web view and apply the active background.
                if (!registrationCheck.confirm(requestToken, currentPhone())) {
                    return;
                }
                bt_get_code.setText("");
                mPhoneRegistered = "9081".equals(errCode);
                if ("9081".equals(errCode)) {
                    if (webView.getVisibility() == View.VISIBLE) {
                        webView.setVisibility(View.GONE);
                    }
                    ViewHelper.applyViewBackground(LoginRegisterActivity.this, bt_get_code, true, R.drawable.bg_login_cta);
                } else {
                    webView.setVisibility(View.GONE);
                    ViewHelper.applyViewBackground(LoginRegisterActivity.this, bt_get_code, true, R.drawable.bg_login_cta);
                }
            }
        });

    }

    private void getCaptcha(String phone) {
        // LOADING is applied before the request so the image and code field reflect the pending
        // state.
        CaptchaViewState.applyState(CaptchaViewState.State.LOADING, img_captcha, et_verify_code);
        ServerApi.getCaptcha(this, phone, new ServerApi.ResultCallback<CaptchaResponse>() {
            @Override
            public void onSuccess(CaptchaResponse data) {
                // Replies are ignored when ImageLoaderUtils.assertValidRequest rejects this
                // activity, so no views are touched.
                if (!ImageLoaderUtils.assertValidRequest(LoginRegisterActivity.this)) {
                    return;
                }
                if (data == null) {
                    CaptchaViewState.applyState(CaptchaViewState.State.ERROR, img_captcha, et_verify_code);
                } else {
                    CaptchaViewState.applyState(CaptchaViewState.State.READY, img_captcha, et_verify_code);
                    // READY is applied before Glide starts loading getResultData into img_captcha.
                    com.bumptech.glide.Glide.with(LoginRegisterActivity.this).load(data.getResultData()).into(img_captcha);
                }
            }

            @Override
            public void onFailed(String errCode, String errMsg) {
                if (!ImageLoaderUtils.assertValidRequest(LoginRegisterActivity.this)) {
                    return;
                }
                CaptchaViewState.applyState(CaptchaViewState.State.ERROR, img_captcha, et_verify_code);
                ToastUtils.showShort(errMsg);
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        sInForeground = false;
    }

    /**
     * Static and volatile: written in onResume and onPause, read by the CODE subscriber.
     */
    private static volatile boolean sInForeground = false;

    /**
     * Answers from sInForeground alone; neither argument is consulted.
     */
    public static boolean isForeground(Context context, String activityName) {
        return sInForeground;
    }

    // The slide captcha is not used, so its web view stays hidden
    private void initWebView() {
        // Called from initView and again after consent acceptance.
        webView.setVisibility(View.GONE);
    }

    /**
     * Parses the page's slide result with Gson. A non-null result restyles the button through
     * runOnUiThread, because JavascriptInterface methods run on a WebView background thread.
     */
    public class slideJsInterface {
        @JavascriptInterface
        public void getSlideData(final String slideData) {
            mSlideBean = new Gson().fromJson(slideData, SlideBean.class);
            if (mSlideBean != null) {
                runOnUiThread(() -> ViewHelper.applyViewBackground(LoginRegisterActivity.this, bt_get_code, true, R.drawable.bg_login_cta));
            }
        }

    }

    @Override
    protected void onResume() {
        // Every resume unticks consent in the field, UserPrefs and the checkbox, so it must be
        // re-ticked after leaving the screen. The button background then reflects a valid number
        // with no send in flight.
        sInForeground = true;
        bAgreeServiceAgreementAndPrivacyPolicyCheckBox = false;
        UserPrefs.setPrivacyPolicyCheckBoxState(bAgreeServiceAgreementAndPrivacyPolicyCheckBox);
        checkbox.setChecked(bAgreeServiceAgreementAndPrivacyPolicyCheckBox);
        boolean phoneOK = this.et_phone != null && this.et_phone.getText() != null && phoneInput.hasInput();
        ViewHelper.applyViewBackground(this, bt_get_code, phoneOK && !smsRequestPending, phoneOK && !smsRequestPending ? R.drawable.bg_login_cta : R.drawable.bg_login_cta_disabled);
        super.onResume();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // With skipMain true every key is consumed, so back cannot leave the screen. Otherwise any
        // key first sets RESULT_LOGIN_CANCEL and then default handling runs.
        if (!skipMain) {
            setResult(RESULT_LOGIN_CANCEL);
            return super.onKeyDown(keyCode, event);
        } else {
            return true;
        }
    }
}
