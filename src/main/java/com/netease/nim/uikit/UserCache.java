/*
 * Holds process-wide static state for the signed-in user: the account, a user id, the application
 * context and a main-task-launching flag. Every caller reads and writes these fields with no
 * synchronization.
 */
package com.netease.nim.uikit;

import android.content.Context;
import android.text.TextUtils;

import com.jalrino.talk.ui.api.UserPrefs;

/**
 * 用户缓存管理器
 */
public class UserCache {

    private static String mUserID;
    private static String account;
    private static boolean mainTaskLaunching;
    private static Context context;

    public static void clear() {
        // Resets only account. mUserID, context and the flag keep their values, and NimUIKit is
        // not updated.
        account = null;
    }

    public static void setAccount(String account) {
        UserCache.account=account;
        // Also pushes the account to NimUIKit, so both copies stay the same.
        NimUIKit.setAccount(account);
    }

    public static void setContext(Context ctx) {
        // Keeps the application context, not the caller, so the static field does not hold an
        // activity; ctx must not be null.
        context = ctx.getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }

    public static String getAccount() {
        return account;
    }

    public static String getmUserID() {
        // While the cached id is null or empty, each call reads UserPrefs again until it returns a
        // non-empty id.
        if(TextUtils.isEmpty(mUserID)){
            mUserID = UserPrefs.getId();
        }
        return mUserID;
    }

    public static void setmUserID(String mUserID) {
        UserCache.mUserID = mUserID;
    }

    public static boolean isMainTaskLaunching() {
        return mainTaskLaunching;
    }

    public static void setMainTaskLaunching(boolean mainTaskLaunching) {
        UserCache.mainTaskLaunching = mainTaskLaunching;
    }
}
