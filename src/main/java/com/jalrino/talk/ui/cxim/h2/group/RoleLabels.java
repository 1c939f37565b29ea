package com.jalrino.talk.ui.cxim.h2.group;

public final class RoleLabels {
    private RoleLabels() {
    }

    // role 2 is the owner, role 1 an admin; tribes call their owner differently
    public static String labelFor(int role, boolean tribe) {
        if (role == 2) {
            return tribe ? "酋长" : "群主";
        }
        // Any other role, including -1 and INVALID_ROLE, gets an empty label.
        return role == 1 ? "管理员" : "";
    }
}
