/*
 * Lists the three theme choices. Each has a stored key, a display title and a description, and
 * there are helpers that resolve the effective darkness and status text.
 */
package com.jalrino.talk.ui.design.theme;

public enum ThemeMode {
    SYSTEM("system", "跟随系统", "随手机的浅色或深色模式自动切换"),
    LIGHT("light", "浅色", "清新白底 · 柔蓝发送气泡"),
    DARK("dark", "深色", "舒适深底 · 橙色发送气泡");

    public final String key;
    public final String title;
    public final String description;

    ThemeMode(String key, String title, String description) {
        this.key = key;
        this.title = title;
        this.description = description;
    }

    /**
     * A null or unknown value matches no key and gives SYSTEM.
     */
    public static ThemeMode fromKey(String value) {
        for (ThemeMode mode : values()) {
            if (mode.key.equals(value)) return mode;
        }
        return SYSTEM;
    }

    /**
     * SYSTEM follows the passed flag, so `isDark(true)` is true for SYSTEM and false for LIGHT.
     */
    public boolean isDark(boolean systemDark) {
        return this == DARK || (this == SYSTEM && systemDark);
    }

    /**
     * SYSTEM's text says it follows the system and shows the current shade. The other modes state
     * the shade in use.
     */
    public String status(boolean effectiveDark) {
        String effective = effectiveDark ? "深色" : "浅色";
        return this == SYSTEM ? "跟随系统，当前为" + effective : "当前使用" + effective + "模式";
    }
}
