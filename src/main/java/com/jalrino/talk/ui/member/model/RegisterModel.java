/*
 * Registration data source whose verification-code request returns null for any number, so no code
 * stream is produced.
 */
package com.jalrino.talk.ui.member.model;

import com.jalrino.talk.bean.VerificationCode;
import com.jalrino.talk.ui.member.contract.RegisterContract;

public class RegisterModel implements RegisterContract.RegisterDataSource{
    @Override
    public rx.Observable<VerificationCode> requestCodeData(String number) {
        return null;
    }
}
