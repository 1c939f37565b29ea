/*
 * Filters contacts by a search query and builds the invitation text that the invite flow sends.
 */
package com.netease.nim.uikit.contact;

import com.jalrino.talk.ui.cxim.contact.entity.ContactEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public final class PhoneContactPresentation {
    private PhoneContactPresentation() {
    }

    private static boolean contains(String value, String query) {
        return value != null && value.toLowerCase(Locale.ROOT).contains(query);
    }

    /**
     * Matches alias or display name case-insensitively, and phone against the query stripped of
     * spaces, plus, brackets and dashes: " +1 (555)" gives "1555". A null or blank query returns
     * every contact; contacts must not be null.
     */
    public static List<ContactEntity> filter(List<ContactEntity> contacts, String raw) {
        String lower = raw == null ? "" : raw.trim().toLowerCase(Locale.ROOT);
        String digits = lower.replaceAll("[\\s+()\\-]", "");
        List<ContactEntity> matches = new ArrayList<>();
        for (ContactEntity contact : contacts) {
            if (lower.isEmpty()
                    || contains(contact.getAlias(), lower)
                    || contains(contact.getDisplay_name(), lower)
                    || !digits.isEmpty() && contains(contact.getPhone(), digits)) {
                matches.add(contact);
            }
        }
        return matches;
    }

    public static String invitation(String name) {
        // Control characters and line or paragraph separators become one space, then the name is
        // cut at 40 code points so no surrogate pair splits; an empty name drops it from the
        // greeting.
        String safe = name == null ? "" : name.replaceAll("[\\p{Cntrl}\\u2028\\u2029]+", " ").trim();
        if (safe.codePointCount(0, safe.length()) > 40) {
            safe = safe.substring(0, safe.offsetByCodePoints(0, 40));
        }
        String prefix = safe.isEmpty() ? "我" : "我是" + safe + "，";
        return prefix + "正在使用 Chatter，想邀请你一起聊天、分享日常。点击加入：https://chatter.example";
    }
}
