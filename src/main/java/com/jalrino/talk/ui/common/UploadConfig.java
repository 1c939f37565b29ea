package com.jalrino.talk.ui.common;

import com.jalrino.talk.ui.account.UserSession;

/**
 * The three session values an object-storage upload is signed for, read on the caller's thread and
 * passed to CosUploader.upload(scene, path, userId, account, token): the user id, the account
 * and the user token of the signed-in user.
 */
public final class UploadConfig {
    private UploadConfig() {
    }

    /** The signed-in user's id (CosUploader's userId argument). */
    public static String secretId() {
        return UserSession.getUserId();
    }

    /** The signed-in account (CosUploader's username argument). */
    public static String bucket() {
        return UserSession.getAccount();
    }

    /** The signed-in user's token (CosUploader's userToken argument). */
    public static String uploadToken() {
        return UserSession.getToken();
    }
}
