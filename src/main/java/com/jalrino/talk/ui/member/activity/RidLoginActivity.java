/*
 * Login screen for a numeric RID that verifies by SMS code, with a hand-off to a separate
 * password-login screen. A PhaseState object holds the RID, the code challenge, the resend
 * deadline, the mode flag and the busy flag. Every handler updates it and then calls render, which
 * derives button states and labels from it. Each network call takes a token from state.acquire,
 * and its callbacks act only while current confirms the screen is alive and the token is still
 * current. A one-second tick keeps the resend countdown up to date until onDestroy.
 */
package com.jalrino.talk.ui.member.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.LinkMovementMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.core.content.ContextCompat;

import com.jalrino.talk.R;
import com.jalrino.talk.base.BaseActivity;
import com.jalrino.talk.ui.account.Md5Util;
import com.jalrino.talk.ui.account.MinaApi;
import com.jalrino.talk.ui.member.LoginIdentity;
import com.jalrino.talk.ui.member.LoginMethods;
import com.jalrino.talk.ui.member.RidApi;
import com.jalrino.talk.ui.member.PhaseState;
import com.jalrino.talk.utils.PrivacyConsent;

/**
 * 数字域名(RID)登录页。
 */
public class RidLoginActivity extends BaseActivity {
    public static final String PASSWORD_MODE = "rid_password_mode";
    private TextView feedback, label, description, switchMode, send, otherMethods;
    private EditText rid, credential;
    private ToggleButton eye;
    private Button submit;
    private CheckBox agree;
    private final PhaseState state = new PhaseState();
    private final Handler main = new Handler(Looper.getMainLooper());
    /**
     * Set true in initView and false in onDestroy; the tick and every network callback check it
     * before touching views.
     */
    private boolean alive;

    /**
     * Re-posts itself every 1000 ms while alive, redrawing so the countdown text drops each
     * second; onDestroy removes it from the handler queue.
     */
    private final Runnable tick = new Runnable() { public void run() { if (alive) { render(); main.postDelayed(this, 1000); } } };

    private boolean current(long request) { return alive && !isFinishing() && state.isCurrent(request); }

    @Override
    public int getLayoutId() { return R.layout.activity_rid_login; }

    @Override
    public void initPresenter() { }

    @Override
    public void initView() {
        alive = true;
        rid = (EditText) findViewById(R.id.rid_input);
        credential = (EditText) findViewById(R.id.rid_credential);
        send = (TextView) findViewById(R.id.rid_send_code);
        feedback = (TextView) findViewById(R.id.rid_feedback);
        label = (TextView) findViewById(R.id.rid_credential_label);
        submit = (Button) findViewById(R.id.rid_submit);
        agree = (CheckBox) findViewById(R.id.rid_agree);
        TextView agreement = (TextView) findViewById(R.id.rid_agreement);
        agreement.setText(PrivacyConsent.buildPrivacyPolicyMessage(this));
        agreement.setMovementMethod(LinkMovementMethod.getInstance());
        findViewById(R.id.rid_back).setOnClickListener(v -> finish());
        description = (TextView) findViewById(R.id.rid_description);
        switchMode = (TextView) findViewById(R.id.rid_switch_mode);
        otherMethods = (TextView) findViewById(R.id.rid_other_methods);
        eye = (ToggleButton) findViewById(R.id.rid_password_eye);
        // Consent can be carried over from the previous login screen through the
        // login_method_agreed extra, and defaults to unchecked.
        agree.setChecked(getIntent().getBooleanExtra("login_method_agreed", false));
        eye.setOnCheckedChangeListener((button, shown) -> {
            credential.setTransformationMethod(shown ? HideReturnsTransformationMethod.getInstance() : PasswordTransformationMethod.getInstance());
            // Changing the transformation method moves the cursor, so it is put back at the end of
            // the text.
            credential.setSelection(credential.length());
        });
        rid.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int a, int b, int c) { }
            // Editing the RID stores it as the phase and clears the typed credential and the
            // feedback line, so a code typed for one RID is not submitted with another.
            public void onTextChanged(CharSequence s, int a, int b, int c) { state.setPhase(s.toString()); credential.setText(""); message("", false); render(); }
            public void afterTextChanged(Editable s) { }
        });
        credential.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int a, int b, int c) { }
            public void onTextChanged(CharSequence s, int a, int b, int c) { render(); }
            public void afterTextChanged(Editable s) { }
        });
        switchMode.setOnClickListener(v -> {
            credential.setText("");
            // Password login runs as a separate screen carrying the current RID and consent; its
            // outcome comes back through onActivityResult.
            LoginMethods.launchWithIdentity(this, LoginMethods.Method.RID_PASSWORD, agree.isChecked(), LoginIdentity.Type.RID, state.phase);
        });
        otherMethods.setText("更换账号");
        otherMethods.setOnClickListener(v -> finish());
        // The screen starts in SMS code mode, which makes the credential field numeric and limited
        // to 6 characters.
        setMode(false);
        // Setting the RID fires the text watcher, which clears the credential and the feedback
        // line, so the challenge, retry time and sent notice are applied only afterwards.
        rid.setText(getIntent().getStringExtra("login_identity_value"));
        state.message = getIntent().getStringExtra("challenge");
        if (state.message == null) state.message = "";
        state.expiresAt = getIntent().getLongExtra("retryAt", 0L);
        if (!state.message.isEmpty()) message(getString(R.string.rid_sent), false);
        render();
        // The keyboard action key submits in either mode; login repeats every check, so an
        // incomplete entry only shows an error.
        credential.setOnEditorActionListener((TextView v, int id, KeyEvent e) -> { login(); return true; });
        send.setOnClickListener(v -> send());
        submit.setOnClickListener(v -> login());
        main.post(tick);
    }

    private void setMode(boolean password) {
        state.setEnabled(password);
        credential.setText("");
        eye.setChecked(false);
        credential.setInputType(password ? InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD : InputType.TYPE_CLASS_NUMBER);
        credential.setFilters(new InputFilter[] { new InputFilter.LengthFilter(password ? 128 : 6) });
        credential.setHint(password ? R.string.rid_password_hint : R.string.rid_code_hint);
        label.setText(password ? R.string.rid_password_label : R.string.rid_code_label);
        description.setText(password ? R.string.rid_password_short_explanation : R.string.rid_sms_short_explanation);
        switchMode.setText(password ? R.string.rid_use_code : R.string.rid_use_password);
        message("", false);
        render();
        credential.announceForAccessibility(getString(password ? R.string.rid_password_mode : R.string.rid_sms_mode));
    }

    private void render() {
        // Returns early until both send and eye have been bound.
        if (send == null || eye == null) return;
        int remaining = state.secondsLeft(SystemClock.elapsedRealtime());
        // A RID is valid as 1 to 64 ASCII digits: "12345" passes, while "12a45" or an empty string
        // does not.
        boolean phase = state.phase.matches("[0-9]{1,64}");
        // In password mode any non-empty entry counts. In code mode the entry must be exactly six
        // digits and a challenge must exist, so "123456" typed before any code was requested still
        // leaves submit disabled.
        boolean value = state.enabled ? credential.length() > 0 : credential.getText().toString().matches("[0-9]{6}") && !state.message.isEmpty();
        send.setVisibility(state.enabled ? View.GONE : View.VISIBLE);
        eye.setVisibility(state.enabled ? View.VISIBLE : View.GONE);
        // Sending needs no request in flight, the countdown at zero and a valid RID; disabled
        // controls are drawn at half opacity.
        send.setEnabled(!state.busy && remaining == 0 && phase); send.setAlpha(send.isEnabled() ? 1f : .5f);
        send.setText(remaining > 0 ? getString(R.string.rid_resend_countdown, remaining) : getString(R.string.rid_send_code));
        submit.setEnabled(!state.busy && phase && value); submit.setAlpha(submit.isEnabled() ? 1f : .5f);
        submit.setText(state.busy ? "登录中…" : "登录");
        // The RID field stays locked when the screen was opened with a challenge extra, so the
        // code already sent is not paired with a different RID.
        rid.setEnabled(!state.busy && !getIntent().hasExtra("challenge")); credential.setEnabled(!state.busy); eye.setEnabled(!state.busy); switchMode.setEnabled(!state.busy); otherMethods.setEnabled(!state.busy);
    }

    /**
     * Checks shared by send and login: a well-formed RID first, then the consent box. Each failure
     * shows its own error and stops.
     */
    private boolean valid() {
        if (!state.phase.matches("[0-9]{1,64}")) { rid.setError(getString(R.string.rid_hint)); return false; }
        if (!agree.isChecked()) { message("请先阅读并同意用户协议和隐私政策", true); return false; }
        return true;
    }

    private void send() {
        // Does nothing in password mode, while busy, during the resend countdown or when
        // validation fails.
        if (state.busy || state.enabled || state.secondsLeft(SystemClock.elapsedRealtime()) > 0 || !valid()) return;
        long request = state.acquire(); render(); message("正在发送验证码…", false);
        RidApi.request("send-code", RidApi.buildParams(this, state.phase), false, new RidApi.ResponseCallback() {
            @Override public void success(com.alibaba.fastjson.JSONObject data, String uid) {
                // The server's challenge_id is stored along with the current elapsedRealtime
                // reading; secondsLeft later reads the countdown from the same clock.
                if (!current(request)) return; state.releaseIfCurrent(request); state.setMessage(data.getString("challenge_id"), SystemClock.elapsedRealtime()); message(getString(R.string.rid_sent), false); render();
            }
            @Override public void failure(String code, String text) { if (!current(request)) return; state.releaseIfCurrent(request); message(text, true); render(); }
        });
    }

    private void login() {
        if (state.busy || !valid()) return;
        String value = credential.getText().toString();
        // In code mode the entry must be six digits; the field error shows the hint for the active
        // mode.
        if (value.isEmpty() || (!state.enabled && !value.matches("[0-9]{6}"))) { credential.setError(getString(state.enabled ? R.string.rid_password_hint : R.string.rid_code_hint)); return; }
        // A well-formed code is refused until a challenge exists, because sms-login sends the
        // challenge_id the code answers.
        if (!state.enabled && state.message.isEmpty()) { message("请先获取验证码", true); return; }
        java.util.Map<String, String> data = RidApi.buildParams(this, state.phase);
        boolean password = state.enabled;
        // The password is sent only as its MD5 hex digest under pwd; code login sends the
        // challenge id and the six digits instead.
        if (password) { value = Md5Util.md5Hex(value); data.put("pwd", value); } else { data.put("challenge_id", state.message); data.put("code", value); }
        long request = state.acquire(); render(); message("正在登录…", false);
        RidApi.request(password ? "password-login" : "sms-login", data, false, new RidApi.ResponseCallback() {
            @Override public void success(com.alibaba.fastjson.JSONObject data, String uid) {
                if (!current(request)) return;
                // A successful server reply must still pass handleLoginResult with the returned
                // uid. The token is released only when that finishes, so the screen stays busy
                // across both steps.
                MinaApi.handleLoginResult(RidLoginActivity.this, uid, "", "", new MinaApi.ResultCallback<Void>() {
                    // RESULT_OK tells the launching screen that the login completed.
                    @Override public void onSuccess(Void result) { if (!current(request)) return; state.releaseIfCurrent(request); setResult(RESULT_OK); finish(); }
                    @Override public void onFailed(String code, String message) { if (!current(request)) return; state.releaseIfCurrent(request); message(message, true); render(); }
                });
            }
            @Override public void failure(String code, String text) {
                if (!current(request)) return; state.releaseIfCurrent(request);
                // Error codes 434 and 10316 switch the screen back to code mode and replace the
                // server text with advice to log in by code and set a password afterwards.
                if ("434".equals(code) || "10316".equals(code)) { setMode(false); text = "请使用验证码登录，验证成功后可设置Mina密码"; }
                // The credential is cleared after every failed attempt.
                message(text, true); credential.setText(""); render();
            }
        });
    }

    @Override protected void onActivityResult(int request, int result, android.content.Intent data) {
        super.onActivityResult(request, result, data);
        // When LoginMethods.isLoginResult accepts the result, this screen passes RESULT_OK on and
        // closes as well.
        if (LoginMethods.isLoginResult(request, result)) { setResult(RESULT_OK); finish(); }
    }

    /**
     * A null text becomes a generic retry message and an empty text hides the feedback line;
     * errors use the error colour.
     */
    private void message(String text, boolean error) { String shown = text == null ? "暂时无法完成，请稍后重试" : text; feedback.setText(shown); feedback.setVisibility(TextUtils.isEmpty(shown) ? View.GONE : View.VISIBLE); feedback.setTextColor(ContextCompat.getColor(this, error ? R.color.im_error : R.color.im_text_secondary)); }

    /**
     * Saves the RID, mode, challenge, resend deadline and consent so a recreated screen can pick
     * up a pending code.
     */
    @Override public void onSaveInstanceState(Bundle state) { state.putString("rid", this.state.phase); state.putBoolean("password", this.state.enabled); state.putString("challenge", this.state.message); state.putLong("retryAt", this.state.expiresAt); state.putBoolean("agree", agree.isChecked()); super.onSaveInstanceState(state); }
    @Override public void onCreate(Bundle state) {
        super.onCreate(state);
        // The views are used right after super.onCreate, so they must already be bound by then.
        // The RID is restored first, which clears the credential through the watcher; code mode,
        // the challenge, the deadline and consent are then reapplied.
        if (state != null) { rid.setText(state.getString("rid", "")); setMode(false); this.state.message = state.getString("challenge", ""); this.state.expiresAt = state.getLong("retryAt", 0L); agree.setChecked(state.getBoolean("agree", false)); render(); }
    }
    /**
     * Clearing alive first turns any late callback or tick into a no-op, and the credential is
     * wiped so a password or code does not remain in the field.
     */
    @Override protected void onDestroy() { alive = false; main.removeCallbacksAndMessages(null); if (credential != null) credential.setText(""); super.onDestroy(); }
}
