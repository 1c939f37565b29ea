/*
 * Validates login input reactively. Each time the username or password stream emits, the latest
 * pair is checked, a hint is pushed to the view, and the submit button is enabled only when both
 * values are valid.
 */
package com.jalrino.talk.ui.account.presenter;

import android.text.TextUtils;

import com.jalrino.talk.ui.account.mvp.LoginContract.LoginPresenter;
import com.jalrino.talk.utils.BaseUtil;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func2;

public class LoginPresenterImpl extends LoginPresenter {


    @Override
    public void bindInputValidation(Observable<CharSequence> username, Observable<CharSequence> password) {
        // combineLatest emits nothing until both streams have produced at least one value, so the
        // button state is not set before then.
        mRxManage.add(Observable.combineLatest(username, password, new Func2<CharSequence, CharSequence, Boolean>() {
            @Override
            public Boolean call(CharSequence username, CharSequence password) {
                boolean validUsername = BaseUtil.isValidAccount(username.toString());
                // The password must be 7 to 19 characters: "abcdef" (6) fails, "abcdefg" (7)
                // passes, and a 20-character password fails.
                boolean validPassword = !TextUtils.isEmpty(password) && password.toString().length() > 6 && password.toString().length() < 20;
                // The account hint wins over the password hint, because the password hint is only
                // shown once the account is valid.
                if (!validUsername) {
                    mView.updateCue("请输入正确的账号哦");

                } else {
                    mView.updateCue("");
                    if (!validPassword) {
                        mView.updateCue("请输入正确格式的密码哦");
                    } else {
                        mView.updateCue("");
                    }

                }
                return validUsername && validPassword;
            }
        }).subscribe(new Action1<Boolean>() {
            @Override
            public void call(Boolean isClick) {
                mView.updateButton(isClick);
            }
        }));
    }

    @Override
    public void login(String username) {

    }

}
