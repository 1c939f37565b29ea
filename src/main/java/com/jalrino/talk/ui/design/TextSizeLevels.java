/*
 * Maps between font sizes and six fixed levels, and picks a pixel size from stored values. All
 * methods are pure and keep no state.
 */
package com.jalrino.talk.ui.design;

/**
 * 文字大小档位常量与纯函数工具。
 *
 * <p>本类只保留：
 * <ul>
 *   <li>文字大小档位常量（{@link #TEXT_SIZES}）</li>
 *   <li>默认档位（{@link #DEFAULT_SIZE}）</li>
 *   <li>字号 ↔ 档位的纯函数（{@link #nearestLevel(float)} / {@link #sizeForLevel(int)}）</li>
 *   <li>从多档位列表里挑最接近的一档（{@link #nearestLevelIndex(float, float[])}）</li>
 * </ul>
 */
public final class TextSizeLevels {

    private TextSizeLevels() {
    }

    /** 共 6 档文字大小，从小到大。 */
    private static final float[] TEXT_SIZES = new float[]{14, 15, 16, 18, 20, 22};

    /** 默认档 16（idx=2）。 */
    public static final float DEFAULT_SIZE = 16.0f;

    public static float sizeForLevel(int level) {
        // Out-of-range levels are clamped: -1 gives 14 and 9 gives 22.
        int clamped = Math.max(0, Math.min(TEXT_SIZES.length - 1, level));
        return TEXT_SIZES[clamped];
    }

    /** 把任意字号挑一个最接近的档；距离相同取靠前的一档，无法比较时返回默认档。 */
    public static int nearestLevel(float deviceSizePx) {
        int bestLevel = 2;
        float bestDiff = Float.MAX_VALUE;
        for (int i = 0; i < TEXT_SIZES.length; i++) {
            float diff = Math.abs(deviceSizePx - TEXT_SIZES[i]);
            // The strict less-than keeps the earlier level on ties, so 17 yields level 2 (16)
            // rather than level 3. NaN never compares smaller, so the preset level 2 is returned.
            if (diff < bestDiff) {
                bestDiff = diff;
                bestLevel = i;
            }
        }
        return bestLevel;
    }

    /** 在外部传入的多档位列表里挑距 target 最近的。 */
    public static int nearestLevelIndex(float targetPixel, float[] sizes) {
        // Runs the same search over the caller's array. 2 is returned when no distance compares
        // smaller, as with NaN or an empty array.
        int nearestIndex = 2;
        float distance = Float.MAX_VALUE;
        for (int i = 0; i < sizes.length; i++) {
            float cDistance = Math.abs(targetPixel - sizes[i]);
            if (cDistance < distance) {
                distance = cDistance;
                nearestIndex = i;
            }
        }
        return nearestIndex;
    }

    /**
     * 字号快捷挑选（纯函数）。
     *
     * @param storeSize  defaultKey 无效时使用的字号，负数按 0 处理
     * @param defaultKey 为有限正数时改用 defaultVal
     * @param defaultVal defaultKey 有效时四舍五入后返回的字号
     * @return 最终要应用的字号
     */
    public static int pickPixelSize(int storeSize, float defaultKey, float defaultVal) {
        // +Infinity passes the > 0 test, hence the isInfinite check. For example, defaultKey 1
        // with defaultVal 15.5 returns 16.
        if (defaultKey > 0 && !Float.isInfinite(defaultKey) && !Float.isNaN(defaultKey)) {
            return Math.round(defaultVal);
        }
        return Math.max(0, storeSize);
    }
}
