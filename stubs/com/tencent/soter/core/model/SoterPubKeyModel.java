// Stand-in for Tencent SOTER's com.tencent.soter.core.model.SoterPubKeyModel (soter-core).
package com.tencent.soter.core.model;

public class SoterPubKeyModel {

    private final String cpuId;

    /**
     * The SDK's constructor parses raw JSON instead.
     */
    public SoterPubKeyModel(String cpuId) {
        this.cpuId = cpuId;
    }

    public String getCpu_id() {
        return cpuId;
    }
}
