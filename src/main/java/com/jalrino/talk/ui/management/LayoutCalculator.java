/*
 * Places a popup of preferred size inside a root rectangle, next to an anchor rectangle, keeping a
 * margin from the root's edges. Width and height never fall below 1.
 */
package com.jalrino.talk.ui.management;

public final class LayoutCalculator {
    private LayoutCalculator() {}

    public static Bounds computeLayout(
            int rootLeft,
            int rootTop,
            int rootRight,
            int rootBottom,
            int anchorLeft,
            int anchorTop,
            int anchorRight,
            int anchorBottom,
            int preferredWidth,
            int preferredMaxHeight,
            int margin) {
        // Width is capped by the root's width minus both margins.
        int width = Math.max(1, Math.min(
                preferredWidth,
                (rootRight - rootLeft) - margin * 2));
        int maximumHeight = Math.max(1, rootBottom - rootTop - margin * 2);
        int height = Math.max(1, Math.min(preferredMaxHeight, maximumHeight));
        int belowSpace = Math.max(0, rootBottom - anchorBottom - margin * 2);
        int aboveSpace = Math.max(0, anchorTop - rootTop - margin * 2);
        // Opens above the anchor unless the space there is too small and not larger than below.
        boolean openBelow = aboveSpace < height && aboveSpace <= belowSpace;
        // Height is shrunk to the chosen side only when that side offers at least 48. A smaller
        // side keeps the height, and the final clamp keeps the popup inside the root.
        int available = openBelow ? belowSpace : aboveSpace;
        if (available >= 48) height = Math.min(height, available);

        // Example: root 0,0,1080,1920, anchor 100,1500,300,1560, preferred size 600 by 800, margin
        // 16. The space above is 1468, which is enough, so the popup opens above. The centred left
        // of -100 clamps to 16, and top is 1500-16-800=684, giving bounds 16,684,600,800.
        int centeredLeft = (anchorLeft + anchorRight - width) / 2;
        int left = Math.max(rootLeft + margin,
                Math.min(centeredLeft, rootRight - margin - width));
        int top = openBelow
                ? anchorBottom + margin
                : anchorTop - margin - height;
        top = Math.max(rootTop + margin,
                Math.min(top, rootBottom - margin - height));
        return new Bounds(left, top, width, height);
    }

    public static final class Bounds {
        public final int left;
        public final int top;
        public final int width;
        public final int height;

        Bounds(int left, int top, int width, int height) {
            this.left = left;
            this.top = top;
            this.width = width;
            this.height = height;
        }
    }
}
