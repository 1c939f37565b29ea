// Stand-in for the app's zxing module class com.google.zxing.utils.QrPayload (not part of zxing
// core): extract takes a "p=<value>" query parameter and returns the percent-decoded value. A '+'
// stays a '+' and a space becomes '+', because the value is Base64 text put into the link as it
// is.
package com.google.zxing.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public final class QrPayload {

    private QrPayload() {
    }

    /** Returns null when the parameter is not "p=..." or its escapes are malformed. */
    public static String extract(String param) {
        if (param == null || !param.startsWith("p=")) {
            return null;
        }
        String value = param.substring(2);
        try {
            return URLDecoder.decode(value.replace("+", "%2B"), "UTF-8").replace(' ', '+');
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return null;
        }
    }
}
