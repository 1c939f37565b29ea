/*
 * Password-setting screen that requests an SMS code to the current account's bound phone, then
 * submits that code with a new password. As on the RID login screen, a PhaseState holds the
 * challenge, the resend deadline and the busy flag. Every callback checks its request token
 * through current, and a one-second tick redraws the countdown.
 */
package com.jalrino.talk.ui.member.activity;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.jalrino.common.utils.ToastUtils;
import com.jalrino.talk.R;
import com.jalrino.talk.base.BaseActivity;
import com.jalrino.talk.ui.account.Md5Util;
import com.jalrino.talk.ui.member.RidApi;
import com.jalrino.talk.ui.member.PhaseState;

/**
 * 数字域名(RID)密码重置页。
 */
public class RidPasswordActivity extends BaseActivity {
    private TextView send, feedback;
    private Button submit;
    private EditText password, code;
    private boolean alive;
    private final PhaseState state = new PhaseState();
    private final Handler main = new Handler(Looper.getMainLooper());
    /**
     * Re-runs render every second while alive so the resend label counts down.
     */
    private final Runnable tick = new Runnable() { public void run() { if (alive) { render(); main.postDelayed(this, 1000); } } };

    /**
     * Callbacks act only if the screen is alive, not finishing, and their request token is still
     * current.
     */
    private boolean current(long request) { return alive && !isFinishing() && state.isCurrent(request); }
    @Override public int getLayoutId() { return R.layout.activity_rid_password; }
    @Override public void initPresenter() { }
    @Override public void initView() {
        alive = true;
        password = (EditText) findViewById(R.id.rid_new_password);
        code = (EditText) findViewById(R.id.rid_password_code);
        send = (TextView) findViewById(R.id.rid_password_send);
        feedback = (TextView) findViewById(R.id.rid_password_feedback);
        submit = (Button) findViewById(R.id.rid_password_submit);
        findViewById(R.id.rid_password_back).setOnClickListener(v -> finish());
        send.setOnClickListener(v -> send());
        submit.setOnClickListener(v -> reset());
        ((CheckBox) findViewById(R.id.rid_show_password)).setOnCheckedChangeListener((button, shown) -> {
            password.setTransformationMethod(shown ? HideReturnsTransformationMethod.getInstance() : PasswordTransformationMethod.getInstance());
            password.setSelection(password.length());
        });
        main.post(tick);
    }

    /**
     * Send needs no request in flight and the countdown at zero; submit is blocked only while
     * busy, and is dimmed to 60% opacity then.
     */
    private void render() { int remaining = state.secondsLeft(SystemClock.elapsedRealtime()); send.setEnabled(!state.busy && remaining == 0); send.setText(remaining > 0 ? getString(R.string.rid_resend_countdown, remaining) : getString(R.string.rid_send_code)); submit.setEnabled(!state.busy); submit.setAlpha(state.busy ? .6f : 1f); }
    private void message(String text, boolean error) { feedback.setText(text); feedback.setTextColor(ContextCompat.getColor(this, error ? R.color.im_error : R.color.im_text_secondary)); }
    private void send() {
        if (state.busy || state.secondsLeft(SystemClock.elapsedRealtime()) > 0) return;
        long request = state.acquire(); render();
        // No RID is passed here, unlike on the login screen; the success message says the code
        // goes to the phone bound to the current account.
        RidApi.request("password/send-code", RidApi.buildParams(this, ""), true, new RidApi.ResponseCallback() {
            @Override public void success(com.alibaba.fastjson.JSONObject data, String uid) { if (!current(request)) return; state.releaseIfCurrent(request); state.setMessage(data.getString("challenge_id"), SystemClock.elapsedRealtime()); message("验证码已发送至当前账号绑定手机", false); render(); }
            @Override public void failure(String codeValue, String text) { if (!current(request)) return; state.releaseIfCurrent(request); message(text, true); render(); }
        });
    }
    private void reset() {
        if (state.busy) return;
        // The new password must be at least 4 characters; no upper limit is checked here.
        if (password.length() < 4) { password.setError("密码至少4位"); return; }
        // Submitting needs exactly six digits and a stored challenge: "012345" passes, while
        // "12345" does not.
        if (!code.getText().toString().matches("[0-9]{6}") || state.message.isEmpty()) { code.setError("请获取并填写6位验证码"); return; }
        java.util.Map<String, String> data = RidApi.buildParams(this, "");
        // Only the MD5 hex digest of the new password is sent, under pwd, next to the challenge id
        // and the code.
        data.put("challenge_id", state.message); data.put("code", code.getText().toString()); data.put("pwd", Md5Util.md5Hex(password.getText().toString()));
        long request = state.acquire(); render();
        RidApi.request("password/reset", data, true, new RidApi.ResponseCallback() {
            // On success the screen shows a notice and closes without setting a result.
            @Override public void success(com.alibaba.fastjson.JSONObject response, String uid) { if (!current(request)) return; state.releaseIfCurrent(request); ToastUtils.show("Mina密码已设置，可使用数字域名(RID)加密码登录"); finish(); }
            // A failed reset drops the challenge and clears the code field, so a new code must be
            // requested before trying again.
            @Override public void failure(String codeValue, String text) { if (!current(request)) return; state.releaseIfCurrent(request); state.message = ""; code.setText(""); message(text, true); render(); }
        });
    }
    /**
     * Wiping both fields keeps the password and the code out of the views once the screen is
     * destroyed.
     */
    @Override protected void onDestroy() { alive = false; main.removeCallbacksAndMessages(null); password.setText(""); code.setText(""); super.onDestroy(); }
}
