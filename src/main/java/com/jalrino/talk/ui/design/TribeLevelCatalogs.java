/*
 * Holds the active tribe level catalog and maps member counts to level ranges. The catalog starts
 * as a built-in nine-level default and is swapped as a whole through setCatalog. The LevelCatalog
 * constructor guarantees that every installed catalog has ordered, contiguous ranges starting at
 * 1. resolveLevel and mergeLevels prefer a per-tribe TribeLevelInfo when it validates and covers
 * the member count, and otherwise fall back to the catalog.
 */
package com.jalrino.talk.ui.design;

import com.jalrino.talk.bean.TribeLevelInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

/**
 * Tribe level catalog and level resolution.
 */
public final class TribeLevelCatalogs {

    // Upper member bounds of the default levels; the last level has none.
    private static final int[] LEVEL_THRESHOLDS = {50, 200, 2500, 8000, 25000, 200000, 800000, 3000000};
    /**
     * Together with the thresholds this gives tribe 1–50, village 51–200, town 201–2,500 and so on
     * up to supergalaxy 800,001–3,000,000. Universe is open from 3,000,001.
     */
    private static final String[] LEVEL_CODES = {
            "tribe", "village", "town", "city", "empire",
            "continent", "galaxy", "supergalaxy", "universe"
    };

    /**
     * Volatile because whole catalogs are swapped. A reader sees either the old or the new object,
     * and its level list is unmodifiable.
     */
    private static volatile LevelCatalog catalog = buildDefaultCatalog();

    private TribeLevelCatalogs() {
    }

    public static LevelCatalog getCatalog() {
        return catalog;
    }

    /**
     * Builds 9 levels with minimum visible members 3 and revision 0. The codes must follow
     * TribeLevelBadge.displayOrder() without PLANET, or the LevelCatalog constructor throws during
     * class initialisation.
     */
    public static LevelCatalog buildDefaultCatalog() {
        List<LevelRange> levels = new ArrayList<>();
        int start = 1;
        for (int i = 0; i < LEVEL_CODES.length; i++) {
            Integer max = i < LEVEL_THRESHOLDS.length ? LEVEL_THRESHOLDS[i] : null;
            levels.add(new LevelRange(LEVEL_CODES[i], TribeLevelBadge.find(LEVEL_CODES[i]).name,
                    start, max));
            if (max != null) {
                start = max + 1;
            }
        }
        return new LevelCatalog(3, 0, levels);
    }

    public static void setCatalog(LevelCatalog newCatalog) {
        if (newCatalog == null) {
            throw new IllegalArgumentException();
        }
        catalog = newCatalog;
    }

    public static LevelRange lookupLevel(Integer memberCount) {
        return catalog.findLevel(memberCount);
    }

    /**
     * Resolve a level for one tribe from its level info, or from the catalog when
     * {@code fieldLevel} is null. Returns null if the info is invalid or does not
     * cover the member count.
     */
    public static LevelRange resolveLevel(Integer memberCount, TribeLevelInfo levelInfo, Integer fieldLevel) {
        if (fieldLevel == null) {
            return lookupLevel(memberCount);
        }
        // Rejects a fieldLevel below 1 or above memberCount, an unknown badge code, and a blank
        // name or one over 30 characters. It also rejects a min below 1, an open upper end on any
        // code but "universe", and max below min.
        if (fieldLevel < 1 || memberCount == null || memberCount < fieldLevel
                || levelInfo == null || TribeLevelBadge.find(levelInfo.getCode()) == null
                || levelInfo.getName() == null
                || levelInfo.getName().trim().isEmpty() || levelInfo.getName().length() > 30
                || levelInfo.getMin_members() == null
                || levelInfo.getMin_members() < 1
                || (levelInfo.getMax_members() == null && !"universe".equals(levelInfo.getCode()))
                || (levelInfo.getMax_members() != null
                && levelInfo.getMax_members() < levelInfo.getMin_members())) {
            return null;
        }
        LevelRange incoming = new LevelRange(levelInfo.getCode(), levelInfo.getName(),
                levelInfo.getMin_members(), levelInfo.getMax_members());
        // Example: tribe 1–50 with memberCount 40 is returned, but memberCount 60 gives null.
        return incoming.covers(memberCount) ? incoming : null;
    }

    /**
     * Returns the catalog's levels if no range resolves or the resolved range is
     * already in the catalog, else a list holding only the resolved range.
     */
    public static List<LevelRange> mergeLevels(
            LevelCatalog current, Integer memberCount, TribeLevelInfo levelInfo, Integer fieldLevel) {
        LevelRange incoming = resolveLevel(memberCount, levelInfo, fieldLevel);
        // With a null fieldLevel, resolveLevel consulted the catalog, but that result is not used
        // here; the catalog list is returned instead.
        if (levelInfo == null || fieldLevel == null || incoming == null) {
            return current.levels;
        }
        for (LevelRange existing : current.levels) {
            // All four fields must match for the catalog list to be kept. Otherwise the caller
            // gets an immutable one-element list.
            if (existing.levelCode.equals(incoming.levelCode)
                    && existing.levelName.equals(incoming.levelName)
                    && existing.minMembers == incoming.minMembers
                    && Objects.equals(existing.maxMembers, incoming.maxMembers)) {
                return current.levels;
            }
        }
        return Collections.singletonList(incoming);
    }

    public static boolean isCatalogUpgrade(LevelCatalog current, LevelCatalog candidate, String source) {
        // Example: current revision 5, candidate 5 from any source other than "defaults" is
        // accepted. From "defaults" it is refused unless the current revision is 0. An equal
        // revision counts as an upgrade.
        return candidate.revision >= current.revision
                && (!"defaults".equals(source) || current.revision <= 0);
    }

    public static final class LevelRange {
        public final String levelCode;
        public final String levelName;
        public final int minMembers;
        // Null for the last level only.
        public final Integer maxMembers;

        public LevelRange(String levelCode, String levelName, int minMembers, Integer maxMembers) {
            this.levelCode = levelCode;
            this.levelName = levelName;
            this.minMembers = minMembers;
            this.maxMembers = maxMembers;
        }

        public String displayText() {
            return formatRange(1);
        }

        /**
         * Format the member range, raising the lower end to {@code memberCount}
         * when that is larger.
         */
        public String formatRange(int memberCount) {
            // Example: range 201–2,500 with memberCount 1,000 gives "1,000–2,500 位成员". A
            // memberCount of 3,000 lies above the range. displayText passes 1, so the lower end
            // stays minMembers.
            int lower = Math.max(minMembers, memberCount);
            if (maxMembers != null && lower > maxMembers) {
                // The member count lies above this range.
                return "未达到等级显示人数";
            }
            // Locale.US forces comma grouping regardless of the device locale.
            String lo = String.format(Locale.US, "%,d", lower);
            if (maxMembers == null) {
                return lo + " 位成员起";
            }
            return lo + "–" + String.format(Locale.US, "%,d", maxMembers) + " 位成员";
        }

        public boolean covers(int memberCount) {
            return memberCount >= minMembers && (maxMembers == null || memberCount <= maxMembers);
        }
    }

    public static final class LevelCatalog {
        public final int minimumVisibleMembers;
        public final long revision;
        public final List<LevelRange> levels;

        public LevelCatalog(int minimumVisibleMembers, long revision, List<LevelRange> levels) {
            // Only 9 or 10 ranges are allowed. The 9-range form omits PLANET from the expected
            // code order.
            if (minimumVisibleMembers < 1 || revision < 0 || levels == null
                    || (levels.size() != 9 && levels.size() != 10)) {
                throw new IllegalArgumentException("Invalid level catalog");
            }
            List<TribeLevelBadge> displayOrder = new ArrayList<>(TribeLevelBadge.displayOrder());
            if (levels.size() == 9) {
                displayOrder.remove(TribeLevelBadge.PLANET);
            }
            // Each range must start right after the previous maximum, beginning at 1. Tracking
            // this in a long means a maximum of Integer.MAX_VALUE yields 2^31, which no int
            // minimum equals, instead of overflowing.
            long next = 1;
            for (int i = 0; i < levels.size(); i++) {
                LevelRange level = levels.get(i);
                boolean last = i == levels.size() - 1;
                if (level == null || !displayOrder.get(i).code.equals(level.levelCode)
                        || level.levelName == null || level.levelName.trim().isEmpty()
                        || level.levelName.length() > 30 || level.minMembers != next
                        || (!last && (level.maxMembers == null || level.maxMembers < level.minMembers))
                        || (last && level.maxMembers != null)) {
                    throw new IllegalArgumentException("Invalid level range");
                }
                next = level.maxMembers == null ? next : level.maxMembers + 1L;
            }
            this.minimumVisibleMembers = minimumVisibleMembers;
            this.revision = revision;
            // A copy is wrapped so later edits to the caller's list cannot change a validated
            // catalog.
            this.levels = Collections.unmodifiableList(new ArrayList<>(levels));
        }

        public LevelRange findLevel(Integer memberCount) {
            // With the default minimum of 3, a count of 2 has no visible level even though tribe
            // starts at 1.
            if (memberCount == null || memberCount < minimumVisibleMembers) {
                return null;
            }
            for (LevelRange l : levels) {
                if (l.covers(memberCount)) {
                    return l;
                }
            }
            return null;
        }
    }
}
