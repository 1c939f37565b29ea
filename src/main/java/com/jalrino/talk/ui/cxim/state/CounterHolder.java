/*
 * Mutable wrapper around one int count, starting at zero, with no bounds checks.
 */
package com.jalrino.talk.ui.cxim.state;

public class CounterHolder {
    private int count;

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
