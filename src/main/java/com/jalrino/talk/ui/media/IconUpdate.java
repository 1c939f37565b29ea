/*
 * Immutable description of how an icon value should be applied, built only through create.
 */
package com.jalrino.talk.ui.media;

import androidx.annotation.Nullable;

public final class IconUpdate {
    public final String value;
    @Nullable
    public final String url;
    @Nullable
    public final String key;
    public final boolean pending;

    private IconUpdate(String value, @Nullable String url, @Nullable String key, boolean pending) {
        this.value = value;
        this.url = url;
        this.key = key;
        this.pending = pending;
    }

    /**
     * A null or empty value gives an empty, non-pending update, and without modern the value is
     * pending with no url or key. With modern it is ready only when tempUrl and tempKey are both
     * non-empty. tempKey is kept even when not ready, while url is set only when ready: tempUrl
     * "u" with an empty tempKey gives a null url and pending true.
     */
    public static IconUpdate create(@Nullable String value, @Nullable String tempUrl,
                                    @Nullable String tempKey, boolean modern) {
        if (value == null) value = "";
        if (value.isEmpty()) {
            return new IconUpdate("", null, null, false);
        }
        if (!modern) {
            return new IconUpdate(value, null, null, true);
        }
        boolean ready = tempUrl != null && !tempUrl.isEmpty()
                && tempKey != null && !tempKey.isEmpty();
        return new IconUpdate(value, ready ? tempUrl : null, tempKey, !ready);
    }
}
