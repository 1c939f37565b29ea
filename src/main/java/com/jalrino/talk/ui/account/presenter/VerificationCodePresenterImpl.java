package com.jalrino.talk.ui.account.presenter;

import com.jalrino.talk.ui.account.mvp.VerificationCodeContract.VerificationCodePresenter;

import rx.c;

public class VerificationCodePresenterImpl extends VerificationCodePresenter {
    @Override
    public void requestCode(String phone) {

    }

    @Override
    public void bindInputValidation(c<CharSequence> phone, c<CharSequence> code, c<CharSequence> secret) {


    }
}
