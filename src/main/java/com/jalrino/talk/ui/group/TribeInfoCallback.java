/*
 * Handles the reply to a tribe info request for a GroupMemberCache. On success it moves work onto
 * the cache's handler, drops stale, incomplete or other-group replies, then works out the tribe
 * level. It saves the role state with that level and notifies group listeners. Failures are
 * ignored.
 */
package com.jalrino.talk.ui.group;

import android.os.Handler;
import android.text.TextUtils;

import com.jalrino.talk.ui.api.ServerApi;
import com.jalrino.talk.ui.design.TribeLevelCatalog;
import com.jalrino.talk.ui.team.bean.TribeDataBean;

class TribeInfoCallback implements ServerApi.ResultCallback<TribeDataBean> {
    final GroupMemberCache.TribeRequest owner;
    final long requestToken;

    TribeInfoCallback(GroupMemberCache.TribeRequest owner, long requestToken) {
        this.owner = owner;
        this.requestToken = requestToken;
    }

    @Override
    public void onSuccess(TribeDataBean result) {
        Handler handler = owner.cache.handler;
        // Reads and writes to the cache happen on the handler's thread, not on the thread that
        // delivers the callback.
        handler.post(() -> {
            // A reply whose token the cache no longer reports as fresh is discarded, as is any
            // reply missing the tribe.
            if (!owner.cache.isFresh(requestToken) || result == null || result.getResultData() == null || result.getResultData().getTribe() == null) {
                return;
            }
            TribeDataBean.ResultDataBean.TribeBean tribe = result.getResultData().getTribe();
            // A tribe whose id differs from the cache's current group id is ignored.
            if (!TextUtils.equals(owner.cache.groupId, tribe.getTid())) {
                return;
            }
            // The level is null only when the server sent no minimum-visible-members value and the
            // catalog revision is 0 or less; otherwise TribeLevelCatalog resolves it from members,
            // level and that minimum.
            TribeLevelCatalog.Level level = tribe.getLevel_minimum_visible_members() == null
                    && TribeLevelCatalog.getCurrent().revision <= 0L
                            ? null
                            : TribeLevelCatalog.resolveLevel(tribe.getMembers(), tribe.getLevel(), tribe.getLevel_minimum_visible_members());
            // A null level stores a null code.
            GroupMemberCache.saveRoleState(owner.cache.userId, owner.cache.groupId, true, level == null ? null : level.code);
            owner.cache.notifyGroupChanged();
        });
    }

    @Override
    public void onFailed(String errorCode, String errorMsg) {
    }
}
