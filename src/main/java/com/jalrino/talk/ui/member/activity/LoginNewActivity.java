package com.jalrino.talk.ui.member.activity;

import com.jalrino.talk.R;
import com.jalrino.talk.base.BaseActivity;
import com.jalrino.talk.ui.member.fragment.LoginFragment;

/**
 * Login host of LoginFragment, the password page. Page 0 is the SMS-code login, which this version of
 * the app has as the screen LoginRegisterActivity.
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
        getSupportFragmentManager().beginTransaction().replace(R.id.fl_login_page, new LoginFragment()).commit();
    }

    public void switchPosition(int position) {
        if (position == 0) {
            startActivity(LoginRegisterActivity.class);
            finish();
        }
    }
}
