/*
 * Turns Base64 image text, such as a data URI, into a Bitmap ready for display.
 */
package com.selbelia.mpImSdk.Utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Base64;

public class BitmapUtils {

    /**
     * Decodes Base64 image data (optionally prefixed "data:...;base64,"); null for empty or
     * undecodable input.
     */
    public static Bitmap base64ToBitmap(String base64Data) {
        if (TextUtils.isEmpty(base64Data)) {
            return null;
        }
        int comma = base64Data.indexOf(',');
        // Only input that starts with "data:" is trimmed at its first comma:
        // "data:image/png;base64,AAAA" becomes "AAAA", while other input is decoded whole.
        if (base64Data.startsWith("data:") && comma >= 0) {
            base64Data = base64Data.substring(comma + 1);
        }
        try {
            byte[] bytes = Base64.decode(base64Data, Base64.DEFAULT);
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
