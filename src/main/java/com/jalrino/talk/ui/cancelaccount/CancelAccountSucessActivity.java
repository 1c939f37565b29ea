/*
 * Shown after deletion succeeds. Both the toolbar back icon and the next button call exit(), which
 * logs out, opens the login screen and clears the whole activity stack, so no earlier screen can
 * be returned to.
 */
package com.jalrino.talk.ui.cancelaccount;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import butterknife.BindView;
import butterknife.OnClick;

import com.jalrino.common.baseapp.AppActivityStack;
import com.jalrino.talk.base.BaseActivity;
import com.jalrino.talk.ui.account.ApiUtils;
import com.jalrino.talk.ui.member.activity.LoginRegisterActivity;
import com.jalrino.talk.widget.MyToolbar;

import im.mina.chat.R;

public class CancelAccountSucessActivity extends BaseActivity {
    @BindView(R.id.mToolbar)
    MyToolbar mToolbar;

    /**
     * Logout and the login start come before the stack is cleared, so the login screen started
     * here is what remains.
     */
    private void exit(){
        ApiUtils.logout();
        LoginRegisterActivity.startAction(CancelAccountSucessActivity.this);
        finish();
        AppActivityStack.getInstance().finishAllActivity();
    }

    @Override
    public void onBackPressed() {
        exit();
    }

    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, CancelAccountSucessActivity.class));
    }

    @Override
    public int getLayoutId() {
        return com.jalrino.talk.R.layout.activity_cancel_account_sucess;
    }

    @Override
    public void initPresenter() {

    }

    @Override
    public void initView() {
        // Swipe-back is turned off so that every way out goes through exit().
        setSwipeBackEnable(false);
        setSupportActionBar(mToolbar);
        mToolbar.setNavigationIcon(com.jalrino.talk.R.mipmap.app_btn_back_dark);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exit();
            }
        });
    }

    @OnClick({R.id.btn_next})
    public void onClick(View v) {
        if (v.getId() == com.jalrino.talk.R.id.btn_next) {
            exit();
        }
    }
}
