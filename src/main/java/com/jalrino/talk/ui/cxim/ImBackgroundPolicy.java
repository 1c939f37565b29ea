/*
 * Turns lifecycle events into one connection Action for the caller to carry out, using three
 * flags: backgrounded, stopped and disconnected. onBackground sets the background flag only when
 * the policy was built enabled. onStop turns that flag into a single DISCONNECT, and the next
 * onResume clears the disconnect and says which connect variant to use. A policy from the no-arg
 * constructor never disconnects or switches.
 */
package com.jalrino.talk.ui.cxim;

/** 根据前后台与可见状态，决定 IM 连接的切换、断开与重连动作。 */
public final class ImBackgroundPolicy {
    public enum Action {
        NONE, SWITCH_TO_ORDINARY, SWITCH_TO_FOREGROUND, DISCONNECT, CONNECT_ORDINARY, CONNECT_FOREGROUND
    }

    private final boolean enabled;
    /**
     * Set only through onBackground while enabled. Cleared by clearBackground, by resumeForeground
     * and by a non-foreground reconnect.
     */
    private boolean backgrounded;
    private boolean stopped;
    private boolean disconnected;

    public ImBackgroundPolicy() { this(false); }

    public ImBackgroundPolicy(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isBackground() { return backgrounded; }

    public void onBackground() {
        if (enabled) backgrounded = true;
    }

    public void clearBackground() {
        backgrounded = false;
    }

    /** 恢复可见；若此前已断开，则按是否仍在后台选择重连方式。 */
    public Action onResume(boolean foreground) {
        stopped = false;
        if (disconnected) {
            disconnected = false;
            if (!foreground) clearBackground();
            // A resume with foreground false clears the background flag first, so it yields
            // CONNECT_FOREGROUND. Only a foreground resume that is still backgrounded yields
            // CONNECT_ORDINARY.
            return backgrounded ? Action.CONNECT_ORDINARY : Action.CONNECT_FOREGROUND;
        }
        return !enabled || !foreground || backgrounded
                ? Action.NONE
                : Action.SWITCH_TO_ORDINARY;
    }

    /** 不可见时，若处于后台且尚未断开，则断开连接。 */
    public Action onStop() {
        stopped = true;
        // A repeated onStop after a disconnect returns NONE, so DISCONNECT is issued once per
        // background/stop cycle.
        if (!backgrounded || disconnected) return Action.NONE;
        disconnected = true;
        return Action.DISCONNECT;
    }

    public Action checkOrdinarySwitch() {
        return enabled && !stopped && !backgrounded ? Action.SWITCH_TO_ORDINARY : Action.NONE;
    }

    public Action resumeForeground() {
        if (!backgrounded) return Action.NONE;
        backgrounded = false;
        // The flag is cleared even while stopped, so a later onResume sees the policy as not
        // backgrounded.
        return stopped ? Action.NONE : Action.SWITCH_TO_FOREGROUND;
    }

    public boolean isDisconnected() { return disconnected; }
}
