/*
 * Password login form. The login button is enabled only while both the account and password fields
 * hold more than five characters. A click first makes sure READ_PHONE_STATE is granted, then
 * checks that the network is available, then shows a progress dialog and calls MinaApi.login,
 * recording the outcome on an AnalyticsTracker. Granting the permission clicks the button again to
 * resume the same path, while a refusal opens the app's system settings page. The form can also
 * open password recovery or switch the host activity to the code-login page.
 */
package com.jalrino.talk.ui.member.fragment;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.ToggleButton;

import butterknife.BindView;
import butterknife.OnClick;

import com.jalrino.common.utils.ToastUtils;
import com.jalrino.talk.R;
import com.jalrino.talk.base.BaseFragment;
import com.jalrino.talk.event.AnalyticsTracker;
import com.jalrino.talk.ui.account.MinaApi;
import com.jalrino.talk.ui.member.activity.FindNewActivity;
import com.jalrino.talk.ui.member.activity.LoginNewActivity;
import com.jalrino.talk.utils.ViewUtils;
import com.jalrino.talk.widget.ClearEditText;
import com.netease.nim.uikit.common.ui.dialog.DialogMaker;
import com.netease.nim.uikit.common.util.sys.NetworkUtil;

import com.jakewharton.rxbinding.widget.RxTextView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import rx.functions.Action1;
import rx.functions.Func2;

public class LoginFragment extends BaseFragment {

    @BindView(R.id.ed_phone)
    ClearEditText ed_phone;
    @BindView(R.id.ed_password)
    ClearEditText ed_password;
    @BindView(R.id.tbEye)
    ToggleButton tbEye;
    @BindView(R.id.bt_login)
    Button bt_login;
    @BindView(R.id.tv_forget_password)
    TextView tv_forget_password;
    @BindView(R.id.tv_cue)
    TextView tv_cue;

    /**
     * The request code checked in onRequestPermissionsResult; a result with any other code takes
     * the settings branch there.
     */
    private static final int REQ_READ_PHONE_STATE = 0x9001;

    private boolean checkAndRequestPermission() {
        // Before Android 6.0 permissions are granted at install time, so no runtime check is made.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        List<String> missing = new ArrayList<>();
        if (getActivity().checkSelfPermission(Manifest.permission.READ_PHONE_STATE)
                != PackageManager.PERMISSION_GRANTED) {
            missing.add(Manifest.permission.READ_PHONE_STATE);
        }
        if (missing.size() == 0) {
            return true;
        } else {
            // Returning false makes onClick stop here; login resumes only when the permission
            // result clicks the button again.
            String[] permissions = new String[missing.size()];
            permissions = missing.toArray(permissions);
            requestPermissions(permissions, REQ_READ_PHONE_STATE);
            return false;
        }
    }

    private boolean hasAllPermissionsGranted(int[] grantResults) {
        for (int grantResult : grantResults) {
            // -1 is PackageManager.PERMISSION_DENIED; an empty results array counts as all
            // granted.
            if (grantResult == -1) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void initPresenter() {

    }

    @Override
    protected int getLayoutResource() {
        return R.layout.fragment_login;
    }

    @Override
    protected void initView() {
        EventBus.getDefault().register(getActivity());

        ed_phone.setHint("请输入手机号/Mina号");
        ed_password.setHint("");

        bt_login.setText("");
        // The button starts disabled and stays so until the phone field changes, because that
        // stream skips its initial value and combineLatest waits for both streams.
        ViewUtils.updateButtonState(getActivity(), bt_login, false);
        ViewUtils.bindPasswordToggle(ed_password, tbEye);
        rx.Observable<CharSequence> codec = RxTextView.textChanges(ed_phone).skip(1);
        // The password stream keeps its initial value, so combineLatest already has a password
        // when the phone field first changes.
        rx.Observable<CharSequence> pswc = RxTextView.textChanges(ed_password);

        mRxManager.add(
                rx.Observable.<CharSequence, CharSequence, Boolean>combineLatest(codec, pswc, new Func2<CharSequence, CharSequence, Boolean>() {
                    @Override
                    public Boolean call(CharSequence s1, CharSequence s2) {
                        // Each field needs more than five characters: "abcdef" (6) passes and
                        // "abcde" (5) fails, for both fields alike.
                        boolean boo1 = !TextUtils.isEmpty(s1) && s1.length() > 5;
                        boolean boo2 = !TextUtils.isEmpty(s2) && s2.length() > 5;

                        // Any edit to either field hides the error cue left by a failed login.
                        if (tv_cue.getVisibility() == View.VISIBLE && s2.length() >= 0) {
                            tv_cue.setVisibility(View.GONE);
                        }

                        return (boo1 && boo2);
                    }
                })
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean aBoolean) {
                        ViewUtils.updateButtonState(getActivity(), bt_login, aBoolean);
                    }
                })
        );
    }

    @OnClick({R.id.bt_login, R.id.tv_forget_password, R.id.tv_code_login})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_login:
                if (!checkAndRequestPermission()) return;
                // The network check comes after the permission check, so a click made after a
                // permission grant is checked here too.
                if (!NetworkUtil.isNetAvailable(getActivity())) {
                    ToastUtils.show("网络连接失败，请检查你的网络");
                    return;
                }
                // Both login callbacks dismiss this dialog.
                DialogMaker.showProgressDialog(getActivity(), "", true);
                ViewUtils.hideSoftInput(getActivity());


                // Each attempt gets its own tracker. Success sets a status, failure codes 21408
                // and 434 fill in extra fields, and any other failure code leaves the status
                // unset.
                final AnalyticsTracker tracker = new AnalyticsTracker();

                MinaApi.login(getActivity(), ed_phone.getText().toString(), ed_password.getText().toString(), new MinaApi.ResultCallback<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        DialogMaker.dismissProgressDialog();
                        tv_cue.setVisibility(View.GONE);
                        tracker.setStatus("SUCESS");
                    }

                    @Override
                    public void onFailed(String errorCode, String errorMsg) {
                        DialogMaker.dismissProgressDialog();
                        tv_cue.setVisibility(View.VISIBLE);
                        tv_cue.setText(errorMsg);
                        ToastUtils.showError(errorMsg);
                        if (TextUtils.equals(errorCode, "21408")) {
                            tracker.setStatus("APPEAL");
                            tracker.setExtra("");
                            tracker.setMessage(errorMsg);
                            tracker.setPhone(ed_phone.getText().toString());
                        } else if (TextUtils.equals(errorCode, "434")) {
                            tracker.setStatus("");
                            tracker.setExtra("");
                        }
                    }
                });
                break;
            case R.id.tv_forget_password:
                startActivity(FindNewActivity.class);
                break;
            case R.id.tv_code_login:
                ((LoginNewActivity)getActivity()).switchPosition(0);
                break;
        }
    }

    @Override
    public void onDestroyView() {
        // Unregisters the same host activity that initView registered, and only if it is currently
        // registered.
        if(EventBus.getDefault().isRegistered(getActivity()))
            EventBus.getDefault().unregister(getActivity());
        super.onDestroyView();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == REQ_READ_PHONE_STATE && hasAllPermissionsGranted(grantResults)) {
            // The repeated click runs the whole login path again, and the permission check now
            // passes.
            if (bt_login!=null) bt_login.performClick();
        }else{
            ToastUtils.show("应用缺少必要的权限！请点击\"权限\"，打开所需要的权限。");
            // A denial, or any other request code, opens this app's details page in system
            // settings so the user can grant permissions there.
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.parse("package:" + getActivity().getPackageName()));
            startActivity(intent);
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
