// Stand-in for an unidentified in-house module's sdk.im.core.session.ImSessionController: keeps the
// current IM session's values; clearSession() forgets them.
package sdk.im.core.session;

import java.util.concurrent.ConcurrentHashMap;

public final class ImSessionController {

    private static final ConcurrentHashMap<String, String> SESSION = new ConcurrentHashMap<>();

    private ImSessionController() {
    }

    public static void put(String key, String value) {
        SESSION.put(key, value);
    }

    public static String get(String key) {
        return SESSION.get(key);
    }

    public static void clearSession() {
        SESSION.clear();
    }
}
