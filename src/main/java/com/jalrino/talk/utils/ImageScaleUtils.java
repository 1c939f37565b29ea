package com.jalrino.talk.utils;

/** Keeps each displayed image constrained to the chat viewport while preserving its ratio. */
public final class ImageScaleUtils {
  private ImageScaleUtils() {}

  /** Calculates display dimensions after subtracting the horizontal padding. */
  public static int[] calculateScaledSize(int bitmapWidth, int bitmapHeight,
      int availableWidthDp, float displayScale) {
    int width = bitmapWidth;
    int height = bitmapHeight;
    if (width <= 0 || height <= 0) {
      width = 1;
      height = 1;
    }
    // A non-positive width falls back to 360dp.
    int availableDp = availableWidthDp > 0 ? availableWidthDp : 360;

    // Horizontal padding reserved on both sides.
    int contentWidthDp = Math.max(1, availableDp - 56 - 56);
    // Image width is capped at 210dp, height at 280dp.
    int cappedContentWidthDp = Math.min(210, contentWidthDp);

    // Small images are scaled up too. Example: a 1000x500 image on a 360dp viewport has a 210dp
    // width cap, giving scale 0.21 and 210x105dp, or 630x315px at scale 3.
    double fitScale = Math.min(
        cappedContentWidthDp / (double) width,
        280.0 / (double) height);
    // Zero, negative, infinite and NaN scales all become 1.
    float safeDisplayScale =
        displayScale > 0.0f && !Float.isInfinite(displayScale) ? displayScale : 1.0f;
    int scaledWidth = Math.max(1, (int) Math.round(width * fitScale * safeDisplayScale));
    int scaledHeight = Math.max(1, (int) Math.round(height * fitScale * safeDisplayScale));
    return new int[] {scaledWidth, scaledHeight};
  }
}
