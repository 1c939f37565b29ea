/*
 * Registration presenter whose code request and input observation have empty bodies, so neither
 * reaches the view or the data source.
 */
package com.jalrino.talk.ui.member.presenter;

import com.jalrino.talk.ui.member.contract.RegisterContract;

import rx.Observable;

public class RegisterPresenterImpl extends RegisterContract.RegisterPresenter {
    @Override
    public void requestCode(String data) {

    }

    @Override
    public void observeInputs(Observable<CharSequence> phoneIsEmpty, Observable<CharSequence> codeIsEmpty, Observable<CharSequence> verificationCode) {

    }
}
