/*
 * Concrete presenter for VerificationCodeContract, binding the verification-code view and model
 * types into BasePresenter through the contract's abstract class.
 */
package com.jalrino.talk.ui.account.presenter;

import com.jalrino.talk.ui.account.mvp.VerificationCodeContract.VerificationCodePresenter;

import rx.Observable;

public class VerificationCodePresenterImpl extends VerificationCodePresenter {
    @Override
    public void requestCode(String phone) {

    }

    @Override
    public void bindInputValidation(Observable<CharSequence> phone, Observable<CharSequence> code, Observable<CharSequence> secret) {


    }
}
