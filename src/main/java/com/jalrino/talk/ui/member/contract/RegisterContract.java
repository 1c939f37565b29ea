/*
 * Declares the registration view, data source and presenter: the presenter requests a verification
 * code for a string and observes phone, code and password input streams, and the view exposes
 * button state, code-button state, cue text and a countdown to drive.
 */
package com.jalrino.talk.ui.member.contract;

import com.jalrino.common.base.BaseModel;
import com.jalrino.common.base.BasePresenter;
import com.jalrino.common.base.BaseView;
import com.jalrino.talk.bean.VerificationCode;

import rx.Observable;

/**
 * Des：注册关联P-V-M
 */
public interface RegisterContract {

    interface RegisterView extends BaseView {
        String setCodeRequestData();

        void updateButton(Boolean status);

        void updateCode(Boolean status);

        void updateCue(String cue);

        void setCountDown();
    }

    interface RegisterDataSource extends BaseModel {
        Observable<VerificationCode> requestCodeData(String data);
    }

    abstract class RegisterPresenter extends BasePresenter<RegisterView, RegisterDataSource> {
        public abstract void requestCode(String data);

        public abstract void observeInputs(Observable<CharSequence> attrPhone, Observable<CharSequence> attrCode, Observable<CharSequence> attrPwd);
    }
}
