/*
 * Mutable wrapper around one boolean, false until setFlag changes it.
 */
package com.jalrino.talk.ui.cxim.state;

public class BooleanHolder {
    private boolean flag;

    public boolean getFlag() {
        return flag;
    }

    public void setFlag(boolean flag) {
        this.flag = flag;
    }
}
