package com.jalrino.talk.ui.personal.constant.enums;

/**
 * Profile fields of the user-info update request. The constant's name is the request field name
 * (UserApi sends name()=value pairs); value is the field's code, mapped back by typeOfValue.
 */
public enum UserInfoEnum {
    accid(0),
    cx_username(1),
    cx_usertoken(2),
    name(3),
    icon(4),
    sign(5),
    email(6),
    birth(7),
    mobile(8),
    ex(9);

    private final int value;

    UserInfoEnum(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /** The field with this code, or null when there is none. */
    public static UserInfoEnum typeOfValue(int value) {
        for (UserInfoEnum field : values()) {
            if (field.value == value) {
                return field;
            }
        }
        return null;
    }
}
