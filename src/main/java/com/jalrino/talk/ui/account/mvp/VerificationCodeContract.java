/*
 * Defines the MVP contract for the verification-code screen. The presenter requests a code for a
 * phone number and binds the phone, code and secret input streams for validation. The model
 * returns the server's VerificationCode as an Observable. The view shows hint text, toggles the
 * code and submit buttons and starts a countdown.
 */
package com.jalrino.talk.ui.account.mvp;

import com.jalrino.common.base.BaseModel;
import com.jalrino.common.base.BasePresenter;
import com.jalrino.common.base.BaseView;
import com.jalrino.talk.bean.VerificationCode;

import rx.Observable;

public interface VerificationCodeContract {

    /**
     * 视图类
     */
    interface VerificationCodeView extends BaseView {


        String setCodeRequestData();

        void updateCue(String cue);

        void updateCode(Boolean isClick);

        void updateButton(Boolean isClick);

        void setCountDown();
    }

    /**
     * 逻辑处理层
     */
    abstract class VerificationCodePresenter extends BasePresenter<VerificationCodeView, VerificationCodeModel> {
        public abstract void requestCode(String phone);

        public abstract void bindInputValidation(Observable<CharSequence> phone,Observable<CharSequence> code,Observable<CharSequence> secret);

    }

    /**
     * 数据交互层
     */
    interface VerificationCodeModel extends BaseModel {
        Observable<VerificationCode> requestCodeData(String json);
    }
}
