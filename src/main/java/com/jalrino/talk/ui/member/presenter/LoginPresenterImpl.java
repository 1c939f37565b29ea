/*
 * Validates login input: the two-argument callback receives an account and a password, sets the
 * cue text and returns whether both are valid, and the second callback passes that flag to
 * updateButton.
 */
package com.jalrino.talk.ui.member.presenter;

import android.text.TextUtils;

import com.jalrino.talk.ui.member.contract.LoginContract;
import com.jalrino.talk.utils.BaseUtil;

import rx.Observable;
import rx.functions.Func2;

public class LoginPresenterImpl extends LoginContract.LoginPresenter {
    @Override
    public void onAccountChanged(String account) {
    }

    @Override
    public void observeInputs(Observable<CharSequence> nameObservable, Observable<CharSequence> passWordObservable) {
        mRxManage.add(rx.Observable.combineLatest(nameObservable, passWordObservable, new Func2<CharSequence, CharSequence, Boolean>() {
            @Override
            public Boolean call(CharSequence name, CharSequence password) {
                boolean nickNameIsValid;
                boolean passWordIsValid;
                nickNameIsValid = BaseUtil.isValidAccount(name.toString());

                // The password must be 7 to 19 characters long: a length of 6 or 20 fails and a
                // length of 7 passes.
                passWordIsValid = !TextUtils.isEmpty(password) && password.toString().length() > 6 && password.toString().length() < 20;
                // Account errors take precedence, and the password cue is set only once the
                // account is valid; an empty cue clears any earlier message.
                if (!nickNameIsValid) {
                    mView.updateCue("请输入正确的账号哦");
                } else {
                    mView.updateCue("");
                    if (!passWordIsValid) {
                        mView.updateCue("请输入正确格式的密码哦");
                    } else {
                        mView.updateCue("");
                    }
                }

                return nickNameIsValid && passWordIsValid;
            }
        }).subscribe(new rx.functions.Action1<Boolean>() {
            @Override
            public void call(Boolean valid) {
                mView.updateButton(valid);
            }
        }));
    }
}
