package com.jalrino.talk.event;

/** Online state of the IM connection carried in a StateInfo, stored as an int. */
public enum OnlineStateCode {
    UNKNOWN(-1),
    OFFLINE(0),
    ONLINE(1),
    CONNECTING(2);

    private final int value;

    OnlineStateCode(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /** The state for a stored int; UNKNOWN for any int not listed. */
    public static OnlineStateCode getOnlineStateCode(int value) {
        for (OnlineStateCode code : values()) {
            if (code.value == value) return code;
        }
        return UNKNOWN;
    }
}
