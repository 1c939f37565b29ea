/*
 * Parses a message's JSON extra into an immutable group-invitation card and holds small helpers
 * the invitation UI uses. parse() accepts only card type 1 with a non-blank group id, and any
 * parse error yields null instead of an exception. toJoinMode(), trimToLimit() and isActionable()
 * turn raw values into the join mode, a valid application reason and whether a card can still be
 * acted on.
 */
package com.jalrino.talk.ui.cxim;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

/** Group-invitation card parsed from a message's JSON payload. */
public final class InvitationCard {
    public final String groupId;
    public final String groupName;
    public final String inviterName;
    public final String inviterId;
    public final String portraitUrl;
    public final String description;
    public final int memberTotal;

    /**
     * UNKNOWN covers any join-mode value the server sends other than 0 or 1.
     */
    public enum JoinMode { UNKNOWN, APPLY, JOIN }

    private InvitationCard(@NonNull JSONObject object) {
        groupId = object.getString("gid");
        groupName = object.getString("group_name");
        inviterName = object.getString("name");
        // The mid field of the payload is the inviter's id, separate from the message id used
        // elsewhere.
        inviterId = object.getString("mid");
        portraitUrl = object.getString("portrait");
        description = object.getString("description");
        // getIntValue yields 0 when member_total is absent.
        memberTotal = object.getIntValue("member_total");
    }

    @NonNull
    public static JoinMode toJoinMode(int value) {
        // For example, 0 maps to JOIN, 1 to APPLY, and 2 or -1 to UNKNOWN.
        return value == 0 ? JoinMode.JOIN
                : value == 1 ? JoinMode.APPLY : JoinMode.UNKNOWN;
    }

    /**
     * Compares against one fixed sender id; null never matches.
     */
    public static boolean isBroadcastHelper(@Nullable String senderId) {
        return "BCST_HELPER1".equals(senderId);
    }

    /** Recognizes only card_type 1 with a non-blank gid; malformed JSON is ignored. */
    @Nullable
    public static InvitationCard parse(@Nullable String extra) {
        try {
            JSONObject json = JSON.parseObject(extra);
            if (json == null || json.getIntValue("card_type") != 1) return null;
            String group = json.getString("gid");
            if (group == null || group.trim().isEmpty()) return null;
            return new InvitationCard(json);
        } catch (RuntimeException unavailable) {
            return null;
        }
    }

    /** Returns a non-empty application reason of at most 100 characters. */
    @Nullable
    public static String trimToLimit(@Nullable String value) {
        if (value == null) return null;
        String trimmed = value.trim();
        // A reason of "  hi  " becomes "hi"; all-space input or 101 characters after trimming
        // gives null.
        return trimmed.isEmpty() || trimmed.length() > 100 ? null : trimmed;
    }

    /**
     * Statuses 0 to 2 are actionable unless the card is marked unresolved; 3 or any negative
     * status is not.
     */
    public static boolean isActionable(int status, boolean unresolved) {
        return !unresolved && status >= 0 && status <= 2;
    }
}
