/*
 * Maps a group member's status, call permission and a server reason code to short status labels
 * and hint sentences about calling the assistant in a group. It also builds a creator label and a
 * combined can-call check. Checks run in priority order: membership first, then permission with
 * its reason, then the on/off switch.
 */
package com.jalrino.talk.ui.agent;

import androidx.annotation.Nullable;

final class GroupCallMessages {
    private GroupCallMessages() {
    }

    static String statusText(@Nullable String membershipStatus, boolean callAllowed, boolean callOn) {
        // Passes an empty reason, which matches no code, so a disallowed call falls through to the
        // generic unavailable label.
        return statusTextWithReason(membershipStatus, callAllowed, callOn, "");
    }

    static String statusTextWithReason(@Nullable String membershipStatus,
                                       boolean callAllowed,
                                       boolean callOn,
                                       @Nullable String reason) {
        if ("blocked".equals(membershipStatus)) {
            return "已被封禁";
        }
        if ("removed".equals(membershipStatus)) {
            return "已被移出";
        }
        // Any status other than joined, null included, is shown as awaiting invitation.
        if (!"joined".equals(membershipStatus)) {
            return "待邀请入群";
        }
        if (!callAllowed) {
            if ("service_disabled".equals(reason)) {
                return "群内调用暂未开放";
            }
            if ("agent_disconnected".equals(reason)) {
                return "助理未连接群通道";
            }
            if ("group_muted".equals(reason)) {
                return "群已全员禁言";
            }
            if ("ownership_changed".equals(reason)) {
                return "群主变更，需重新授权";
            }
            if ("group_unavailable".equals(reason)) {
                return "群当前不可用";
            }
            return "群调用暂不可用";
        }
        // callOn only matters once the member has joined and calls are allowed.
        return callOn ? "已开放调用" : "调用未开启";
    }

    /**
     * Uses the same reason codes as statusTextWithReason; a null or unknown reason gets a generic
     * refresh-and-retry hint.
     */
    static String reasonHint(@Nullable String reason) {
        if ("service_disabled".equals(reason)) {
            return "服务端尚未开放群调用，请联系管理员完成配置。";
        }
        if ("agent_disconnected".equals(reason)) {
            return "请助理创建者连接支持群聊的 Agent，然后刷新状态。";
        }
        if ("group_muted".equals(reason)) {
            return "全员禁言期间助理不响应群内调用。";
        }
        if ("ownership_changed".equals(reason)) {
            return "群主变更后，需由当前群主重新邀请并授权助理。";
        }
        if ("group_unavailable".equals(reason)) {
            return "请先核对群是否已被限制或解散。";
        }
        return "暂时无法确认群调用状态，请刷新后重试。";
    }

    static String creatorLabel(@Nullable String creatorId, @Nullable String currentUserId, @Nullable String creatorName) {
        // Matching is by id, so a null currentUserId never counts as the creator. A blank
        // creatorName falls back to the other-member label; otherwise the trimmed name is used.
        if (creatorId != null && creatorId.equals(currentUserId)) {
            return "我创建";
        }
        return creatorName != null && !creatorName.trim().isEmpty()
                ? creatorName.trim() + "创建"
                : "其他成员创建";
    }

    static boolean canCall(boolean callAllowed, boolean joined, boolean muted) {
        return callAllowed && joined && !muted;
    }
}
