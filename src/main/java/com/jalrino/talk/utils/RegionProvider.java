package com.jalrino.talk.utils;

import android.content.Context;

/**
 * Supplies the list of selectable regions through {@link RegionCatalog}: the cached list at once,
 * then the server's list when it arrives. Listeners are held weakly, so callers keep theirs.
 */
final class RegionProvider {

    interface Listener extends RegionCatalog.RegionListener {
    }

    private RegionProvider() {
    }

    static void request(Context context, Listener listener) {
        RegionCatalog.requestRegions(context, listener);
    }
}
