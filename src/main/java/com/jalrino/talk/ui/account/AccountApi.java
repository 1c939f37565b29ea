package com.jalrino.talk.ui.account;

import android.content.Context;

import java.util.List;

/**
 * Account calls of the appeal and wallet phone-check screens, handed to the requests ApiUtils
 * already makes.
 */
public final class AccountApi {

    private AccountApi() {
    }

    /** The callers' callback; it is an ApiUtils callback, so it is passed on as it is. */
    public interface ResultCallback<T> extends ApiUtils.ResultCallback<T> {
    }

    /** Sends the SMS code of the given business type (msg/getVerifyCode). */
    public static void sendVerifyCode(Context context, String phone, String operType, String captcha, ResultCallback<Void> callback) {
        ApiUtils.getVerifyCode(context, phone, operType, captcha, callback);
    }

    /** Submits a blocked account's appeal with its uploaded video (backcxuser/userAppeal). */
    public static void submitAppeal(String account, String friendCount, String cardType, List<String> fileUrls,
                                    ResultCallback<Void> callback) {
        ApiUtils.submitAppeal(account, friendCount, cardType, fileUrls, callback);
    }
}
