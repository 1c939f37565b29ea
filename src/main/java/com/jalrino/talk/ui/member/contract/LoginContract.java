/*
 * Declares the login view, data source and presenter; the presenter is a BasePresenter typed by
 * the other two, and observeInputs turns account and password input streams into button and cue
 * updates.
 */
package com.jalrino.talk.ui.member.contract;

import com.jalrino.common.base.BaseModel;
import com.jalrino.common.base.BasePresenter;
import com.jalrino.common.base.BaseView;
import com.jalrino.talk.greendao.Entity.UserItem;

import rx.Observable;

/**
 * Des：登录页相关P-V-M
 */
public interface LoginContract {

    interface LoginView extends BaseView {
        void returnLoginData(UserItem userItem);

        String setLoginRequestData();

        void updateButton(Boolean status);

        /**
         * An empty string clears the cue; LoginPresenterImpl passes empty text once the checked
         * input is valid.
         */
        void updateCue(String cue);
    }

    interface LoginDataSource extends BaseModel {
        Observable<UserItem> requestLoginData(String data);
    }

    abstract class LoginPresenter extends BasePresenter<LoginView, LoginDataSource> {
        public abstract void observeInputs(Observable<CharSequence> nameObservable, Observable<CharSequence> passWordObservable);

        public abstract void onAccountChanged(String account);
    }

}
