/*
 * Serializable event carrying a type string fixed at construction; there is no setter.
 */
package com.jalrino.talk.event;

import java.io.Serializable;

public class SelectTextEvent implements Serializable {
    private String type;
    public SelectTextEvent(String extra) {
        type = extra;
    }

    public String getType() {
        return type;
    }
}
