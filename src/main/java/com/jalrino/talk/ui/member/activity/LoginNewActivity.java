/*
 * Shows LoginFragment as the password login page and handles the other ways in. switchPosition(0)
 * replaces this screen with LoginRegisterActivity. A LoginCodeEvent carrying a WeChat code starts
 * two chained calls: getWxToken turns the code into an openid, then loginByWechat signs in with it
 * and opens MainActivity. Each failure shows the server message and leaves the screen open.
 */
package com.jalrino.talk.ui.member.activity;

import com.jalrino.common.utils.ToastUtils;
import com.jalrino.talk.R;
import com.jalrino.talk.base.BaseActivity;
import com.jalrino.talk.event.LoginCodeEvent;
import com.jalrino.talk.ui.account.MinaApi;
import com.jalrino.talk.ui.account.api.UserApi;
import com.jalrino.talk.ui.main.activity.MainActivity;
import com.jalrino.talk.ui.member.fragment.LoginFragment;
import com.jalrino.talk.ui.wallet.api2.WalletApi;
import com.jalrino.talk.ui.wallet.bean.WxTokenBean;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Login host of LoginFragment, the password page, which registers this screen on the event bus.
 * Page 0 is the SMS-code login, which this version of the app has as the screen
 * LoginRegisterActivity. Like LoginActivity, the host signs in with the WeChat code it is sent.
 */
public class LoginNewActivity extends BaseActivity {

    @Override
    public int getLayoutId() {
        return R.layout.activity_login_new;
    }

    @Override
    public void initPresenter() {

    }

    @Override
    public void initView() {
        // Uses replace, so the fragment becomes the only one in fl_login_page. It is placed each
        // time initView runs.
        getSupportFragmentManager().beginTransaction().replace(R.id.fl_login_page, new LoginFragment()).commit();
    }

    /**
     * Only position 0 has an effect; any other value is ignored.
     */
    public void switchPosition(int position) {
        if (position == 0) {
            startActivity(LoginRegisterActivity.class);
            finish();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onWXCodeEvent(LoginCodeEvent event) {
        WalletApi.getWxToken(event.getCode(), new MinaApi.ResultCallback<WxTokenBean>() {
            @Override
            public void onSuccess(WxTokenBean data) {
                // A token reply without an openid ends the flow silently, with no toast and no
                // login attempt.
                if (data.getOpenid() == null) return;
                // The third argument is always "0" here.
                UserApi.loginByWechat(LoginNewActivity.this, data.getOpenid(), "0", new MinaApi.ResultCallback<Void>() {
                    @Override
                    public void onSuccess(Void nothing) {
                        MainActivity.startAction(LoginNewActivity.this);
                        // The login screen is finished after MainActivity starts, so back does not
                        // return to it.
                        finish();
                    }

                    @Override
                    public void onFailed(String code, String message) {
                        ToastUtils.showToast(message);
                    }
                });
            }

            @Override
            public void onFailed(String code, String message) {
                ToastUtils.showToast(message);
            }
        });
    }
}
