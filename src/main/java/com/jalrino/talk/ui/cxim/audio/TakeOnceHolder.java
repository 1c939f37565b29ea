/*
 * Holds one string that is handed out once: both readers return the stored value and reset it to
 * null.
 */
package com.jalrino.talk.ui.cxim.audio;

final class TakeOnceHolder {
    private String value;

    void setValue(String value) {
        this.value = value;
    }

    String takeValue() {
        String result = value;
        value = null;
        return result;
    }

    String getValue() {
        return takeValue();
    }
}
