/*
 * Static string checks for helper and bot account ids, blank text, and mapping theme names onto a
 * fixed set.
 */
package com.jalrino.talk.ui.design;

/**
 * Small helpers for account ids, blank text and theme names.
 */
public final class TextHelper {

    private TextHelper() {
    }

    public static boolean isHelperAccount(String account) {
        // matches() must cover the whole string: "bot_" or "hook_" followed by exactly 32
        // lowercase hex digits.
        return "BCST_HELPER1".equals(account) || (account != null && account.matches("(?:bot|hook)_[a-f0-9]{32}"));
    }

    public static boolean isBlank(String text) {
        return text == null || text.trim().isEmpty();
    }

    public static String normalizeTheme(String theme) {
        // An http(s) value yields null, while null or any unlisted name becomes "blue".
        return theme != null && (theme.startsWith("https://") || theme.startsWith("http://")) ? null
                : ("teal".equals(theme) || "violet".equals(theme) || "rose".equals(theme)
                || "amber".equals(theme) || "slate".equals(theme)) ? theme : "blue";
    }

    public static boolean isBotAccount(int type, String account) {
        // Unlike isHelperAccount, this requires type 0 and accepts only the bot_ prefix.
        return type == 0 && account != null && account.matches("bot_[a-f0-9]{32}");
    }

    public static String defaultIfBlank(String text, String defaultValue) {
        return isBlank(text) ? defaultValue : text;
    }
}
