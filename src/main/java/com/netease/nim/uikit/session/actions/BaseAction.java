package com.netease.nim.uikit.session.actions;

import android.content.Intent;

import java.io.Serializable;

/**
 * One entry of the chat input's "more" panel: an icon, a title and what happens on click.
 * InputPanel numbers the actions by their list position (setIndex), and makeRequestCode puts
 * that position plus one into bits 8-15 of a request code, so the panel can route the activity
 * result back to the action that started it, with the action's own low byte.
 */
public abstract class BaseAction implements Serializable {

    private final int iconResId;
    private final int titleId;
    private transient int index;

    protected BaseAction(int iconResId, int titleId) {
        this.iconResId = iconResId;
        this.titleId = titleId;
    }

    public int getIconResId() {
        return iconResId;
    }

    public int getTitleId() {
        return titleId;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public abstract void onClick();

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /**
     * Only the low 8 bits may be used by the action: for example, index 1 and code 9 give
     * 0x0209.
     */
    protected int makeRequestCode(int requestCode) {
        if ((requestCode & 0xffffff00) != 0) {
            throw new IllegalArgumentException("Can only use lower 8 bits for requestCode");
        }
        return ((index + 1) << 8) + (requestCode & 0xff);
    }
}
