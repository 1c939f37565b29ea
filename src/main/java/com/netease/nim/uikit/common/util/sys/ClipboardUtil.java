/*
 * Copies text to the system clipboard; a null context makes the call return at once.
 */
package com.netease.nim.uikit.common.util.sys;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

public class ClipboardUtil {

    /** Puts the text on the system clipboard as plain text. */
    public static void clipboardCopyText(Context context, CharSequence text) {
        if (context == null) {
            return;
        }
        ClipboardManager manager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (manager != null) {
            // Null text is copied as an empty string, and the clip has no label; without a
            // clipboard service nothing is copied.
            manager.setPrimaryClip(ClipData.newPlainText(null, text == null ? "" : text));
        }
    }
}
