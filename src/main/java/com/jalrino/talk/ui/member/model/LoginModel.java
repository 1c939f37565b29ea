/*
 * Login data source whose requestLoginData returns null for any name, so callers get no stream to
 * subscribe to.
 */
package com.jalrino.talk.ui.member.model;

import com.jalrino.talk.greendao.Entity.UserItem;
import com.jalrino.talk.ui.member.contract.LoginContract;

import rx.Observable;

public class LoginModel implements LoginContract.LoginDataSource {
    @Override
    public Observable<UserItem> requestLoginData(String name) {
        return null;
    }
}
