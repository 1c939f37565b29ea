/*
 * Parses the server's pre-deletion check into an immutable result, checking both the shape of the
 * response and whether its parts agree. Any RuntimeException during parsing, whether from bad
 * JSON, a missing or mistyped field, an unknown value or a contradiction, produces an instance
 * with valid false and no groups instead of throwing, so callers branch on valid. When valid,
 * ready means state was ready, and groups holds the returned group entries, with hasMore marking
 * that more exist.
 */
package com.jalrino.talk.ui.cancelaccount;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class DeactivationPreflight {
    public static final class PreflightGroup {
        public final String groupId;
        public final String groupName;
        public final String groupKind;
        public final boolean transferable;

        /**
         * Each rule broken here throws IllegalArgumentException, and fromJson turns that into an
         * invalid result.
         */
        private PreflightGroup(JsonObject value) {
            groupId = getRequiredString(value, "gid");
            groupName = getRequiredString(value, "name");
            groupKind = getRequiredString(value, "kind");
            // An absent flag means true; a present flag that is not a JSON boolean throws.
            transferable = !value.has("transferable") || getRequiredBoolean(value, "transferable");
            // Limits: id of 1 to 100 characters, name of at most 512, kind group or tribe. A
            // transferable group also needs an id in the account-id character set that does not
            // start with "pending:". So "pending:7" is accepted only when transferable is false.
            if (groupId.isEmpty() || groupId.length() > 100
                    || groupName.length() > 512
                    || (!"group".equals(groupKind) && !"tribe".equals(groupKind))
                    || (transferable && (!groupId.matches("[A-Za-z0-9_.:@-]{1,100}") || groupId.startsWith("pending:")))) {
                throw new IllegalArgumentException();
            }
        }
    }

    public final boolean valid;
    public final boolean ready;
    public final boolean hasMore;
    public final boolean manualProcessing;
    public final List<PreflightGroup> groups;

    private DeactivationPreflight(boolean valid, boolean ready, boolean hasMore,
                                  List<PreflightGroup> groups, boolean manualProcessing) {
        this.valid = valid;
        this.ready = ready;
        this.hasMore = hasMore;
        this.manualProcessing = manualProcessing;
        this.groups = Collections.unmodifiableList(groups);
    }

    private static boolean getRequiredBoolean(JsonObject target, String field) {
        JsonElement value = target.get(field);
        // Strict: a number or the string "true" is rejected, not coerced.
        if (value == null || !value.isJsonPrimitive() || !value.getAsJsonPrimitive().isBoolean()) {
            throw new IllegalArgumentException();
        }
        return value.getAsBoolean();
    }

    private static String getRequiredString(JsonObject target, String field) {
        JsonElement value = target.get(field);
        // A number is rejected here even though Gson could read it as a string.
        if (value == null || !value.isJsonPrimitive() || !value.getAsJsonPrimitive().isString()) {
            throw new IllegalArgumentException();
        }
        return value.getAsString();
    }

    public static DeactivationPreflight fromJson(String responseJson) {
        try {
            // A syntax error or a top level that is not an object throws a RuntimeException, which
            // the final catch handles.
            JsonObject result = new JsonParser().parse(responseJson).getAsJsonObject();
            if (!"account_deletion_preflight".equals(getRequiredString(result, "scope"))) {
                throw new IllegalArgumentException();
            }
            String state = getRequiredString(result, "state");
            String reason = getRequiredString(result, "reason_code");
            // An unknown reason code makes the whole response invalid.
            if (!Arrays.asList("none", "ownership_required", "pending_tribe_application", "preflight_unavailable", "ownership_inconsistent").contains(reason)) {
                throw new IllegalArgumentException();
            }
            boolean hasMore = getRequiredBoolean(result, "has_more");
            // A missing groups field gives null and is rejected; a non-array value throws
            // ClassCastException. At most 100 entries are accepted.
            JsonArray groupValues = result.getAsJsonArray("groups");
            if (groupValues == null || groupValues.size() > 100) throw new IllegalArgumentException();
            List<PreflightGroup> groups = new ArrayList<>();
            Set<String> identifiers = new HashSet<>();
            for (JsonElement value : groupValues) {
                PreflightGroup group = new PreflightGroup(value.getAsJsonObject());
                // A repeated gid makes the whole response invalid.
                if (!identifiers.add(group.groupId)) throw new IllegalArgumentException();
                groups.add(group);
            }
            boolean ready = "ready".equals(state);
            // ready requires no groups, no more pages and reason none; needs_transfer requires at
            // least one group or hasMore. For example, needs_transfer with groups [] and has_more
            // true passes, but with has_more false it is rejected.
            if (!Arrays.asList("ready", "needs_transfer", "unavailable").contains(state)
                    || (ready && (!groups.isEmpty() || hasMore || !"none".equals(reason)))
                    || ("needs_transfer".equals(state) && groups.isEmpty() && !hasMore)) {
                throw new IllegalArgumentException();
            }
            JsonElement days = result.get("estimated_business_days");
            // manual is true only when processing_mode is "manual" and estimated_business_days is
            // a JSON number whose text is exactly 14; the string "14" gives false, and a
            // non-string processing_mode makes the response invalid.
            boolean manual = result.has("processing_mode") && "manual".equals(getRequiredString(result, "processing_mode"))
                    && days != null && days.isJsonPrimitive() && days.getAsJsonPrimitive().isNumber()
                    && "14".equals(days.toString());
            return new DeactivationPreflight(true, ready, hasMore, groups, manual);
        } catch (RuntimeException invalidResponse) {
            // The fallback carries no groups and all flags false.
            return new DeactivationPreflight(false, false, false, new ArrayList<>(), false);
        }
    }
}
