/*
 * Defines the login screen's MVP contract. The view supplies request data and shows hints, a
 * button state and the returned UserItem. The presenter binds the username and password input
 * streams for validation and starts login. The model turns a JSON string into an Observable of
 * UserItem.
 */
package com.jalrino.talk.ui.account.mvp;

import com.jalrino.common.base.BaseModel;
import com.jalrino.common.base.BasePresenter;
import com.jalrino.common.base.BaseView;
import com.jalrino.talk.greendao.Entity.UserItem;

import rx.Observable;

public interface LoginContract {
    /**
     * 视图类
     */
    interface LoginView extends BaseView {
        String setLoginRequestData();

        void returnLoginData(UserItem loginItem);


        void updateCue(String cue);

        void updateButton(Boolean enable);
    }

    /**
     * 逻辑处理层
     */
    abstract class LoginPresenter extends BasePresenter<LoginView, LoginModel> {
        public abstract void bindInputValidation(Observable<CharSequence> username, Observable<CharSequence> password);

        public abstract void login(String username);
    }

    /**
     * 数据交互层
     */
    interface LoginModel extends BaseModel {
        Observable<UserItem> requestLoginData(String json);
    }

}
