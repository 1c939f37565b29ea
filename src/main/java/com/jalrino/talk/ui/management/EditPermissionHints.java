/*
 * Returns the message explaining why the current user may not edit the group profile, or null when
 * editing is allowed.
 */
package com.jalrino.talk.ui.management;

import java.util.Collection;

/** Presentation hints for group-profile editing. */
public final class EditPermissionHints {
    private EditPermissionHints() {}

    // myRole: 0 member, 1 admin, 2 owner.
    public static String editDeniedReason(
            boolean capabilityResolved,
            boolean unknownRole,
            int myRole,
            Collection<String> snapshotFields,
            String disabledReasonCode) {
        // Role is checked before capability, so an out-of-range role gets the refresh message even
        // while capability is unresolved.
        if (unknownRole || myRole < 0 || myRole > 2) {
            return "当前已无编辑权限，请刷新成员信息";
        }
        if (!capabilityResolved) {
            return "owner_conflict".equals(disabledReasonCode)
                    ? "部落管理身份信息异常，请联系群主或客服处理"
                    : "部落管理暂不可用，请稍后重试";
        }
        // An admin needs "info" among the snapshot fields, and a null collection denies editing.
        if (myRole == 2
                || (myRole == 1
                && snapshotFields != null
                && snapshotFields.contains("info"))) {
            return null;
        }
        if (myRole == 1) {
            return "尚未获得部落资料编辑权限，请联系群主授权";
        }
        return "只有群主或获授权的管理员可以编辑资料";
    }
}
