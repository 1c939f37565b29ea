/*
 * Maps numeric member roles 0, 1 and 2, and tribe level codes, to fixed display labels.
 * getRoleNameWithOwner and getRoleNameForAdmin first give role 0 a special label when
 * isSystemAdmin is set, then defer to getMemberRoleName or getMemberRoleLabel. The ForOwner and
 * ForGroup variants are plain delegations.
 */
package com.jalrino.talk.ui.role;

public final class RoleText {
    private RoleText() {}

    public static String getRoleNameWithOwner(Integer role, Boolean isOwner, String currentTribeLevel, boolean isSystemAdmin) {
        // Only role 0 together with isSystemAdmin takes this branch; roles 1 and 2 ignore the
        // flag.
        if (role != null && role == 0 && isSystemAdmin) return "\u7cfb\u7edf\u7ba1\u7406\u5458";
        return getMemberRoleName(role, isOwner, currentTribeLevel);
    }

    public static String getRoleNameForOwner(Integer role, Boolean isOwner, String currentTribeLevel, boolean isSystemAdmin) {
        return getRoleNameWithOwner(role, isOwner, currentTribeLevel, isSystemAdmin);
    }

    public static String getRoleNameForGroup(Integer role, Boolean isOwner, String currentTribeLevel) {
        return getMemberRoleName(role, isOwner, currentTribeLevel);
    }

    public static String getRoleNameForAdmin(Integer role, boolean isOwner, boolean isSystemAdmin) {
        if (role != null && role == 0 && isSystemAdmin) return "\u7cfb\u7edf\u7ba1\u7406\u5458";
        // The isOwner argument is passed on as getMemberRoleLabel's isTribe parameter.
        return getMemberRoleLabel(role, isOwner);
    }

    /**
     * A null level and any unrecognised level code both yield the same default label.
     */
    public static String getTribeLevelTitle(String level) {
        if (level == null) return "\u90e8\u843d\u4e3b";
        switch (level) {
            case "universe": return "\u5b87\u5b99\u4e3b\u7406\u4eba";
            case "supergalaxy": return "\u661f\u57df\u4e3b\u7406\u4eba";
            case "galaxy": return "\u661f\u7cfb\u4e3b\u7406\u4eba";
            case "planet": return "\u661f\u7403\u4e3b\u7406\u4eba";
            case "continent": return "\u5927\u9646\u9886\u8896";
            case "empire": return "\u5e1d\u56fd\u9886\u8896";
            case "city": return "\u57ce\u4e3b";
            case "town": return "\u9547\u957f";
            case "village": return "\u6751\u957f";
            case "tribe": return "\u914b\u957f";
            default: return "\u90e8\u843d\u4e3b";
        }
    }

    /**
     * Returns an empty string for a null role, for role 2 with a null isOwner, and for every role
     * other than 1 or 2, so plain members (role 0) get no label here. For role 2 with isOwner true
     * the title comes from getTribeLevelTitle, so level "city" yields the city label.
     */
    public static String getMemberRoleName(Integer role, Boolean isOwner, String currentTribeLevel) {
        if (role == null) return "";
        if (role == 1) return "\u7ba1\u7406\u5458";
        if (isOwner == null) return "";
        if (role == 2) return isOwner ? getTribeLevelTitle(currentTribeLevel) : "\u7fa4\u4e3b";
        return "";
    }

    /**
     * Unlike getMemberRoleName, every input yields a non-empty label. Null and out-of-range roles
     * get the pending label, and isTribe only matters for role 2.
     */
    public static String getMemberRoleLabel(Integer role, boolean isTribe) {
        if (role == null) return "\u8eab\u4efd\u5f85\u786e\u8ba4";
        if (role == 2) return isTribe ? "\u90e8\u843d\u4e3b" : "\u7fa4\u4e3b";
        if (role == 1) return "\u7ba1\u7406\u5458";
        if (role == 0) return "\u6210\u5458";
        return "\u8eab\u4efd\u5f85\u786e\u8ba4";
    }
}
