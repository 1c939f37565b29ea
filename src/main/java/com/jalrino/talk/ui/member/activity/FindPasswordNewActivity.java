/*
 * Supplies the find-password layout to BaseActivity and leaves the presenter and view setup hooks
 * empty.
 */
package com.jalrino.talk.ui.member.activity;

import com.jalrino.talk.R;
import com.jalrino.talk.base.BaseActivity;

/**
 * 找回密码
 *
 */
public class FindPasswordNewActivity extends BaseActivity {

    @Override
    public int getLayoutId() {
        return R.layout.activity_find_password_new;
    }

    @Override
    public void initPresenter() {

    }

    @Override
    public void initView() {

    }
}
