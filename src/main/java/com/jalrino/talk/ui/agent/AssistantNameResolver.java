package com.jalrino.talk.ui.agent;

import android.text.TextUtils;

/**
 * Display name of an AI assistant: its own name when it has one, else the name the viewer knows it
 * by (alias), else "AI助理". Blank names count as missing and names are trimmed.
 */
public final class AssistantNameResolver {
    private static final String DEFAULT_NAME = "AI助理";

    private AssistantNameResolver() {
    }

    public static String resolve(String name, String alias) {
        if (name != null && !TextUtils.isEmpty(name.trim())) return name.trim();
        if (alias != null && !TextUtils.isEmpty(alias.trim())) return alias.trim();
        return DEFAULT_NAME;
    }

    public static String resolveName(String name, String alias) {
        return resolve(name, alias);
    }
}
