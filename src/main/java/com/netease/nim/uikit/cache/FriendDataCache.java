package com.netease.nim.uikit.cache;

import com.jalrino.talk.ui.team.StarTargetKeys;

/**
 * Reads per-friend flags from a friend's local extension JSON. A friend is starred when
 * "star_target" is "1" (the value UserDataActivity writes).
 */
public class FriendDataCache {

    private static final FriendDataCache INSTANCE = new FriendDataCache();

    public static FriendDataCache getInstance() {
        return INSTANCE;
    }

    private FriendDataCache() {
    }

    public boolean isStarFriend(String localExt) {
        return TeamDataCache.readFlag(localExt, StarTargetKeys.STAR_TARGET);
    }

    /** Nothing is cached across sessions; kept for NimUIKit.clearCache. */
    public void clear() {
    }
}
