/*
 * Turns the resultData JSON of a deletion status response into immutable flags for the
 * cancel-account screens. The constructor reads the top-level fields and decides validity. It then
 * parses up to 64 steps and derives completed and pending by checking that every expected data
 * domain is reported once and finished. parse is the only entry point and never throws.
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

public final class DeletionStatus {
    private static final Set<String> DOMAINS = Collections.unmodifiableSet(new HashSet<>(Arrays.asList(
            "account_sessions", "api_device_bindings", "moments_content", "api_profile", "im_profile",
            "social_relations", "chat_content", "media_objects", "identity_records", "report_evidence",
            "queued_push")));
    /**
     * Used for account-data-v1 or when policy_version is absent: the 11 base domains plus two
     * more, so 13 steps are then required.
     */
    private static final Set<String> EXTENDED_DOMAINS;

    static {
        Set<String> domains = new HashSet<>(DOMAINS);
        domains.add("financial_records");
        domains.add("logs_backups");
        EXTENDED_DOMAINS = Collections.unmodifiableSet(domains);
    }

    public final boolean valid;

    public final String requestId;

    public final String deletionStatus;

    public final boolean completed;

    public final boolean pending;

    public final List<DeletionStep> steps;

    public final boolean sourceFilesRetained;

    public final boolean manualMode;

    public final String manualStatus;

    public final int estimatedBusinessDays;

    private DeletionStatus(JsonObject root) {
        requestId = readString(root, "request_id");
        deletionStatus = readString(root, "deletion_status");
        String policy = readString(root, "policy_version");
        boolean policyOk = !root.has("policy_version")
                || "account-data-v1".equals(policy) || "account-data-v2".equals(policy);
        Set<String> expectedDomains = "account-data-v2".equals(policy) ? DOMAINS : EXTENDED_DOMAINS;
        manualMode = "manual".equals(readString(root, "processing_mode"));
        manualStatus = readString(root, "manual_status");
        JsonElement businessDays = root.get("estimated_business_days");
        JsonElement verifiedValue = root.get("manual_completion_verified");
        // estimated_business_days must be a JSON number whose text is exactly 14, so the string
        // "14" or 14.0 fails and the field reads back as 0.
        boolean businessDaysOk = businessDays != null && businessDays.isJsonPrimitive()
                && businessDays.getAsJsonPrimitive().isNumber() && "14".equals(businessDays.toString());
        boolean verifiedOk = verifiedValue != null && verifiedValue.isJsonPrimitive()
                && verifiedValue.getAsJsonPrimitive().isBoolean();
        estimatedBusinessDays = businessDaysOk ? 14 : 0;
        // When a processing mode is reported, only a fully described manual request is accepted
        boolean manualOk = !root.has("processing_mode") || (manualMode && businessDaysOk && verifiedOk
                && Arrays.asList("accepted", "processing", "completed").contains(manualStatus));
        valid = policyOk && manualOk && "account_data_deletion".equals(readString(root, "scope"))
                && requestId != null && deletionStatus != null;
        List<DeletionStep> parsedSteps = new ArrayList<>();
        boolean allCompleted = true;
        try {
            JsonArray stepArray = root.getAsJsonArray("steps");
            if (stepArray != null) {
                for (JsonElement element : stepArray) {
                    // At most 64 steps are kept; a longer array is cut off and can never count as
                    // completed.
                    if (parsedSteps.size() >= 64) {
                        allCompleted = false;
                        break;
                    }
                    DeletionStep step = new DeletionStep(element.getAsJsonObject());
                    parsedSteps.add(step);
                    allCompleted &= "completed".equals(step.state);
                }
            }
        } catch (RuntimeException ignored) {
            // A steps value that is not an array, or an element that is not an object, ends
            // parsing; steps read so far stay but are not completed.
            allCompleted = false;
        }
        steps = Collections.unmodifiableList(parsedSteps);
        boolean retained = "retain_sources_v1".equals(readString(root, "source_file_policy"));
        for (DeletionStep step : parsedSteps) {
            retained |= step.sourceRetained;
        }
        sourceFilesRetained = retained;
        // Every expected domain must be reported exactly once
        Set<String> reportedDomains = new HashSet<>();
        // The size check plus add() returning false on a repeat rejects missing, unknown,
        // duplicate or null domains.
        boolean domainsValid = parsedSteps.size() == expectedDomains.size();
        for (DeletionStep step : parsedSteps) {
            domainsValid &= expectedDomains.contains(step.domain) && reportedDomains.add(step.domain);
        }
        // The non-empty test keeps a response without steps from counting as a successful run.
        boolean terminallySuccessful = valid && "completed".equals(deletionStatus) && allCompleted
                && !parsedSteps.isEmpty() && domainsValid;
        boolean terminalPresent = readBoolean(root, "data_deletion_completed");
        // In manual mode completion also needs manual_status completed, manual_completion_verified
        // true and no retained sources.
        boolean terminalOk = !manualMode || ("completed".equals(manualStatus)
                && readBoolean(root, "manual_completion_verified") && !retained);
        terminalOk &= terminallySuccessful;
        // data_disposition_completed, when present, decides alone, even over
        // data_deletion_completed; otherwise data_deletion_completed must be true.
        terminalOk &= root.has("data_disposition_completed")
                ? readBoolean(root, "data_disposition_completed") : terminalPresent;
        completed = terminalOk;
        // Stricter than completed: a completed run with retained sources gives completed true and
        // pending false.
        pending = terminalOk && terminalPresent && !retained;
    }

    public static final class DeletionStep {
        public final String domain;

        public final String state;

        public final String reasonCode;

        public final boolean sourceRetained;

        public final long processedCount;

        private DeletionStep(JsonObject object) {
            domain = readString(object, "domain");
            state = readString(object, "state");
            reasonCode = readString(object, "reason_code");
            // A step counts as retaining sources through any of three signals: a reason code, a
            // disposition value or a true source_files_retained flag.
            sourceRetained = "media_references_detached_sources_retained".equals(reasonCode)
                    || "references_detached_sources_retained".equals(readString(object, "disposition"))
                    || readBoolean(object, "source_files_retained");
            // A missing, non-numeric or unreadable processed value falls back to 0, and negatives
            // are clamped to 0.
            long value = 0L;
            try {
                value = object.get("processed").getAsLong();
            } catch (RuntimeException ignored) {
            }
            processedCount = Math.max(0L, value);
        }
    }

    private static boolean readBoolean(JsonObject object, String key) {
        JsonElement element = object.get(key);
        return element != null && element.isJsonPrimitive() && element.getAsJsonPrimitive().isBoolean()
                && element.getAsBoolean();
    }

    /**
     * Returns null unless the value is a JSON string, so a number such as 5 is not read as "5".
     */
    private static String readString(JsonObject object, String key) {
        try {
            JsonElement value = object.get(key);
            return value != null && value.isJsonPrimitive() && value.getAsJsonPrimitive().isString()
                    ? value.getAsString() : null;
        } catch (RuntimeException ignored) {
            return null;
        }
    }

    /**
     * Null input or text that is not a JSON object yields an instance built from an empty object,
     * which is always invalid.
     */
    public static DeletionStatus parse(String resultData) {
        try {
            return new DeletionStatus(new JsonParser().parse(resultData).getAsJsonObject());
        } catch (RuntimeException ignored) {
            return new DeletionStatus(new JsonObject());
        }
    }
}
