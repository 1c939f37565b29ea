/*
 * Rules for who may call an AI in a group: owner only, all members, or the owner plus selected
 * members. resolveScope picks a scope to display, and resolveAllowedMembers checks a requested
 * scope and member list and rejects invalid input with IllegalArgumentException.
 */
package com.jalrino.talk.ui.agent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** 群内 AI 调用范围，默认只允许群主触发。 */
final class CallScope {
    private CallScope() {
    }

    /**
     * With no requested scope, allowed members decide. For example, (null, 3) gives "selected" and
     * (null, 0) gives "owner". An unknown value gives "unavailable", which isValidScope rejects.
     */
    static String resolveScope(String requested, int allowedMembers) {
        if (requested == null || requested.isEmpty()) return allowedMembers > 0
                ? "selected" : "owner";
        return isValidScope(requested) ? requested : "unavailable";
    }

    static String describeScope(String scope, int selectedCount) {
        if ("owner".equals(scope)) return "仅群主本人";
        if ("all".equals(scope)) return "全体群成员";
        if ("selected".equals(scope)) return "群主及 " + selectedCount + " 位指定成员";
        return "调用范围暂不可用";
    }

    static boolean isValidScope(String scope) {
        return "owner".equals(scope) || "all".equals(scope) || "selected".equals(scope);
    }

    /**
     * "all" needs hasScope. "selected" needs a non-null list of at most 100 members, which must
     * not be empty when hasScope is true. Other valid scopes always return an empty list.
     */
    static List<String> resolveAllowedMembers(String scope, boolean hasScope,
                                              List<String> requested) {
        if (!isValidScope(scope) || "all".equals(scope) && !hasScope)
            throw new IllegalArgumentException("unsupported_call_scope");
        if (!"selected".equals(scope)) return Collections.emptyList();
        if (requested == null || requested.size() > 100 || hasScope && requested.isEmpty())
            throw new IllegalArgumentException("invalid_allowed_members");
        return new ArrayList<>(requested);
    }
}
