/*
 * Defines the login identity kinds (phone, Mina, RID) and the rules for turning them into labels,
 * fallbacks and input values.
 */
package com.jalrino.talk.ui.member;

public final class LoginIdentity {

    private LoginIdentity() {
    }

    public enum Type {
        PHONE,
        MINA,
        RID
    }

    /**
     * A null, unknown or misspelled name falls back to PHONE instead of throwing.
     */
    public static Type parse(String value) {
        try {
            return Type.valueOf(value);
        } catch (Exception ignored) {
            return Type.PHONE;
        }
    }

    public static String label(Type type) {
        if (type == Type.PHONE) return "手机号";
        if (type == Type.MINA) return "Mina号";
        return "数字域名(RID)";
    }

    /**
     * MINA maps to PHONE; every other type is returned unchanged.
     */
    public static Type normalize(Type current) {
        return current == Type.MINA ? Type.PHONE : current;
    }

    /**
     * For PHONE the phone argument is returned and current is ignored. For RID the trimmed value
     * must be 1–64 ASCII digits, otherwise it becomes empty (for example " 12a " gives ""). For
     * MINA the trimmed value is returned.
     */
    public static String normalizeValue(Type type, String current, String phone) {
        String value = current == null ? "" : current.trim();
        if (type == Type.PHONE) return phone == null ? "" : phone;
        if (type == Type.RID && !value.matches("[0-9]{1,64}")) return "";
        return value;
    }

    /**
     * RID accepts a length of 1 or more; the other types need at least 6.
     */
    public static boolean meetsMinLength(Type type, int length) {
        return length >= (type == Type.RID ? 1 : 6);
    }
}
