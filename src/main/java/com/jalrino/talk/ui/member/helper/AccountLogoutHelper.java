/*
 * Logs the user out in one call: clears the account session, logs out of the NIM UI kit, clears
 * its user cache and destroys the drop manager instance, in that order.
 */
package com.jalrino.talk.ui.member.helper;

import com.jalrino.talk.ui.account.AccountSession;
import com.netease.nim.uikit.NimUIKit;
import com.netease.nim.uikit.UserCache;
import com.netease.nim.uikit.common.ui.drop.DropManager;

/**
 * Description: 功能描述：注销统一辅助工具类<br/>
 * 使用场景：需要注销的地方都可以使用<br/>
 */

public class AccountLogoutHelper {

    public static void logout() {
        AccountSession.clear();
        NimUIKit.logout();
        UserCache.clear();
        DropManager.getInstance().destroy();
    }
}
