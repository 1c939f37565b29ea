/*
 * Parses invitation card message content into immutable fields and provides the small rules the
 * join sheet relies on. These rules map a group definition or type code to a kind or join mode,
 * validate the apply text, and decide whether a group state can be joined. Parsing is lenient:
 * malformed content or a blank group id yields null rather than an exception.
 */
package com.jalrino.talk.ui.chat;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

public final class InvitationCard {
    public enum JoinMode { UNKNOWN, APPLY, JOIN }

    public enum GroupKind {
        UNKNOWN("群聊"), GROUP("群组"), TRIBE("部落");

        public final String label;

        GroupKind(String label) { this.label = label; }
        public String invitationTitle() { return label + "邀请"; }
    }

    public final String groupId, inviterId, cardName, portrait, description;
    public final String groupName;
    public final int memberTotal;
    public final GroupKind groupKind;

    private InvitationCard(JSONObject json) {
        Object kind = json.get("group_kind");
        // Compared as strings. Any other value or type, or a missing key, becomes UNKNOWN, which
        // lets the sheet fall back to the kind from loaded details.
        groupKind = "tribe".equals(kind) ? GroupKind.TRIBE
                : "group".equals(kind) ? GroupKind.GROUP : GroupKind.UNKNOWN;
        groupId = json.getString("gid");
        groupName = json.getString("group_name");
        cardName = json.getString("name");
        // The inviter id is read from the mid field of the card JSON.
        inviterId = json.getString("mid");
        portrait = json.getString("portrait");
        description = json.getString("description");
        // getIntValue gives 0 when member_total is absent.
        memberTotal = json.getIntValue("member_total");
    }

    public static boolean isBroadcastHelper(String senderId) {
        return "BCST_HELPER1".equals(senderId);
    }

    public static InvitationCard parse(String content) {
        try {
            JSONObject json = JSON.parseObject(content);
            // Only card_type 1 with a non-blank gid counts as a card. Runtime exceptions from
            // fastjson on malformed text are caught below and turn into null.
            if (json != null && json.getIntValue("card_type") == 1 && json.getString("gid") != null
                    && !json.getString("gid").trim().isEmpty())
                return new InvitationCard(json);
        } catch (RuntimeException ignored) {
            // 无法解析的内容不视为邀请卡片。
        }
        return null;
    }

    public static GroupKind parseGroupKind(String definitionJson) {
        // null means the definition is unknown, while an empty or blank string is read as an
        // ordinary group.
        if (definitionJson == null) return GroupKind.UNKNOWN;
        if (definitionJson.trim().isEmpty()) return GroupKind.GROUP;
        try {
            JSONObject definition = JSON.parseObject(definitionJson);
            if (definition == null) return GroupKind.UNKNOWN;
            // Without a tribe entry it is a plain group. With one, tribe must be an object holding
            // a numeric mode, or the result is UNKNOWN.
            if (!definition.containsKey("tribe")) return GroupKind.GROUP;
            Object tribe = definition.get("tribe");
            if (!(tribe instanceof JSONObject)) return GroupKind.UNKNOWN;
            Object mode = ((JSONObject) tribe).get("mode");
            if (!(mode instanceof Number)) return GroupKind.UNKNOWN;
            // Comparing doubleValue accepts 1 and 1.0 alike. For example, {"tribe":{"mode":1}}
            // gives TRIBE, mode 0 gives GROUP, and mode 2 gives UNKNOWN.
            return ((Number) mode).doubleValue() == 1d ? GroupKind.TRIBE
                    : ((Number) mode).doubleValue() == 0d ? GroupKind.GROUP : GroupKind.UNKNOWN;
        } catch (RuntimeException ignored) {
            return GroupKind.UNKNOWN;
        }
    }

    public GroupKind resolveGroupKind(GroupKind detailKind) {
        // The card's own kind takes precedence; detailKind is used only when the card has none,
        // and a null detailKind stays UNKNOWN.
        if (groupKind != GroupKind.UNKNOWN) return groupKind;
        return detailKind == null ? GroupKind.UNKNOWN : detailKind;
    }

    public static JoinMode joinModeOf(int type) {
        // 0 maps to JOIN and 1 to APPLY; every other code is UNKNOWN, which the sheet treats as
        // not loaded and offers retry.
        return type == 0 ? JoinMode.JOIN : type == 1 ? JoinMode.APPLY : JoinMode.UNKNOWN;
    }

    public static String trimToLimit(String raw) {
        if (raw == null) return null;
        // Returns the trimmed text only when it is 1 to 100 UTF-16 units long. "  hi  " gives
        // "hi", while a blank string or 101 units gives null, which keeps the apply button
        // disabled.
        String value = raw.trim();
        return value.isEmpty() || value.length() > 100 ? null : value;
    }

    public static boolean isJoinableState(int groupType, boolean forbidden) {
        // Joinable only when not forbidden and groupType lies in 0..2 inclusive; e.g. 2 is
        // joinable, while 3 or -1 are not.
        return !forbidden && groupType >= 0 && groupType <= 2;
    }
}
