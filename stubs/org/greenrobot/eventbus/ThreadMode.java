// Stand-in for greenrobot EventBus 3's org.greenrobot.eventbus.ThreadMode: the thread a
// subscriber method is called on (POSTING = the poster's thread, MAIN = the main looper).
package org.greenrobot.eventbus;

public enum ThreadMode {
    POSTING,
    MAIN
}
