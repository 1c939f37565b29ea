/*
 * Mutable int holder; the value is 0 until setValue is called.
 */
package com.jalrino.talk.event;

public class IntValueHolder {
    private int value;

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }
}
