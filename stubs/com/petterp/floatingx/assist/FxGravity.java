// Stand-in for FloatingX's com.petterp.floatingx.assist.FxGravity: the corner / side where the
// floating view starts.
package com.petterp.floatingx.assist;

import android.view.Gravity;

public enum FxGravity {

    DEFAULT(Gravity.START | Gravity.TOP),
    LEFT_OR_TOP(Gravity.START | Gravity.TOP),
    LEFT_OR_CENTER(Gravity.START | Gravity.CENTER_VERTICAL),
    LEFT_OR_BOTTOM(Gravity.START | Gravity.BOTTOM),
    RIGHT_OR_TOP(Gravity.END | Gravity.TOP),
    RIGHT_OR_CENTER(Gravity.END | Gravity.CENTER_VERTICAL),
    RIGHT_OR_BOTTOM(Gravity.END | Gravity.BOTTOM),
    TOP_OR_CENTER(Gravity.TOP | Gravity.CENTER_HORIZONTAL),
    BOTTOM_OR_CENTER(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL),
    CENTER(Gravity.CENTER);

    private final int value;

    FxGravity(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public boolean isLeft() {
        return (Gravity.getAbsoluteGravity(value, 0) & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.LEFT;
    }

    public boolean isRight() {
        return (Gravity.getAbsoluteGravity(value, 0) & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.RIGHT;
    }

    public boolean isTop() {
        return (value & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.TOP;
    }

    public boolean isBottom() {
        return (value & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.BOTTOM;
    }
}
