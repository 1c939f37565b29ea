// Stand-in for Honor Push's com.hihonor.push.sdk.HonorPushDataMsg (a() is the R8-shortened
// getData): a data message's payload.
package com.hihonor.push.sdk;

public class HonorPushDataMsg {

    private final String data;

    public HonorPushDataMsg(String data) {
        this.data = data;
    }

    public String a() {
        return data;
    }
}
