/*
 * Integer IDs that tell unread-reminder badges apart. Values 0 to 10 are all distinct, and INVALID
 * is -1, outside that range.
 */
package com.netease.nim.uikit.reminder;

/**
 * 未读红点ID,比如会话列表SESSION，联系人页面CONTACT，设置页面SETTING。
 */
public class ReminderId {

    // 最近联系人列表
    public static final int SESSION = 0;

    // 通讯录
    public static final int CONTACT = 1;

    // 设置
    public static final int SETTING = 2;

    // 群组相关
    public static final int TEAM_INVALID = 3;

    // 朋友圈消息
    public static final int FRIEND_CIRCLE = 4;

    // 部落通知
    public static final int TRIBE_APPLY_JOIN_TEAM = 5;

    /**
     * These IDs carry no label and continue the numbering from 6 up to 10.
     */
    public static final int TEAM_NEW_MSG_NOTICE = 6;
    public static final int NEW_CONTACT = 7;
    public static final int NEW_SESSION = 8;
    public static final int FRIEND_CIRCLE_NEW_CONTENT = 9;
    public static final int TRIBE_NEW_ONLINE = 10;
    public static final int INVALID = -1;
}
