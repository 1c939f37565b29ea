/*
 * Scales an image's size to fit a chat bubble at most 210dp wide (less for narrow rows) and 280dp
 * tall, then multiplies by a scale factor.
 */
package com.jalrino.talk.utils;

public final class ThumbnailSizer {
    private static final int SEND_ROW_MAX_WIDTH_DP = 360;
    private static final int ROW_HORIZONTAL_CHROME_DP = 112;
    private static final int BUBBLE_MAX_WIDTH_DP = 210;
    private static final int IMAGE_MAX_HEIGHT_DP = 280;

    private ThumbnailSizer() {
    }

    public static int[] computeScaledSize(int sourceWidth, int sourceHeight, int rowMaxWidthDp, float scale) {
        if(sourceWidth <= 0 || sourceHeight <= 0) {
            sourceWidth = 1;
            sourceHeight = 1;
        }
        if(rowMaxWidthDp <= 0) {
            rowMaxWidthDp = SEND_ROW_MAX_WIDTH_DP;
        }
        int bubbleMaxWidthDp = Math.min(
                BUBBLE_MAX_WIDTH_DP,
                Math.max(1, rowMaxWidthDp - ROW_HORIZONTAL_CHROME_DP));
        // Example: a 1000x500 image in a 300dp row gives a bubble of 188 and fitScale min(0.188,
        // 0.56) = 0.188, and scale 2 yields 376x188. Small images are scaled up.
        double fitScale = Math.min(
                bubbleMaxWidthDp / (double) sourceWidth,
                IMAGE_MAX_HEIGHT_DP / (double) sourceHeight);
        // Non-positive, NaN or infinite scale becomes 1.
        float factor = scale > 0f && !Float.isInfinite(scale) ? scale : 1f;
        return new int[] {
                Math.max(1, (int) Math.round(sourceWidth * fitScale * factor)),
                Math.max(1, (int) Math.round(sourceHeight * fitScale * factor))
        };
    }
}
