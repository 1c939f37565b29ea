/*
 * Maps level codes and numeric group roles to display titles, where 0 is a member, 1 an admin and
 * 2 an owner. levelTitle returns its default title for a null or unknown code.
 */
package com.jalrino.talk.ui.group;

/**
 * Display names for group roles and tribe levels.
 */
public final class RoleNames {

    private RoleNames() {
    }

    public static String levelTitle(String level) {
        if (level == null) {
            return "部落主";
        }
        switch (level) {
            case "planet":
                return "星球主理人";
            case "galaxy":
                return "星系主理人";
            case "universe":
                return "宇宙主理人";
            case "continent":
                return "大陆领袖";
            case "empire":
                return "帝国领袖";
            case "city":
                return "城主";
            case "town":
                return "镇长";
            case "village":
                return "村长";
            case "supergalaxy":
                return "星域主理人";
            case "tribe":
                return "酋长";
            default:
                return "部落主";
        }
    }

    /**
     * Returns exactly what resolveRoleTitle returns.
     */
    public static String roleTitle(Integer role, Boolean isLevelOwner, String levelCode) {
        return resolveRoleTitle(role, isLevelOwner, levelCode);
    }

    /**
     * Members and unknown roles get empty text, which hides the badge in RoleBadgeStyle. Example:
     * role 2 with isLevelOwner null gives empty text, while role 1 gets the admin title whatever
     * isLevelOwner is.
     */
    public static String resolveRoleTitle(Integer role, Boolean isLevelOwner, String levelCode) {
        if (role == null) {
            return "";
        }
        if (role == 1) {
            return "管理员";
        }
        if (isLevelOwner == null) {
            return "";
        }
        if (role == 2) {
            return isLevelOwner ? levelTitle(levelCode) : "群主";
        }
        return "";
    }

    /**
     * Unlike the badge title, a level owner always gets levelTitle's default title here, never a
     * level-specific one. Null or unknown roles get the pending-identity text.
     */
    public static String identityLabel(Integer role, boolean isLevelOwner) {
        if (role == null) {
            return "身份待确认";
        }
        if (role == 2) {
            return isLevelOwner ? "部落主" : "群主";
        }
        if (role == 1) {
            return "管理员";
        }
        if (role == 0) {
            return "成员";
        }
        return "身份待确认";
    }
}
