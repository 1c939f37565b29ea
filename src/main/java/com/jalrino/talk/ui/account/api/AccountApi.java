package com.jalrino.talk.ui.account.api;

import android.content.Context;

import com.jalrino.talk.greendao.Entity.DeletedAndClearedMessages;
import com.jalrino.talk.ui.api.ServerApi;
import com.jalrino.talk.ui.personal.model.AuthenticatedInfo;
import com.jalrino.talk.ui.personal.model.FoundResponse;

import java.util.List;

/**
 * Account calls of the start, login and profile screens. Each one is a request UserApi already
 * makes, so this class only hands the arguments over.
 */
public final class AccountApi {

    private AccountApi() {
    }

    /** Version name sent as current_version with every request. */
    public static String getAppVersion(Context context) {
        return UserApi.getAppVersion(context);
    }

    /** Same value as getAppVersion, under the name TribeApi uses. */
    public static String getVersionName(Context context) {
        return UserApi.getAppVersion(context);
    }

    /** The app switch JSON (application/searchCxswitch); Splash stores it in UserPrefs. */
    public static void fetchAppSwitch(ServerApi.ResultCallback<String> callback) {
        UserApi.getCxSwitch(callback);
    }

    /** Uploads the deleted and cleared conversation records not yet synced. */
    public static void syncDeletedMessages(List<DeletedAndClearedMessages> deletedMessages,
                                           List<DeletedAndClearedMessages> clearMessages,
                                           ServerApi.ResultCallback<String> callback) {
        UserApi.syncDeletedMessages(deletedMessages, clearMessages, callback);
    }

    /**
     * Binds the phone to the WeChat openid with the SMS code and logs in (UserApi.loginByCode).
     */
    public static void bindPhone(Context context, String openid, String phone, String code, String firstLogin,
                                 ServerApi.ResultCallback<Void> callback) {
        UserApi.loginByCode(context, openid, phone, code, firstLogin, callback);
    }

    /** Whether the phone is already bound to another account (user/verifyPhone). */
    public static void queryPhoneRegisterState(String openid, String phone, ServerApi.ResultCallback<String> callback) {
        UserApi.verifyPhone(openid, phone, callback);
    }

    /** The stored real-name details of the current user. */
    public static void getAuthenticatedInfo(ServerApi.ResultCallback<AuthenticatedInfo> callback) {
        UserApi.getRealNameInfo(callback);
    }

    /** Checks name and ID number before an account deletion. */
    public static void verifyRealName(String realName, String idCard, ServerApi.ResultCallback<Void> callback) {
        UserApi.checkAccountDeletion(realName, idCard, callback);
    }

    /** Changes the bound phone with the SMS code. */
    public static void modifyPhone(String phone, String code, ServerApi.ResultCallback<String> callback) {
        UserApi.changePhone(phone, code, callback);
    }

    /**
     * Whether the user may still change the bound phone (modifyPhone/checkRemainNum); success
     * carries no data, and code 20002 means real-name authentication is missing.
     */
    @SuppressWarnings("unchecked")
    public static void checkChangePhone(ServerApi.ResultCallback<FoundResponse> callback) {
        UserApi.checkPhoneModifyRemaining(callback);
    }

    /**
     * Starts the change to the new phone with its SMS code (user/modifyPhone/first); the reply
     * JSON goes to the callback for the verification step.
     */
    public static void verifyChangePhoneCode(String phone, String code, String faceType,
                                             ServerApi.ResultCallback<String> callback) {
        UserApi.startPhoneModify(phone, code, faceType, callback);
    }
}
