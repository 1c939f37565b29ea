/*
 * Holds a code together with network and online states. The int constructor converts the raw
 * values through NetStateCode.getNetStateCode and OnlineStateCode.getOnlineStateCode, while the
 * other constructor takes them ready-made. Fields are set only in the constructors.
 */
package com.jalrino.talk.event;

public class StateInfo {
    private int code;
    private NetStateCode netState;
    private OnlineStateCode onlineState;

    public StateInfo(int code, int netState, int onlineState) {
        this.code = code;
        this.netState = NetStateCode.getNetStateCode(netState);
        this.onlineState = OnlineStateCode.getOnlineStateCode(onlineState);
    }

    public StateInfo(int code, NetStateCode netState, OnlineStateCode onlineState) {
        this.code = code;
        this.netState = netState;
        this.onlineState = onlineState;
    }

    public NetStateCode getNetState() {
        return netState;
    }

    public int getCode() {
        return code;
    }

    public OnlineStateCode getOnlineState() {
        return onlineState;
    }
}
