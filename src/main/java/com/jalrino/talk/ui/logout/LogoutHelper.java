/*
 * Logs out by calling the app server and NIM UI kit logout, then clearing the user cache and
 * destroying the shared DropManager instance.
 */
package com.jalrino.talk.ui.logout;

import com.jalrino.talk.ui.api.ServerApi;
import com.netease.nim.uikit.NimUIKit;
import com.netease.nim.uikit.UserCache;
import com.netease.nim.uikit.common.ui.drop.DropManager;

public class LogoutHelper {

    public static void logout() {
        // 清理缓存&注销监听&清除状态
        ServerApi.logout();
        NimUIKit.logout();
        UserCache.clear();
        DropManager.getInstance().destroy();
    }
}
