/*
 * Maps grid positions to sticker image indexes around one leading action cell, and picks a column
 * count from the viewport width.
 */
package com.jalrino.talk.ui.sticker;

/** Pure sticker grid mapping between grid cells and image indexes. */
public final class StickerGridMath {
    public static final int CELL_WIDTH = 76;
    public static final int CELL_HEIGHT = 60;

    private StickerGridMath() {}

    public static int columnsFor(int viewportWidth) {
        // Clamped to 4..6: 380 px gives 5, 300 px gives 3 raised to 4, 600 px gives 7 cut to 6.
        return Math.max(4, Math.min(6, viewportWidth / CELL_WIDTH));
    }

    // Grid cell 0 is an action cell; image files start at cell 1.
    public static int toCellIndex(int imageIndex) {
        // Negative indexes clamp to 0, so they map to cell 1.
        return Math.max(0, imageIndex) + 1;
    }

    public static int toImageIndex(int gridCell) {
        if (gridCell < 1) throw new IllegalArgumentException("Action cell is not an image");
        return gridCell - 1;
    }

    public static boolean isFirstCell(int position) { return position == 0; }
}
