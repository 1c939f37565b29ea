// Stand-in for Tencent SOTER's com.tencent.soter.core.SoterCore (soter-core):
// getAppGlobalSecureKeyModel() gives the device's SOTER public-key model, whose getCpu_id() is the
// cpu id. Plain stand-in: SOTER is not supported here, so there is no model and it returns null.
package com.tencent.soter.core;

import com.tencent.soter.core.model.SoterPubKeyModel;

public class SoterCore {

    private SoterCore() {
    }

    public static SoterPubKeyModel getAppGlobalSecureKeyModel() {
        return null;
    }
}
