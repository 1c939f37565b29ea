/*
 * Maps a category label to an icon Kind by exact match after trimming; null or any unmatched label
 * gives GENERIC.
 */
package com.jalrino.talk.ui.tribe;

public final class TribeCategoryIcon {
    /**
     * GENERIC is the fallback only; no label maps to it directly.
     */
    public enum Kind {
        ALL, FRIENDS, ENTERTAINMENT, CITY, FITNESS, FOOD, TRAVEL, PHOTO, MUSIC, FILM,
        BOOK, GAME, TECH, PET, LUXURY, COMMERCE, HERITAGE, ART, FINTECH, HEALTH,
        VACATION, BEAUTY, LIFESTYLE, GENERIC
    }

    private TribeCategoryIcon() {
    }

    public static Kind fromLabel(String label) {
        // Null must be caught here, since label.trim() would throw on it.
        if (label == null) {
            return Kind.GENERIC;
        }
        // Only surrounding whitespace is forgiven: " 美食 " gives FOOD, but inner spaces or other
        // wording fall through to GENERIC.
        switch (label.trim()) {
            case "全部":
                return Kind.ALL;
            case "交友":
                return Kind.FRIENDS;
            case "娱乐":
                return Kind.ENTERTAINMENT;
            case "同城":
                return Kind.CITY;
            case "运动健身":
                return Kind.FITNESS;
            case "美食":
                return Kind.FOOD;
            case "旅行":
                return Kind.TRAVEL;
            case "摄影":
                return Kind.PHOTO;
            case "音乐":
                return Kind.MUSIC;
            case "影视":
                return Kind.FILM;
            case "读书":
                return Kind.BOOK;
            case "游戏":
                return Kind.GAME;
            case "数码科技":
                return Kind.TECH;
            case "宠物":
                return Kind.PET;
            case "奢侈品":
                return Kind.LUXURY;
            case "电商":
                return Kind.COMMERCE;
            case "非遗":
                return Kind.HERITAGE;
            case "艺术藏品":
                return Kind.ART;
            case "科技金融":
                return Kind.FINTECH;
            case "医疗健康":
                return Kind.HEALTH;
            case "文旅度假":
                return Kind.VACATION;
            case "服装美妆":
                return Kind.BEAUTY;
            case "时尚生活":
                return Kind.LIFESTYLE;
            // A label without its own case here silently falls back to GENERIC.
            default:
                return Kind.GENERIC;
        }
    }
}
