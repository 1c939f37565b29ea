package com.jalrino.talk.ui.wallet.api2;

import java.util.Map;

/**
 * Signs the parameter maps of the red-packet and withdraw calls, the same way as {@link SignUtils}.
 */
public class ParamSigner {

    public static String sign(Map<String, ?> params) {
        return SignUtils.sign(params);
    }
}
