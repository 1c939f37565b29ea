/*
 * Mutable holder for a single int code, set at construction and changeable later.
 */
package com.jalrino.talk.event;

public class CodeHolder {
    private int code;

    public CodeHolder(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }
}
