/*
 * Collects an SMS verification code for a phone number and, depending on the business type passed
 * at launch, uses it to create an account, bind the phone, or log in. initPresenter reads the
 * launch extras that pick the branch, and initView mirrors the text of the EditText into the
 * PasswordView, whose completion callback starts the matching chain of ServerApi or AccountApi
 * calls. A 60-second CountDownTimer locks the resend button and restarts after each accepted
 * resend request. Every successful chain ends in onLoginSuccess, which posts an event, sets a
 * result if asked, may open the main screen and closes this activity.
 */
package com.jalrino.talk.ui.member.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.jalrino.common.util.DensityUtils;
import com.jalrino.common.util.ToastUtils;
import com.jalrino.common.baseapp.AppManager;
import com.jalrino.talk.R;
import com.jalrino.talk.base.BaseActivity;
import com.jalrino.talk.bean.SlideBean;
import com.jalrino.talk.ui.api.ServerApi;
import com.jalrino.talk.ui.api.UserInfoUpdater;
import com.jalrino.talk.ui.account.api.AccountApi;
import com.jalrino.talk.ui.wechat.auth.AuthRepository;
import com.jalrino.talk.ui.main.activity.MainActivity;
import com.jalrino.talk.ui.personal.constant.enums.UserInfoEnum;
import com.jalrino.talk.ui.sharing.RunOnceGate;
import com.jalrino.talk.ui.wallet.bean.WxUserMsgBean;
import com.jalrino.talk.utils.PhoneNumberUtils;
import com.jalrino.talk.widget.MyToolbar;
import com.jalrino.talk.widget.PasswordView;
import com.netease.nim.uikit.common.ui.dialog.DialogMaker;
import com.netease.nim.uikit.model.ToolBarOptions;

import java.util.HashMap;
import java.util.Map;

/**
 * 验证短信验证码
 */
public class GetVerifyPhoneActivity extends BaseActivity {
    /**
     * Log tag derived from the simple class name, so it reads "GetVerifyPhoneActivity".
     */
    public static final String TAG = GetVerifyPhoneActivity.class.getSimpleName();
    @BindView(im.mina.chat.R.id.mToolbar)
    MyToolbar mToolbar;
    @BindView(R.id.et_verify_code_input)
    EditText etVerifyCodeInput;
    @BindView(R.id.tv_get_code_time)
    TextView tv_get_code_time;
    @BindView(R.id.tv_code_error)
    TextView tv_code_error;
    @BindView(R.id.tv_phone_num)
    TextView tv_phone_num;
    @BindView(R.id.passwordView)
    PasswordView passwordView;
    @BindView(R.id.tv_clear_code)
    TextView tv_clear_code;
    /**
     * Phone number the code is sent to; it is shown masked and passed to every server call.
     */
    private String mPhoneNum;
    /**
     * Business type from the "busitype" extra; only 7, 9 and 10 lead to a server call in
     * passwordComplete. If the extra is absent it stays 0.
     */
    private int mBusiType;
    private String mCaptcha;
    /**
     * Raw enroll state from the extras; passwordComplete checks whether it is empty as well as
     * whether it matches, so the empty case and the non-matching case take different branches.
     */
    private String mEnrollState;
    /**
     * True only when mEnrollState equals the literal compared in initPresenter. It is false when
     * the extra is missing.
     */
    private boolean enrolled;
    private String mOpenid;
    private String access_token;
    /**
     * When true, onLoginSuccess sets a result for the caller and leaves LoginActivity open.
     */
    private boolean forResult = false;
    /**
     * Defaults to true, so onLoginSuccess opens MainActivity unless the launcher passes SKIP_MAIN
     * as false.
     */
    private boolean skipMain = true;
    private Dialog dialog;
    private WebView webView;
    /**
     * Set only while super.onRestoreInstanceState runs, so passwordComplete ignores code text that
     * was restored rather than typed.
     */
    private boolean restoringCodeInput;
    /**
     * Set while a resend request is in flight, so repeated taps on the resend button don't send
     * overlapping requests. It is cleared in both callbacks.
     */
    private boolean smsResendPending;
    /**
     * Gate for submitting the code. tryBegin is checked before any request, release is called on
     * failure paths, and finish is called in onLoginSuccess.
     */
    private final RunOnceGate otpSubmission = new RunOnceGate();
    /**
     * 60-second countdown with one-second ticks that locks the resend button. Calling start()
     * again restarts it from the full 60 seconds.
     */
    private CountDownTimer timer = new CountDownTimer(60 * 1000, 1 * 1000) {

        @Override
        public void onTick(long millisUntilFinished) {
            // The null check skips the update if the bound view is not available when a tick
            // arrives.
            if (tv_get_code_time != null) {
                tv_get_code_time.setEnabled(false);
                // Integer division drops the milliseconds, so for example 42 750 ms left is shown
                // as 42.
                String content = millisUntilFinished / 1000 + "s后可重新获取";
                tv_get_code_time.setText(content);
            }
        }

        @Override
        public void onFinish() {
            // When the countdown ends, the button is enabled again and its countdown text is
            // removed.
            if (tv_get_code_time != null) {
                tv_get_code_time.setEnabled(true);
                tv_get_code_time.setText("");
            }
        }
    };

    /**
     * Puts in only the phone number, business type and captcha. Launchers that need the enroll
     * state, openid, access_token or the result and skip-main flags must build their own Intent
     * with the same extra keys.
     */
    public static void startAction(Activity activity, String phoneNum, int busiType,
                                   String captcha) {
        Intent intent = new Intent(activity, GetVerifyPhoneActivity.class);
        intent.putExtra("phoneNum", phoneNum);
        intent.putExtra("busitype", busiType);
        intent.putExtra("captcha", captcha);

        activity.startActivity(intent);
        // The fade animations are applied right after startActivity, so they take effect for this
        // transition.
        activity.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    /**
     * Returns the first run of digits whose length is exactly preferredLength; otherwise it
     * returns the longest run cut to preferredLength. For example, "ref 12, code 654321" gives
     * "654321", while "12345678 or 9876" with 6 gives "123456". Text with no digits gives an empty
     * string.
     */
    private static String extractLongestDigitRun(String source, int preferredLength) {
        StringBuilder current = new StringBuilder();
        String longest = "";
        String preferred = "";
        // The loop runs one step past the end and reads a space there, so a digit run at the very
        // end of the text is still counted.
        for (int index = 0; index <= source.length(); index++) {
            char ch = index < source.length() ? source.charAt(index) : ' ';
            if (Character.isDigit(ch)) {
                current.append(ch);
                continue;
            }
            // The comparison is strictly greater, so if two runs are equally long the first one is
            // kept.
            if (current.length() > longest.length()) {
                longest = current.toString();
            }
            if (current.length() == preferredLength && preferred.isEmpty()) {
                preferred = current.toString();
            }
            current.setLength(0);
        }
        if (!preferred.isEmpty()) {
            return preferred;
        }
        return longest.length() > preferredLength ? longest.substring(0, preferredLength) : longest;
    }

    /**
     * Moves focus to the code field and forces the soft keyboard up. This is used after a resend,
     * after clearing the field, and after the slider check succeeds.
     */
    private void focusVerifyCodeInput() {
        etVerifyCodeInput.requestFocus();
        InputMethodManager inputManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (inputManager != null) {
            inputManager.showSoftInput(etVerifyCodeInput, InputMethodManager.SHOW_FORCED);
        }
    }

    /**
     * Shared exit for every successful branch, and also for the steps after login that fail. Pay
     * attention to the order of the calls here.
     */
    private void onLoginSuccess() {
        otpSubmission.finish();
        mRxManager.post("loginSusess", "sucess");
        DialogMaker.dismissProgressDialog();
        // setResult must run before finish() so the calling screen receives RESULT_LOGIN_SUCCESS.
        if (forResult) {
            setResult(LoginRegisterActivity.RESULT_LOGIN_SUCCESS);
        }
        if (skipMain) {
            MainActivity.startAction(GetVerifyPhoneActivity.this);
        }
        // Cancelling the timer stops its ticks from reaching views after the activity has
        // finished.
        if (timer != null) {
            timer.cancel();
        }
        // When the screen was opened for a result, LoginActivity stays open so it can receive the
        // result. Otherwise it is closed together with this screen.
        if (!forResult) {
            AppManager.getInstance().finishActivity(LoginActivity.class);
        }
        finish();
    }

    /**
     * Each check returns early and does nothing if there is no clipboard service, no primary clip,
     * or the clip has no items. coerceToText turns non-text clips into text where possible.
     */
    private void pasteVerifyCodeFromClipboard() {
        ClipboardManager clipboardManager = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        if (clipboardManager == null || !clipboardManager.hasPrimaryClip() || clipboardManager.getPrimaryClip() == null
                || clipboardManager.getPrimaryClip().getItemCount() == 0) {
            return;
        }
        CharSequence clipText = clipboardManager.getPrimaryClip().getItemAt(0).coerceToText(this);
        if (TextUtils.isEmpty(clipText)) {
            return;
        }
        // Takes up to 6 digits from the clipboard text, as worked out by extractLongestDigitRun.
        String code = extractLongestDigitRun(clipText.toString(), 6);
        if (TextUtils.isEmpty(code)) {
            ToastUtils.showShort("");
            return;
        }
        // setText fires the TextWatcher set up in initView, which copies the pasted code into
        // passwordView. The cursor is then moved to the end.
        etVerifyCodeInput.setText(code);
        etVerifyCodeInput.setSelection(etVerifyCodeInput.getText().length());
    }

    /**
     * Shows a blocking progress dialog and calls requestLoginCode for the account. On success it
     * opens AppealActivity with the account under "kAccount". An error id of "400" shows a hint
     * dialog; any other failure shows the message in a toast.
     */
    private void queryAppealState(String account) {
        DialogMaker.showProgressDialog(GetVerifyPhoneActivity.this, "", false);
        ServerApi.requestLoginCode(account,
                new ServerApi.ResultCallback<Void>() {
                    @Override
                    public void onFailed(String errorId, String responseMsg) {
                        DialogMaker.dismissProgressDialog();
                        if (TextUtils.equals("400", errorId)) {
                            showHintDialog("", responseMsg, "", null, "",
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dismiss();
                                        }
                                    });
                        } else {
                            ToastUtils.showLong(responseMsg);
                        }
                    }

                    @Override
                    public void onSuccess(Void code) {
                        DialogMaker.dismissProgressDialog();
                        Bundle bundle = new Bundle();
                        bundle.putString("kAccount", account);
                        startActivity(AppealActivity.class, bundle);
                    }
                });
    }

    /**
     * Runs when the resend button is tapped. It calls verifySession with null values for all four
     * session and slider fields. On success it restarts the countdown, focuses the input and hides
     * any earlier error.
     */
    private void showCaptchaDialog() {
        if (smsResendPending) {
            return;
        }
        smsResendPending = true;
        ServerApi.verifySession(mPhoneNum, mBusiType,
                null, null, null, null,
                new ServerApi.ResultCallback<Void>() {
                    @Override
                    public void onFailed(String errorId, String responseMsg) {
                        smsResendPending = false;
                        if (!TextUtils.isEmpty(responseMsg)) {
                            ToastUtils.showShort(responseMsg);
                        }
                        // A failed request stops the countdown. Because cancel() does not call
                        // onFinish, the button keeps the state it had at the last tick.
                        if (timer != null) {
                            timer.cancel();
                        }
                    }

                    @Override
                    public void onSuccess(Void code) {
                        smsResendPending = false;
                        if (timer != null) {
                            timer.start();
                        }

                        focusVerifyCodeInput();
                        if (tv_code_error.getVisibility() == View.VISIBLE) {
                            tv_code_error.setVisibility(View.GONE);
                        }
                    }
                });
    }

    private void showCaptchaDialogLegacy() {
        dialog = new Dialog(GetVerifyPhoneActivity.this, R.style.CommonDialog);
        View view = LayoutInflater.from(GetVerifyPhoneActivity.this).inflate(R.layout.dialog_captcha, null);
        dialog.setContentView(view);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);

        webView = (WebView) view.findViewById(R.id.webView);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
        webView.getSettings().setJavaScriptEnabled(true);
        webView.addJavascriptInterface(new slideJsInterface(), "slideInterface");
        webView.loadUrl("http://captcha.example/verification/index.html");
        dialog.show();
        Window window = dialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = (int) getResources().getDimension(R.dimen.x856);
        params.height = (int) getResources().getDimension(R.dimen.y347);
        window.setAttributes(params);
        window.setGravity(Gravity.CENTER);
    }

    /**
     * Shows a small tappable popup just above the anchor; tapping it pastes the code from the
     * clipboard and closes the popup. The popup is focusable, touches outside it count, and its
     * background is transparent, so a touch outside dismisses it.
     */
    private void showPasteBubble(View anchor) {
        TextView bubble = new TextView(this);
        bubble.setText("");
        bubble.setTextColor(ContextCompat.getColor(this, R.color.im_text_primary));
        bubble.setTextSize(14f);
        int horizontalPadding = DensityUtils.dp2px(16f);
        int verticalPadding = DensityUtils.dp2px(8f);
        bubble.setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);
        bubble.setBackgroundResource(R.drawable.bg_paste_bubble);
        bubble.setElevation(DensityUtils.dp2px(4f));

        PopupWindow popupWindow = new PopupWindow(bubble, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        bubble.setOnClickListener(v -> {
            pasteVerifyCodeFromClipboard();
            popupWindow.dismiss();
        });

        // The bubble is measured before it is shown so its height is known. For example, with the
        // anchor top at y 800 px, a bubble height of 90 px and 8 dp equal to 24 px, the popup is
        // drawn at y 686.
        bubble.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int bubbleHeight = bubble.getMeasuredHeight();
        int[] location = new int[2];
        anchor.getLocationOnScreen(location);
        int x = location[0];
        int y = location[1] - bubbleHeight - DensityUtils.dp2px(8f);
        popupWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, x, y);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_get_verify_phone;
    }

    /**
     * Reads each optional extra only if it is present, so fields keep their defaults when a
     * launcher leaves an extra out. enrolled is worked out last, after mEnrollState is known.
     */
    @Override
    public void initPresenter() {
        if (getIntent() != null) {
            if (getIntent().hasExtra("phoneNum")) {
                mPhoneNum = getIntent().getStringExtra("phoneNum");
            }
            if (getIntent().hasExtra("busitype")) {
                mBusiType = getIntent().getIntExtra("busitype", -1);
            }
            if (getIntent().hasExtra("captcha")) {
                mCaptcha = getIntent().getStringExtra("captcha");
            }
            if (getIntent().hasExtra("enrollState")) {
                mEnrollState = getIntent().getStringExtra("enrollState");
            }
            if (getIntent().hasExtra("openid")) {
                mOpenid = getIntent().getStringExtra("openid");
            }
            if (getIntent().hasExtra("access_token")) {
                access_token = getIntent().getStringExtra("access_token");
            }
            if (getIntent().hasExtra("FOR_REUSLT")) {
                forResult = getIntent().getBooleanExtra("FOR_REUSLT", false);
            }
            if (getIntent().hasExtra("SKIP_MAIN")) {
                skipMain = getIntent().getBooleanExtra("SKIP_MAIN", true);
            }
            enrolled = TextUtils.equals(mEnrollState, "21409");
        }
    }

    /**
     * Sets the toolbar and masked number, starts the countdown at once, and wires the input field
     * to the PasswordView display.
     */
    @Override
    public void initView() {
        ToolBarOptions options = new ToolBarOptions();
        setToolBar(mToolbar, options);
        ((TextView) findViewById(R.id.title)).setText("");

        // The countdown starts as soon as the screen opens, so the resend button stays locked for
        // the first 60 seconds.
        if (timer != null) {
            timer.start();
        }
        tv_phone_num.setText("" + PhoneNumberUtils.maskPhone(mPhoneNum));
        // passwordView cannot take focus, so keyboard input always goes to etVerifyCodeInput and
        // reaches the display through the watcher.
        passwordView.setFocusable(false);
        passwordView.setFocusableInTouchMode(false);
        etVerifyCodeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit, including paste and clear, is copied into passwordView; this is how
                // passwordComplete and passwordChange get called.
                passwordView.setPasswordText(s.toString());
            }
        });
        // Copies the field's focus state into the display.
        etVerifyCodeInput.setOnFocusChangeListener((v, hasFocus) -> passwordView.setFocusOverride(hasFocus));
        // A tap only moves the cursor to the end, so new digits are always added at the end of the
        // code.
        etVerifyCodeInput.setOnClickListener(v -> etVerifyCodeInput.setSelection(etVerifyCodeInput.getText().length()));
        // Returning true uses up the long press, so the paste bubble is shown instead of the
        // system text-selection menu.
        etVerifyCodeInput.setOnLongClickListener(v -> {
            showPasteBubble(etVerifyCodeInput);
            return true;
        });
        // Clearing the text goes through the watcher as well, and focusing the field brings the
        // keyboard back for a new entry.
        tv_clear_code.setOnClickListener(v -> {
            etVerifyCodeInput.setText("");
            focusVerifyCodeInput();
        });

        passwordView.setPasswordListener(new PasswordView.PasswordListener() {

            @Override
            public void passwordComplete(String password) {
                // Returns early if the text comes from state restore or if the gate refuses to
                // start a new submission.
                if (restoringCodeInput || !otpSubmission.tryBegin()) {
                    return;
                }
                DialogMaker.showProgressDialog(GetVerifyPhoneActivity.this, "", true);
                // Rules out in advance the combinations the switch below would do nothing for:
                // type 7 without enrolled, type 9 with a non-empty state and enrolled, and any
                // type other than 7, 9 or 10. In those cases the progress dialog and the gate are
                // undone.
                if ((mBusiType == 7 && !enrolled) || (mBusiType == 9 && !TextUtils.isEmpty(mEnrollState) && enrolled) || (mBusiType != 7 && mBusiType != 9 && mBusiType != 10)) {
                    otpSubmission.release();
                    DialogMaker.dismissProgressDialog();
                    return;
                }

                switch (mBusiType) {
                    case 9: {
                        // Type 9 with an enroll state that does not match: it creates the account
                        // with mOpenid, then logs in with the returned id. After that it may copy
                        // the profile picture and nickname into the user info.
                        if (!TextUtils.isEmpty(mEnrollState)) {
                            if (!enrolled) {
                                ServerApi.createAccount(GetVerifyPhoneActivity.this, mPhoneNum, password,
                                        mOpenid, new ServerApi.ResultCallback<String>() {
                                            @Override
                                            public void onFailed(String errorId, String responseMsg) {
                                                otpSubmission.release();
                                                DialogMaker.dismissProgressDialog();
                                            }

                                            @Override
                                            public void onSuccess(String code) {
                                                // The string returned by createAccount is passed to
                                                // loginWithMsgId as its id.
                                                ServerApi.loginWithMsgId(GetVerifyPhoneActivity.this, mPhoneNum,
                                                        code, 1, "", new ServerApi.ResultCallback<Void>() {
                                                            @Override
                                                            public void onFailed(String errorId,
                                                                                 String responseMsg) {
                                                                otpSubmission.release();
                                                                DialogMaker.dismissProgressDialog();
                                                                // The account exists but automatic login failed, so
                                                                // the user is told to log in by hand and the screen
                                                                // closes.
                                                                ToastUtils.showShort("注册成功，自动登录失败，请手动登录！");
                                                                finish();

                                                            }

                                                            @Override
                                                            public void onSuccess(Void code) {
                                                                // Without both mOpenid and access_token no profile
                                                                // can be fetched, so it goes straight to
                                                                // onLoginSuccess.
                                                                if (TextUtils.isEmpty(mOpenid) || TextUtils.isEmpty(access_token)) {
                                                                    ToastUtils.showShort("");
                                                                    onLoginSuccess();
                                                                    return;
                                                                }
                                                                AuthRepository.getWxUserInfo(access_token, mOpenid, new ServerApi.ResultCallback<WxUserMsgBean>() {
                                                                    @Override
                                                                    public void onFailed(String errorId, String responseMsg) {
                                                                        // Once logged in, a failure to fetch the profile is
                                                                        // only shown in a toast, and the flow still ends in
                                                                        // onLoginSuccess.
                                                                        otpSubmission.release();
                                                                        ToastUtils.showShort("" + responseMsg);
                                                                        onLoginSuccess();
                                                                    }

                                                                    @Override
                                                                    public void onSuccess(WxUserMsgBean code) {
                                                                        if (code == null) {
                                                                            ToastUtils.showShort("");
                                                                            onLoginSuccess();
                                                                            return;
                                                                        }
                                                                        String icon = code.getHeadimgurl();
                                                                        String name = code.getNickname();
                                                                        Map<UserInfoEnum, Object> reqMap = new HashMap<>();
                                                                        // Only non-empty fields are added to the map, so
                                                                        // updateUserInfo never clears an existing icon or
                                                                        // name.
                                                                        if (!TextUtils.isEmpty(icon)) {
                                                                            reqMap.put(UserInfoEnum.icon, icon);
                                                                        }
                                                                        if (!TextUtils.isEmpty(name)) {
                                                                            reqMap.put(UserInfoEnum.name, name);
                                                                        }
                                                                        UserInfoUpdater.updateUserInfo(reqMap, new ServerApi.ResultCallback<Void>() {
                                                                            @Override
                                                                            public void onFailed(String errorId, String responseMsg) {
                                                                                // A failure to update the profile does not undo the
                                                                                // login, so onLoginSuccess still runs.
                                                                                otpSubmission.release();
                                                                                ToastUtils.showShort("");
                                                                                onLoginSuccess();
                                                                            }

                                                                            @Override
                                                                            public void onSuccess(Void code) {
                                                                                onLoginSuccess();
                                                                            }
                                                                        });

                                                                    }
                                                                });

                                                            }
                                                        });


                                            }
                                        });
                            }
                        } else {
                            // Type 9 with no enroll state: it creates the account with an empty
                            // openid and then logs in with the returned id.
                            ServerApi.createAccount(GetVerifyPhoneActivity.this, mPhoneNum, password, "",
                                    new ServerApi.ResultCallback<String>() {
                                        @Override
                                        public void onFailed(String errorId, String responseMsg) {
                                            otpSubmission.release();
                                            DialogMaker.dismissProgressDialog();

                                            ToastUtils.showShort(responseMsg);

                                        }

                                        @Override
                                        public void onSuccess(String code) {
                                            ServerApi.loginWithMsgId(GetVerifyPhoneActivity.this, mPhoneNum, code,
                                                    1, "", new ServerApi.ResultCallback<Void>() {
                                                        @Override
                                                        public void onFailed(String errorId, String responseMsg) {
                                                            otpSubmission.release();
                                                            DialogMaker.dismissProgressDialog();
                                                            ToastUtils.showShort(responseMsg);
                                                        }

                                                        @Override
                                                        public void onSuccess(Void code) {
                                                            onLoginSuccess();
                                                        }
                                                    });

                                        }
                                    });
                        }

                        break;
                    }
                    // Type 7 with enrolled binds the phone to mOpenid using the entered code.
                    // Error id "21408" offers an appeal query in a hint dialog; any other failure
                    // shows a toast.
                    case 7: {
                        if (enrolled) {
                            AccountApi.bindPhone(GetVerifyPhoneActivity.this, mOpenid, mPhoneNum, password, "",
                                    new ServerApi.ResultCallback<Void>() {
                                        @Override
                                        public void onFailed(String errorId, String responseMsg) {
                                            otpSubmission.release();
                                            if (TextUtils.equals(errorId, "21408")) {
                                                showHintDialog("", responseMsg, "", null, "",
                                                        new DialogInterface.OnClickListener() {
                                                            @Override
                                                            public void onClick(DialogInterface dialog,
                                                                                int which) {
                                                                queryAppealState(mPhoneNum);
                                                            }
                                                        });
                                            } else {
                                                ToastUtils.showShort(responseMsg);
                                            }

                                        }

                                        @Override
                                        public void onSuccess(Void code) {
                                            onLoginSuccess();
                                        }
                                    });
                        }
                        break;
                    }
                    // Type 10 has two steps. loginWithCode checks the code and returns a string,
                    // and loginByMessage uses that string to finish the login.
                    case 10: {
                        ServerApi.loginWithCode(mPhoneNum, mBusiType, password, new ServerApi.ResultCallback<String>() {
                            @Override
                            public void onFailed(String errorId, String responseMsg) {
                                otpSubmission.release();
                                DialogMaker.dismissProgressDialog();
                                // A wrong code shows the server message in the error label, which
                                // stays visible until passwordChange or a successful resend hides
                                // it.
                                tv_code_error.setVisibility(View.VISIBLE);
                                tv_code_error.setText(responseMsg);
                                ToastUtils.showShort(responseMsg);
                            }

                            @Override
                            public void onSuccess(String code) {
                                ServerApi.loginByMessage(GetVerifyPhoneActivity.this, mPhoneNum, code, new ServerApi.ResultCallback<Void>() {
                                    @Override
                                    public void onFailed(String errorId, String responseMsg) {
                                        otpSubmission.release();
                                        DialogMaker.dismissProgressDialog();
                                        // Error id "21408" offers the appeal query through a hint
                                        // dialog; other errors show a toast.
                                        if (TextUtils.equals(errorId, "21408")) {
                                            showHintDialog("", responseMsg, "", null, "",
                                                    new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialog,
                                                                            int which) {
                                                            queryAppealState(mPhoneNum);
                                                        }
                                                    });
                                        } else {
                                            ToastUtils.showShort(responseMsg);
                                        }
                                    }

                                    @Override
                                    public void onSuccess(Void code) {
                                        DialogMaker.dismissProgressDialog();
                                        onLoginSuccess();
                                    }
                                });
                            }
                        });
                        break;
                    }
                }

            }

            @Override
            public void passwordChange(String password) {
                if (tv_code_error.getVisibility() == View.VISIBLE) {
                    tv_code_error.setVisibility(View.GONE);
                }
            }

            @Override
            public void keyEnterPress(String password, boolean isInput) {
                if (!isInput) {
                    ToastUtils.showShort("");
                }
            }
        });
    }


    /**
     * The only bound click is the resend button, which calls showCaptchaDialog; the countdown
     * disables this button while it runs.
     */
    @OnClick({R.id.tv_get_code_time})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_get_code_time:
                showCaptchaDialog();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Stops the countdown and dismisses any open dialog, so no tick or dialog window outlives
        // the activity.
        super.onDestroy();
        //取消计时器
        if (timer != null) {
            timer.cancel();
        }
        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            dialog = null;
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // The try/finally makes sure the restore flag is cleared even if restoring fails, so later
        // real input is not ignored.
        restoringCodeInput = true;
        try {
            super.onRestoreInstanceState(savedInstanceState);
        } finally {
            restoringCodeInput = false;
        }
    }

    @Override
    public boolean isOverridePendingTransition() {
        return false;
    }

    /**
     * Bridge object exposed to page script under the name "slideInterface". It receives the slider
     * result as JSON and sends it to verifySession.
     */
    public class slideJsInterface {
        @JavascriptInterface
        public void getSlideData(final String postData) {
            // Gson turns the JSON into a SlideBean. If the result is null nothing happens, and the
            // scene, session id, sig and token are passed on as they are.
            SlideBean slideBean = new Gson().fromJson(postData, SlideBean.class);
            if (slideBean != null) {
                String scene = slideBean.getScene();
                String sessionId = slideBean.getSessionId();
                String sig = slideBean.getSig();
                String token = slideBean.getToken();
                ServerApi.verifySession(mPhoneNum, mBusiType, sessionId, sig, token, scene,
                        new ServerApi.ResultCallback<Void>() {
                            @Override
                            public void onFailed(String errorId, String responseMsg) {
                                // On failure it shows any message, stops the countdown and reloads
                                // the page so the slider can be tried again.
                                if (!TextUtils.isEmpty(responseMsg)) {
                                    ToastUtils.showShort(responseMsg);
                                }
                                if (timer != null) {
                                    timer.cancel();
                                }
                                if (webView != null) {
                                    webView.reload();
                                }
                            }

                            @Override
                            public void onSuccess(Void code) {
                                // On success it starts the countdown, closes the slider dialog and
                                // focuses the code input.
                                if (timer != null) {
                                    timer.start();
                                }
                                if (dialog != null && dialog.isShowing()) {
                                    dialog.dismiss();
                                }

                                focusVerifyCodeInput();
                                if (tv_code_error.getVisibility() == View.VISIBLE) {
                                    tv_code_error.setVisibility(View.GONE);
                                }
                            }
                        });
            }
        }
    }
}
