/*
 * Keyword helpers for the contact search: one builds the SQL LIKE pattern, and the other re-checks
 * candidate rows in Java.
 */
package com.jalrino.talk.ui.search;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.Locale;

public final class SearchQueryHelper {

    private SearchQueryHelper() {
    }

    /**
     * Uses '!' as the escape character, matching ESCAPE '!' in the SQL. '!' is escaped first so
     * the escapes added later are not doubled. Example: "50%_a" becomes "%50!%!_a%".
     */
    public static String escapeLike(String keyword) {
        String escaped = keyword
                .replace("!", "!!")
                .replace("%", "!%")
                .replace("_", "!_");
        return "%" + escaped + "%";
    }

    /**
     * Case-insensitive substring test using the ROOT locale on the alias, the display name, or the
     * cxh field of remoteExt; keyword must be non-null.
     */
    public static boolean matchesKeyword(String alias, String displayName,
                                         String remoteExt, String keyword) {
        String lowerKeyword = keyword.toLowerCase(Locale.ROOT);
        return containsIgnoreCase(alias, lowerKeyword)
                || containsIgnoreCase(displayName, lowerKeyword)
                || remoteExtMatches(remoteExt, lowerKeyword);
    }

    /**
     * Any parse failure, JSON that is not an object, or a cxh value that is not a string ends in
     * false rather than an exception.
     */
    private static boolean remoteExtMatches(String remoteExt, String lowerKeyword) {
        try {
            JsonObject obj = new JsonParser()
                    .parse(remoteExt).getAsJsonObject();
            if (obj.has("cxh")) {
                String cxh = obj.get("cxh").getAsString();
                return containsIgnoreCase(cxh, lowerKeyword);
            }
            return false;
        } catch (RuntimeException e) {
            return false;
        }
    }

    private static boolean containsIgnoreCase(String value, String lowerKeyword) {
        return value != null && value.toLowerCase(Locale.ROOT).contains(lowerKeyword);
    }
}
