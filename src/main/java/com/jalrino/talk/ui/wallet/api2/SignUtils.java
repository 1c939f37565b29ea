package com.jalrino.talk.ui.wallet.api2;

import com.jalrino.talk.ui.account.Md5Util;

import java.util.Map;
import java.util.TreeMap;

/**
 * Signature of a wallet request's parameters (the "sign" and "sign2" fields): the entries with a
 * value, sorted by key, joined as key=value&amp;key=value and hashed with MD5 (hex).
 */
public class SignUtils {

    public static String sign(Map<String, ?> params) {
        StringBuilder sb = new StringBuilder();
        if (params != null) {
            for (Map.Entry<String, ?> entry : new TreeMap<String, Object>(params).entrySet()) {
                if (entry.getKey() == null || entry.getValue() == null) {
                    continue;
                }
                String value = String.valueOf(entry.getValue());
                if (value.isEmpty()) {
                    continue;
                }
                if (sb.length() > 0) {
                    sb.append("&");
                }
                sb.append(entry.getKey()).append("=").append(value);
            }
        }
        String md5 = Md5Util.md5Hex(sb.toString());
        return md5 == null ? "" : md5;
    }
}
