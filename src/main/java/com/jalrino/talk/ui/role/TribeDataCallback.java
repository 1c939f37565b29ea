/*
 * Receives tribe details for the group of a GroupRoleCache fetch. On the main thread, it stores
 * the tribe flag with a resolved level code, but only while the fetch token is still current and
 * the tribe id matches the group. Failures write nothing.
 */
package com.jalrino.talk.ui.role;

import android.text.TextUtils;

import com.jalrino.talk.ui.account.MinaApi;
import com.jalrino.talk.ui.design.TribeLevelCatalogs;
import com.jalrino.talk.ui.team.bean.TribeDataBean;

class TribeDataCallback implements MinaApi.ResultCallback<TribeDataBean> {
    final GroupRoleCache cache;
    final long token;

    TribeDataCallback(GroupRoleCache cache, long token) {
        this.cache = cache;
        this.token = token;
    }

    @Override
    public void onSuccess(TribeDataBean result) {
        cache.mainHandler.post(() -> {
            // Staleness is checked after posting, so a refresh started before this runs still
            // makes the result be dropped.
            if (!cache.isCurrentToken(token)
                    || result == null || result.getResultData() == null || result.getResultData().getTribe() == null) {
                return;
            }
            TribeDataBean.ResultDataBean.TribeBean tribe = result.getResultData().getTribe();
            if (!TextUtils.equals(cache.groupId, tribe.getTid())) return;

            // Level resolution runs when the tribe reports a minimum visible member count or a
            // catalog revision is loaded. Otherwise a null code is stored, which still sets the
            // flag true and renews all three timestamps.
            long revision = TribeLevelCatalogs.getCatalog().revision;
            TribeLevelCatalogs.LevelRange resolved =
                    tribe.getLevel_minimum_visible_members() != null || revision > 0
                    ? TribeLevelCatalogs.resolveLevel(tribe.getMembers(), tribe.getLevel(),
                            tribe.getLevel_minimum_visible_members())
                    : null;
            GroupRoleCache.cacheAdminInfo(cache.userId, cache.groupId, true,
                    resolved != null ? resolved.levelCode : null
            );
            cache.notifyCurrentGroup();
        });
    }

    @Override
    public void onFailed(String code, String message) {
    }
}
