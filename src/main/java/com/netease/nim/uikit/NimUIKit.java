package com.netease.nim.uikit;

import android.content.Context;

import com.netease.nim.uikit.cache.FriendDataCache;
import com.netease.nim.uikit.cache.TeamDataCache;

/**
 * Entry point of the UI kit: holds the application context and the logged-in account, and
 * clears the kit's caches on logout.
 */
public final class NimUIKit {

    private static Context context;
    private static String account;

    private NimUIKit() {
    }

    /**
     * Keeps the application context, so an Activity passed in is not held.
     */
    public static void init(Context ctx) {
        if (ctx == null) {
            return;
        }
        Context app = ctx.getApplicationContext();
        context = app != null ? app : ctx;
        if (UserCache.getContext() == null) {
            UserCache.setContext(context);
        }
    }

    public static Context getContext() {
        return context;
    }

    public static String getAccount() {
        return account;
    }

    public static void setAccount(String account) {
        NimUIKit.account = account;
    }

    /**
     * Drops the account and the kit's caches; the context stays.
     */
    public static void logout() {
        account = null;
        clearCache();
    }

    public static void clearCache() {
        TeamDataCache.getInstance().clear();
        FriendDataCache.getInstance().clear();
    }
}
