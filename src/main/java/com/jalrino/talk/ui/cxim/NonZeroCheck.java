/*
 * True for any uid except the exact string "0", null included.
 */
package com.jalrino.talk.ui.cxim;

final class NonZeroCheck {

    static boolean isNotZero(final String uid) {
        return !"0".equals(uid);
    }
}
