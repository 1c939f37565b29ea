/*
 * Registration presenter whose code request and input observation have empty bodies, so neither
 * reaches the view or the data source.
 */
package com.jalrino.talk.ui.member.presenter;

import com.jalrino.talk.ui.member.contract.RegisterContract;

import rx.c;

public class RegisterPresenterImpl extends RegisterContract.RegisterPresenter {
    @Override
    public void requestCode(String data) {

    }

    @Override
    public void observeInputs(c<CharSequence> phoneIsEmpty, c<CharSequence> codeIsEmpty, c<CharSequence> verificationCode) {

    }
}
