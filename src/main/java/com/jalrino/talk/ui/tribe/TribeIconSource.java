package com.jalrino.talk.ui.tribe;

import android.text.TextUtils;

/**
 * Picks what a tribe category icon is loaded from: the server's icon URL when there is one, or
 * else the local category drawable.
 */
final class TribeIconSource {
    private TribeIconSource() {
    }

    static Object from(String url, int iconRes) {
        return TextUtils.isEmpty(url) ? iconRes : url;
    }
}
