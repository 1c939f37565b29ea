/*
 * Maps a profile's relation flags to the one primary button shown, each constant carrying its
 * label and whether the button can be clicked.
 */
package com.jalrino.talk.ui.team.state;

public enum ProfilePrimaryAction {
    NONE("", false),
    LOADING("正在加载…", false),
    ADD("添加好友", true),
    WAITING("等待验证", false),
    ACCEPT("通过验证", true),
    MESSAGE("发送消息", true);

    public final String label;
    public final boolean enabled;

    ProfilePrimaryAction(String label, boolean enabled) {
        this.label = label;
        this.enabled = enabled;
    }

    /**
     * Check order settles overlaps: a blacklisted, self or robot profile gets NONE even when it is
     * a friend, and a friend gets MESSAGE before allowStrangerClaim can hide the button.
     */
    public static ProfilePrimaryAction resolve(boolean relationLoaded, boolean blacklisted,
                                               boolean selfOrRobot, boolean allowStrangerClaim,
                                               boolean friend, boolean incomingRequest,
                                               boolean waitingForAcceptance) {
        if (blacklisted || selfOrRobot) return NONE;
        if (!relationLoaded) return LOADING;
        if (friend) return MESSAGE;
        if (allowStrangerClaim) return NONE;
        if (incomingRequest) return ACCEPT;
        return waitingForAcceptance ? WAITING : ADD;
    }
}
