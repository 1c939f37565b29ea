// Stand-in for an unidentified in-house module's sdk.im.core.runtime.ImRuntimeManager: holds the IM
// runtime's mode and whether it is running; shutdown() stops it.
package sdk.im.core.runtime;

public final class ImRuntimeManager {

    private static volatile int sMode;
    private static volatile boolean sRunning = true;

    private ImRuntimeManager() {
    }

    public static void setMode(int mode) {
        sMode = mode;
    }

    public static int getMode() {
        return sMode;
    }

    public static void shutdown() {
        sRunning = false;
    }

    public static boolean isRunning() {
        return sRunning;
    }
}
