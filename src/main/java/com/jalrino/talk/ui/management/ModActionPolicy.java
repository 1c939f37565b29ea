/*
 * Returns true only when the capability is supported, own role is 0 to 2, a moderation scope is
 * held, the target is a different non-empty uid, and the action's scope is in matchedScopes. After
 * that, the target role decides.
 */
package com.jalrino.talk.ui.management;

import java.util.Collection;

/** Local gate for moderation actions based on own role, granted scopes and the target's role. */
public final class ModActionPolicy {
    private ModActionPolicy() {}

    public static boolean isAllowed(
            boolean capabilitySupported,
            int myRole,
            boolean hasModerationScope,
            Collection<String> matchedScopes,
            String targetUid,
            String myUid,
            int targetRole,
            String action) {
        if (!capabilitySupported
                || myRole < 0
                || myRole > 2
                || !hasModerationScope
                || matchedScopes == null
                || targetUid == null
                || targetUid.isEmpty()
                || targetUid.equals(myUid)) {
            return false;
        }
        // unmute has no scope of its own and needs mute.
        String requiredScope = "unmute".equals(action) ? "mute" : action;
        if (!matchedScopes.contains(requiredScope)) {
            return false;
        }
        // Deleting and reports do not depend on the target's role.
        if ("delete".equals(action) || "reports".equals(action)) {
            return true;
        }
        // cleanup accepts any target role below 2, negative ones included. mute, unmute and kick
        // accept only roles 0 and 1, and any other action is refused.
        if ("cleanup".equals(action)) {
            return targetRole < 2;
        }
        return ("mute".equals(action) || "unmute".equals(action) || "kick".equals(action))
                && (targetRole == 0 || targetRole == 1);
    }
}
