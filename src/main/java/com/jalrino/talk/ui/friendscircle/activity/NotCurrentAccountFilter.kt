/*
 * A predicate that is true for moments whose accid differs from the account currently held in
 * UserCache.
 */
package com.jalrino.talk.ui.friendscircle.activity

import com.jalrino.talk.ui.friendscircle.entity.MomentsBean
import com.netease.nim.uikit.UserCache

internal object NotCurrentAccountFilter : (MomentsBean) -> Boolean {
    override fun invoke(momentsBean: MomentsBean): Boolean {
        return momentsBean.getAccid() != UserCache.getAccount()
    }
}
