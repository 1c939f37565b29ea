/*
 * Static helpers shared by the MCP grant screens. They cover the grant-write path check used by
 * McpResourceRequest, display fallbacks for names and hosts, and label validation. They also give
 * lifecycle checks and a comparison that decides whether an edited scope and destination selection
 * differs from an active grant. DestinationTracker collects well-formed destination ids and,
 * separately, the active ones.
 */
package com.jalrino.talk.ui.agent;

import androidx.annotation.Nullable;

import java.net.URI;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;

final class McpGrantUtils {
    private McpGrantUtils() {
    }

    /**
     * Only PUT to a grant's presentation or authorization, or DELETE of its record, counts as a
     * write; a null method never matches.
     */
    static boolean isGrantWrite(@Nullable String method, String path) {
        return ("PUT".equals(method) && path.matches("/grt_[a-f0-9]{32}/(presentation|authorization)"))
                || ("DELETE".equals(method) && path.matches("/grt_[a-f0-9]{32}/record"));
    }

    /**
     * The provider name wins over the app name; both are trimmed, and blank values fall through to
     * a fixed unnamed label.
     */
    static String connectionName(@Nullable String providerName, @Nullable String appName) {
        if (providerName != null && !providerName.trim().isEmpty()) {
            return providerName.trim();
        }
        return appName != null && !appName.trim().isEmpty() ? appName.trim() : "未命名MCP连接";
    }

    static boolean isValidLabel(@Nullable String value) {
        // Length is counted in code points after trimming, so 32 emoji pass though they take 64
        // chars. The control-character scan runs over the untrimmed value, so a leading tab still
        // fails, while an empty string passes.
        if (value == null || value.trim().codePointCount(0, value.trim().length()) > 32) {
            return false;
        }
        for (int index = 0; index < value.length(); ) {
            int codePoint = value.codePointAt(index);
            if (Character.isISOControl(codePoint)) {
                return false;
            }
            index += Character.charCount(codePoint);
        }
        return true;
    }

    static boolean isTerminal(@Nullable String lifecycleState) {
        return "revoked".equals(lifecycleState)
                || "expired".equals(lifecycleState)
                || "invalidated".equals(lifecycleState);
    }

    static String hostOf(@Nullable String authorizeUrl) {
        try {
            // Null input, parse failures and URLs without a host all fall back to the fixed
            // unavailable-source label.
            String host = new URI(authorizeUrl).getHost();
            if (host != null && !host.isEmpty()) {
                return host;
            }
        } catch (Exception ignored) {
        }
        return "来源暂不可用";
    }

    static boolean isActiveWithChanges(@Nullable String authorizationState,
                                       Collection<String> currentScopes,
                                       Collection<String> currentDestinationIds,
                                       Collection<String> selectedScopes,
                                       Collection<String> selectedDestinationIds) {
        // True only when the grant is active, both selections are valid subsets, and at least one
        // differs from current as a set. Reordering alone is no change: current [a,b] with
        // selected [b,a] gives false.
        return "active".equals(authorizationState)
                && isValidSubset(currentScopes, selectedScopes)
                && isValidSubset(currentDestinationIds, selectedDestinationIds)
                && (!new HashSet<>(currentScopes).equals(new HashSet<>(selectedScopes))
                || !new HashSet<>(currentDestinationIds).equals(new HashSet<>(selectedDestinationIds)));
    }

    private static boolean isValidSubset(Collection<String> allowed, @Nullable Collection<String> selected) {
        // A selection is valid when non-null, non-empty, at most 50 items, free of duplicates and
        // fully contained in the allowed collection.
        return selected != null && !selected.isEmpty() && selected.size() <= 50
                && new HashSet<>(selected).size() == selected.size()
                && allowed.containsAll(selected);
    }

    static final class DestinationTracker {
        private final List<String> dstIds = new ArrayList<>();
        private final List<String> activeDstIds = new ArrayList<>();

        void add(@Nullable String dstId, @Nullable String state) {
            // Ids not matching the dst_ pattern are dropped silently, while duplicates are kept.
            if (dstId != null && dstId.matches("dst_[a-f0-9]{32}")) {
                dstIds.add(dstId);
                if ("active".equals(state)) {
                    activeDstIds.add(dstId);
                }
            }
        }

        /**
         * Both getters return copies, so callers cannot change the tracker's lists.
         */
        List<String> allIds() {
            return new ArrayList<>(dstIds);
        }

        List<String> activeIds() {
            return new ArrayList<>(activeDstIds);
        }
    }
}
