package com.jalrino.talk.event;

/** Network state carried in a StateInfo, stored as an int (see StateJsonCodec). */
public enum NetStateCode {
    UNKNOWN(-1),
    NONE(0),
    MOBILE(1),
    WIFI(2);

    private final int value;

    NetStateCode(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /** The state for a stored int; UNKNOWN for any int not listed. */
    public static NetStateCode getNetStateCode(int value) {
        for (NetStateCode code : values()) {
            if (code.value == value) return code;
        }
        return UNKNOWN;
    }
}
