/*
 * Blurs a bitmap by running a sliding-window box average over its ARGB pixels, first along rows
 * and then along columns, three times over. blur copies the pixels into an int array, passes them
 * back and forth between that array and a same-sized buffer through boxBlur, and writes the result
 * back. clamp and index let boxBlur address a row or a column, with edge pixels repeated past the
 * ends.
 */
package com.jalrino.talk.utils;

import android.graphics.Bitmap;

/** Box blur for call backgrounds (three passes approximate a Gaussian blur). */
public final class BitmapBlurUtils {

    private BitmapBlurUtils() {
    }

    /**
     * Blurs the bitmap with the given radius in pixels. With canReuseInBitmap the source is
     * blurred in place when it is mutable; otherwise a copy is blurred. Null for a null bitmap.
     */
    public static Bitmap blur(Bitmap source, int radius, boolean canReuseInBitmap) {
        if (source == null) return null;
        Bitmap bitmap = canReuseInBitmap && source.isMutable()
                ? source : source.copy(Bitmap.Config.ARGB_8888, true);
        // A radius under 1 skips the blur but still returns the chosen bitmap, which may be the
        // fresh copy.
        if (bitmap == null || radius < 1) return bitmap;
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        int[] buffer = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        // Each pass blurs rows from pixels into buffer, then columns from buffer back into pixels,
        // so the final result always lands in pixels.
        for (int pass = 0; pass < 3; pass++) {
            boxBlur(pixels, buffer, w, h, radius, true);
            boxBlur(buffer, pixels, w, h, radius, false);
        }
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
        return bitmap;
    }

    private static void boxBlur(int[] in, int[] out, int w, int h, int r, boolean horizontal) {
        int lines = horizontal ? h : w;
        int len = horizontal ? w : h;
        for (int line = 0; line < lines; line++) {
            int a = 0, red = 0, g = 0, b = 0;
            // Seeds the window for position 0 with 2r+1 clamped samples; for r = 2 it reads
            // indexes -2 to 2 as 0, 0, 0, 1, 2.
            for (int i = -r; i <= r; i++) {
                int p = in[index(line, clamp(i, len), w, horizontal)];
                a += p >>> 24; red += (p >> 16) & 0xff; g += (p >> 8) & 0xff; b += p & 0xff;
            }
            int div = 2 * r + 1;
            for (int i = 0; i < len; i++) {
                // Writes the truncated mean of each channel, then slides the window by dropping
                // the sample at i - r and adding the one at i + r + 1.
                out[index(line, i, w, horizontal)] = ((a / div) << 24) | ((red / div) << 16) | ((g / div) << 8) | (b / div);
                int pOut = in[index(line, clamp(i - r, len), w, horizontal)];
                int pIn = in[index(line, clamp(i + r + 1, len), w, horizontal)];
                a += (pIn >>> 24) - (pOut >>> 24);
                red += ((pIn >> 16) & 0xff) - ((pOut >> 16) & 0xff);
                g += ((pIn >> 8) & 0xff) - ((pOut >> 8) & 0xff);
                b += (pIn & 0xff) - (pOut & 0xff);
            }
        }
    }

    /**
     * Positions before the start or past the end read the first or last pixel of the line.
     */
    private static int clamp(int i, int len) {
        return i < 0 ? 0 : (i >= len ? len - 1 : i);
    }

    private static int index(int line, int i, int w, boolean horizontal) {
        return horizontal ? line * w + i : i * w + line;
    }
}
