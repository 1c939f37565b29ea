/*
 * Holds the client-side state of one MCP consent: whether the user or one bot is consenting, which
 * server-offered choices are selected, and which scopes are granted. Every mutator does nothing
 * once close or a successful consume has run. consume succeeds only when canConsume sees a
 * matching consent id, an unexpired deadline, an authenticated user or well-formed bot id, and at
 * least one choice and one scope. It succeeds at most once.
 */
package com.jalrino.talk.ui.agent;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class McpConsentState {
    private final String consentId;
    private final String resource;
    private final long expiresAt;
    private String botId;
    private boolean authenticated;
    private boolean consumed;
    private boolean userSubject = true;
    private boolean active = true;
    /**
     * choiceIds is the server-offered set; selectedChoiceIds is kept a subset of it by
     * setChoiceIds and setChoice.
     */
    private final Set<String> choiceIds = new LinkedHashSet<>();
    private final Set<String> selectedChoiceIds = new LinkedHashSet<>();
    private final Set<String> allowedScopes = new LinkedHashSet<>();
    private final Set<String> grantedScopes = new LinkedHashSet<>();

    McpConsentState(String consentId, String resource, long expiresAt) {
        this.consentId = consentId;
        this.resource = resource;
        this.expiresAt = expiresAt;
    }

    @Nullable
    static String parseConsentId(@Nullable String deepLink) {
        if (deepLink == null) {
            return null;
        }
        Matcher matcher = Pattern
                .compile("^minamcp://authorize\\?consent_id=(con_[a-f0-9]{32})$")
                .matcher(deepLink);
        return matcher.matches() ? matcher.group(1) : null;
    }

    void setAuthenticated(boolean authenticated) {
        this.authenticated = authenticated;
    }

    long getExpiresAt() {
        return expiresAt;
    }

    /**
     * Clears selections and grants but keeps allowed scopes and choice ids; with active false,
     * every later mutator returns early.
     */
    void close() {
        active = false;
        selectedChoiceIds.clear();
        grantedScopes.clear();
    }

    List<String> getGrantedScopes() {
        return new ArrayList<>(grantedScopes);
    }

    /**
     * Choice ids and selections are cleared, so choices must be loaded again after the subject
     * changes.
     */
    void resetToUser() {
        if (active && !consumed) {
            userSubject = true;
            botId = null;
            choiceIds.clear();
            selectedChoiceIds.clear();
        }
    }

    String subject() {
        return userSubject ? "user" : "bot";
    }

    void switchToBot(String selectedBotId) {
        // Reselecting the bot that is already the subject is a no-op and keeps its loaded choices.
        if (!active || consumed || (!userSubject && Objects.equals(botId, selectedBotId))) {
            return;
        }
        userSubject = false;
        botId = selectedBotId;
        choiceIds.clear();
        selectedChoiceIds.clear();
    }

    void setScopes(Collection<String> serverScopes) {
        if (!active || consumed) {
            return;
        }
        allowedScopes.clear();
        for (String scope : serverScopes) {
            // Scopes outside these four are discarded, and every allowed scope starts granted.
            if (Arrays.asList("destinations:read", "messages:send",
                    "attachments:send", "deliveries:read").contains(scope)) {
                allowedScopes.add(scope);
            }
        }
        grantedScopes.clear();
        grantedScopes.addAll(allowedScopes);
        // attachments:send depends on messages:send. For example, server scopes [attachments:send,
        // deliveries:read] leave granted scopes [deliveries:read].
        if (!grantedScopes.contains("messages:send")) {
            grantedScopes.remove("attachments:send");
        }
    }

    void setChoiceIds(Collection<String> serverChoiceIds) {
        if (!active || consumed) {
            return;
        }
        choiceIds.clear();
        for (String choiceId : serverChoiceIds) {
            if (choiceId != null && choiceId.matches("chc_[a-f0-9]{32}")) {
                choiceIds.add(choiceId);
            }
        }
        // Selections the server no longer offers are dropped.
        selectedChoiceIds.retainAll(choiceIds);
    }

    boolean setScope(String scope, boolean enabled) {
        // Enabling attachments requires messages:send to be granted already; disabling
        // messages:send below also removes attachments.
        if (!active || consumed || !allowedScopes.contains(scope)
                || (enabled && "attachments:send".equals(scope) && !grantedScopes.contains("messages:send"))) {
            return false;
        }
        if (enabled) {
            grantedScopes.add(scope);
        } else {
            grantedScopes.remove(scope);
            if ("messages:send".equals(scope)) {
                grantedScopes.remove("attachments:send");
            }
        }
        return true;
    }

    boolean setChoice(String choiceId, boolean enabled) {
        if (!active || consumed || !choiceIds.contains(choiceId)) {
            return false;
        }
        if (enabled) {
            // Enabling is refused once 50 choices are selected; disabling is always allowed.
            if (selectedChoiceIds.size() >= 50) {
                return false;
            }
            selectedChoiceIds.add(choiceId);
        } else {
            selectedChoiceIds.remove(choiceId);
        }
        return true;
    }

    boolean canConsume(String approvedConsentId, long nowMillis) {
        // nowMillis must be strictly before expiresAt. A user subject needs
        // setAuthenticated(true); a bot subject needs a bot_ id with 32 lowercase hex chars.
        return active && !consumed && Objects.equals(consentId, approvedConsentId)
                && nowMillis < expiresAt
                && (userSubject ? authenticated
                : botId != null && botId.matches("bot_[a-f0-9]{32}"))
                && !selectedChoiceIds.isEmpty()
                && !grantedScopes.isEmpty();
    }

    boolean consume(String approvedConsentId, long nowMillis) {
        if (!canConsume(approvedConsentId, nowMillis)) {
            return false;
        }
        consumed = true;
        return true;
    }

    List<String> getSelectedChoices() {
        return new ArrayList<>(selectedChoiceIds);
    }

    @Nullable
    String getBotId() {
        return botId;
    }
}
