/*
 * Decides which management action keys an operator may see for one target member and returns them
 * in display order. Management disabled, a null operatorUid, an operatorUid equal to currentUid,
 * or a target role of 2 all give an empty list. A banned target can only get "unban", a role 1
 * target gets admin keys only for a role 2 operator, and any other target gets keys checked one by
 * one through ManagementRules.canOperate.
 */
package com.jalrino.talk.ui.management;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class AvailableActions {

    private AvailableActions() {
    }

    public static List<String> computeAvailableActions(boolean managementEnabled, boolean phaseTwoEnabled,
                                                       int operatorRole, Collection<String> operatorRoles,
                                                       String operatorUid, String currentUid,
                                                       int targetRole, boolean banned) {
        List<String> actions = new ArrayList<>();
        if (!managementEnabled
                || operatorUid == null || operatorUid.equals(currentUid)
                || 2 == targetRole) {
            return actions;
        }
        if (banned) {
            if (ManagementRules.canOperate(true, operatorRole, operatorRoles, operatorUid, currentUid,
                    targetRole, "unban")) {
                actions.add("unban");
            }
            return actions;
        }
        // Negative target roles get nothing, checked only after the banned branch so that a banned
        // target can still be unbanned.
        if (targetRole < 0) {
            return actions;
        }
        if (1 == targetRole) {
            if (operatorRole == 2) {
                actions.add("grant");
                actions.add("cancel_admin");
            }
            return actions;
        }
        if (operatorRole == 2) {
            actions.add("set_admin");
        }
        if (ManagementRules.canOperate(true, operatorRole, operatorRoles, operatorUid, currentUid,
                targetRole, "mute")) {
            // With phase two on, the same "mute" permission check yields "member_permissions"
            // instead of "mute".
            actions.add(phaseTwoEnabled ? "member_permissions" : "mute");
        }
        // "cleanup" needs both phase two and the "delete" permission.
        if (phaseTwoEnabled && ManagementRules.canOperate(true, operatorRole, operatorRoles,
                operatorUid, currentUid, targetRole, "delete")) {
            actions.add("cleanup");
        }
        if (ManagementRules.canOperate(true, operatorRole, operatorRoles, operatorUid, currentUid,
                targetRole, "kick")) {
            actions.add("kick");
        }
        if (ManagementRules.canOperate(true, operatorRole, operatorRoles, operatorUid, currentUid,
                targetRole, "ban")) {
            actions.add("ban");
        }
        return actions;
    }
}
