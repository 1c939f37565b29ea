/*
 * Chooses one display string from a name and an alias, trimming both and treating null as empty.
 */
package com.jalrino.talk.ui.avatar;

/** Resolves the display name from profile fields. */
public final class NameResolver {
    private NameResolver() {}

    /**
     * Returns the trimmed name when it looks like a handle and the alias is empty or numeric;
     * otherwise the trimmed alias, falling back to the name when the alias is empty.
     */
    public static String resolveName(String name, String alias) {
        String safeName = name == null ? "" : name.trim();
        String safeAlias = alias == null ? "" : alias.trim();
        // A handle-like name has 6 to 32 letters, digits or underscores and is not all digits;
        // e.g. name "user_01" with alias "12345" returns "user_01", while alias "Kim" would be
        // returned instead.
        boolean handleLikeName = safeName.matches("[A-Za-z0-9_]{6,32}")
                && !safeName.matches("[0-9]+");
        return handleLikeName && (safeAlias.isEmpty() || safeAlias.matches("[0-9]+"))
                ? safeName : (!safeAlias.isEmpty() ? safeAlias : safeName);
    }
}
