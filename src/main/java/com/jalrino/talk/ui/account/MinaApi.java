package com.jalrino.talk.ui.account;

import android.content.Context;

import com.jalrino.talk.ui.api.ServerApi;

/**
 * Account client of the login, password, profile and wallet screens. Every call is one that
 * ApiUtils or ServerApi already makes under another name (the one whose request names its
 * endpoint), so each method hands its arguments over.
 */
public final class MinaApi {

    private MinaApi() {
    }

    /**
     * The callers' callback. It is both an ApiUtils and a ServerApi callback (the same two
     * methods), so it is passed on as it is to either client and to UserApi.
     */
    public interface ResultCallback<T> extends ApiUtils.ResultCallback<T>, ServerApi.ResultCallback<T> {
    }

    public static boolean isSuccessCode(String code) {
        return ApiUtils.isSuccessCode(code);
    }

    public static boolean isSuccess(String code) {
        return ApiUtils.isSuccessCode(code);
    }

    /** Unwraps the encrypted reply body into its JSON text. */
    public static String decryptResponse(String response) throws Exception {
        return ApiUtils.decryptResponse(response);
    }

    public static String decodeResponse(String response) throws Exception {
        return ApiUtils.decryptResponse(response);
    }

    /** Password login with phone, Mina ID or account (user/pwdLoginIM). */
    public static void login(Context context, String account, String password, ResultCallback<Void> callback) {
        ServerApi.loginWithPassword(context, account, password, callback);
    }

    /**
     * Finishes a login whose reply came from another service (the RID login): the raw reply is
     * handled like a login reply.
     */
    public static void loginWithToken(Context context, String rawResponse, String account, String password,
                                      ResultCallback<Void> callback) {
        ApiUtils.handleLoginResult(context, rawResponse, account, password, callback);
    }

    public static void handleLoginResult(Context context, String rawResponse, String account, String password,
                                         ResultCallback<Void> callback) {
        ApiUtils.handleLoginResult(context, rawResponse, account, password, callback);
    }

    /** Login on a new device with the SMS code sent for it (user/quickLoginIM). */
    public static void verifyLoginCode(Context context, String phone, String password, String code,
                                       ResultCallback callback) {
        ServerApi.quickLogin(context, phone, password, code, callback);
    }

    /** Whether the account is blocked and may appeal (backcxuser/userAppealStatus). */
    public static void queryAppealState(String account, ResultCallback<Void> callback) {
        ApiUtils.checkAppealStatus(account, callback);
    }

    public static boolean isLoggedIn() {
        return ApiUtils.hasLoginInfo();
    }

    public static boolean hasLoginInfo() {
        return ApiUtils.hasLoginInfo();
    }

    /** Sends the SMS code of a business type, with a dialog. */
    public static void sendSmsCode(Context context, String phone, String operType, String captcha,
                                   ResultCallback<Void> callback) {
        ApiUtils.getVerifyCode(context, phone, operType, captcha, callback);
    }

    /** Sends the SMS code of a business type, without a dialog. */
    public static void sendSmsCode(String phone, int operType, String captcha, ResultCallback<Void> callback) {
        ApiUtils.requestVerifyCode(phone, operType, captcha, callback);
    }

    public static void getVerifyCode(Context context, String phone, String operType, String captcha,
                                     ResultCallback<Void> callback) {
        ApiUtils.getVerifyCode(context, phone, operType, captcha, callback);
    }

    /** Checks an SMS code; the result is the ticket resetPassword takes. */
    public static void verifySmsCode(String phone, int type, String code, ResultCallback<String> callback) {
        ApiUtils.checkVerifyMsgNew(phone, type, code, callback);
    }

    public static void resetPassword(Context context, String phone, String code, String password,
                                     ResultCallback<Void> callback) {
        ApiUtils.resetLoginPassword(context, phone, code, password, callback);
    }

    public static void thirdLogin(ResultCallback<String> callback) {
        ApiUtils.thirdLogin(callback);
    }

    public static void addEventLog(Context context, String eventName, ResultCallback<String> callback) {
        ApiUtils.addEventLog(context, eventName, callback);
    }
}
