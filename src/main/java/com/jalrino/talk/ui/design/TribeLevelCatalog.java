/*
 * Holds the member-count tiers that give a tribe its level and finds the tier a member count falls
 * into. The active Catalog lives in a volatile static field. It starts as a built-in nine-level
 * default and is swapped with setCurrent; isNewerCatalog decides whether a candidate may replace
 * it. A Catalog checks on construction that its levels follow the badge display order and cover
 * contiguous ranges from 1 upward with an open top. resolveLevel and resolveLevels let a single
 * server-supplied level replace the local lookup when a minimum visible count is given.
 */
package com.jalrino.talk.ui.design;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.jalrino.talk.bean.TribeLevelInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

public final class TribeLevelCatalog {

    /**
     * Nine codes and eight thresholds: each threshold is the upper bound of the code at the same
     * index, and the last code has no upper bound.
     */
    private static final String[] LEVEL_CODES = {
            "tribe", "village", "town", "city", "empire", "continent", "galaxy",
            "supergalaxy", "universe"
    };
    private static final int[] MEMBER_THRESHOLDS = {
            50, 200, 2500, 8000, 25000, 200000, 800000, 3000000
    };
    private static volatile Catalog current = createDefaultCatalog();

    private TribeLevelCatalog() {
    }

    public static Catalog getCurrent() {
        return current;
    }

    /**
     * Builds back-to-back ranges: tribe 1–50, village 51–200, town 201–2500, up to supergalaxy
     * 800001–3000000 and universe from 3000001. The default uses minimum visible members 3 and
     * revision 0, and its codes must match the Catalog constructor's badge order or it throws.
     */
    public static Catalog createDefaultCatalog() {
        List<Level> levels = new ArrayList<>();
        int min = 1;
        for (int i = 0; i < LEVEL_CODES.length; i++) {
            Integer max = i < MEMBER_THRESHOLDS.length ? MEMBER_THRESHOLDS[i] : null;
            levels.add(new Level(LEVEL_CODES[i], TribeLevelBadge.find(LEVEL_CODES[i]).name,
                    min, max));
            if (max != null) {
                min = max + 1;
            }
        }
        return new Catalog(3, 0L, levels);
    }

    /**
     * Rejects null despite the annotation, so current is never null and levelFor can dereference
     * it.
     */
    public static void setCurrent(@NonNull Catalog catalog) {
        if (catalog == null) {
            throw new IllegalArgumentException();
        }
        current = catalog;
    }

    @Nullable
    public static Level levelFor(@Nullable Integer members) {
        return current.levelFor(members);
    }

    /**
     * Without a minimum visible count this is the plain lookup in the current catalog; with one,
     * only the server's dynamic level is considered, and there is no fallback to the catalog.
     */
    @Nullable
    public static Level resolveLevel(@Nullable Integer members,
                                     @Nullable TribeLevelInfo dynamic_level,
                                     @Nullable Integer minimum_visible_members) {
        if (minimum_visible_members == null) {
            return levelFor(members);
        }
        // Returns null when the minimum is below 1, the count is missing or below it, or the
        // dynamic level is malformed. Malformed means an unknown badge code, a blank or
        // over-30-char name, a min missing or below 1, no max unless the code is universe, or a
        // max below min.
        if (minimum_visible_members < 1 || members == null
                || members < minimum_visible_members || dynamic_level == null
                || TribeLevelBadge.find(dynamic_level.getCode()) == null
                || dynamic_level.getName() == null || dynamic_level.getName().trim().isEmpty()
                || dynamic_level.getName().length() > 30 || dynamic_level.getMin_members() == null
                || dynamic_level.getMin_members() < 1
                || dynamic_level.getMax_members() == null
                && !"universe".equals(dynamic_level.getCode())
                || dynamic_level.getMax_members() != null
                && dynamic_level.getMax_members() < dynamic_level.getMin_members()) {
            return null;
        }
        Level dynamic = new Level(dynamic_level.getCode(), dynamic_level.getName(),
                dynamic_level.getMin_members(), dynamic_level.getMax_members());
        // A dynamic range of 51–200 with 120 members returns that level; with 250 members it
        // returns null.
        return dynamic.contains(members) ? dynamic : null;
    }

    /**
     * Returns the catalog's list unless a valid dynamic level was resolved that differs from every
     * local level in code, name or bounds; in that case the result is a one-element list holding
     * only the dynamic level.
     */
    public static List<Level> resolveLevels(Catalog catalog, @Nullable Integer members,
                                            @Nullable TribeLevelInfo dynamic_level,
                                            @Nullable Integer minimum_visible_members) {
        Level dynamic = resolveLevel(members, dynamic_level, minimum_visible_members);
        if (dynamic_level == null || minimum_visible_members == null || dynamic == null) {
            return catalog.levels;
        }
        for (Level local : catalog.levels) {
            if (local.code.equals(dynamic.code) && local.name.equals(dynamic.name)
                    && local.minMembers == dynamic.minMembers
                    && Objects.equals(local.maxMembers, dynamic.maxMembers)) {
                return catalog.levels;
            }
        }
        return Collections.singletonList(dynamic);
    }

    /**
     * Accepts a candidate whose revision is at least the current one, ties included; a candidate
     * marked "defaults" is accepted only while the current revision is 0 or below. With current 5,
     * a "defaults" candidate at revision 7 is rejected.
     */
    public static boolean isNewerCatalog(Catalog current_catalog, Catalog candidate,
                                         @Nullable String source) {
        return candidate.revision >= current_catalog.revision
                && (!"defaults".equals(source) || current_catalog.revision <= 0L);
    }

    public static final class Level {
        public final String code;
        public final String name;
        public final int minMembers;
        public final Integer maxMembers;

        public Level(String code, String name, int minMembers, Integer maxMembers) {
            this.code = code;
            this.name = name;
            this.minMembers = minMembers;
            this.maxMembers = maxMembers;
        }

        /**
         * Covers the whole range, since a start of 1 never exceeds minMembers.
         */
        public String getLabel() {
            return formatRange(1);
        }

        /**
         * Starts at the larger of minMembers and the current count: min 51, max 200, current 120
         * gives "120–200" with the members suffix, and current 300 gives the fixed not-reached
         * message. Numbers use US grouping commas.
         */
        public String formatRange(int currentMembers) {
            int start = Math.max(minMembers, currentMembers);
            if (maxMembers != null && start > maxMembers) {
                return "未达到等级显示人数";
            }
            String base = String.format(Locale.US, "%,d", start);
            if (maxMembers == null) {
                return base + " 位成员起";
            }
            return base + "–" + String.format(Locale.US, "%,d", maxMembers) + " 位成员";
        }

        public boolean contains(int members) {
            return members >= minMembers && (maxMembers == null || members <= maxMembers);
        }
    }

    public static final class Catalog {
        public final int minimumVisibleMembers;
        public final long revision;
        public final List<Level> levels;

        /**
         * Accepts 9 or 10 levels; with 9, PLANET is dropped from the display order, and level i
         * must carry the code of the i-th remaining badge.
         */
        public Catalog(int minimumVisibleMembers, long revision, List<Level> levels) {
            if (minimumVisibleMembers < 1 || revision < 0 || levels == null
                    || levels.size() != 9 && levels.size() != 10) {
                throw new IllegalArgumentException("Invalid level catalog");
            }
            List<TribeLevelBadge> active_badges = new ArrayList<>(TribeLevelBadge.displayOrder());
            if (levels.size() == 9) {
                active_badges.remove(TribeLevelBadge.PLANET);
            }
            // Kept as a long so that adding 1 to a max of Integer.MAX_VALUE does not wrap.
            long expected_min = 1;
            for (int i = 0; i < levels.size(); i++) {
                Level level = levels.get(i);
                boolean is_last = i == levels.size() - 1;
                // Each level must start exactly one above the previous max (the first at 1). Every
                // level but the last needs a max not below its min, and only the last may be
                // open-ended.
                if (level == null
                        || !active_badges.get(i).code.equals(level.code)
                        || level.name == null || level.name.trim().isEmpty()
                        || level.name.length() > 30
                        || level.minMembers != expected_min
                        || (!is_last && (level.maxMembers == null
                        || level.maxMembers < level.minMembers))
                        || (is_last && level.maxMembers != null)) {
                    throw new IllegalArgumentException("Invalid level range");
                }
                if (level.maxMembers != null) {
                    expected_min = level.maxMembers + 1L;
                }
            }
            this.minimumVisibleMembers = minimumVisibleMembers;
            this.revision = revision;
            // Copied and wrapped, so later changes to the caller's list do not reach the catalog.
            this.levels = Collections.unmodifiableList(new ArrayList<>(levels));
        }

        @Nullable
        public Level levelFor(@Nullable Integer members) {
            // Counts below minimumVisibleMembers get no level (with the default 3, a tribe of 2
            // shows none); because the ranges are contiguous from 1 with an open top, every count
            // at or above the minimum matches a level.
            if (members == null || members < minimumVisibleMembers) {
                return null;
            }
            for (Level level : levels) {
                if (level.contains(members)) {
                    return level;
                }
            }
            return null;
        }
    }
}
