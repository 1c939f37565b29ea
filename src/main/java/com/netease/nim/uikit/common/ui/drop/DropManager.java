package com.netease.nim.uikit.common.ui.drop;

/**
 * Owner of the unread-badge drag state (the "drop" of a dragged-away badge). The state lives in
 * the instance, so destroy, called on logout, discards it and the next getInstance starts clean.
 */
public class DropManager {

    private static DropManager instance;

    public static synchronized DropManager getInstance() {
        if (instance == null) {
            instance = new DropManager();
        }
        return instance;
    }

    private DropManager() {
    }

    public void destroy() {
        synchronized (DropManager.class) {
            if (instance == this) {
                instance = null;
            }
        }
    }
}
