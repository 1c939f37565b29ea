/*
 * Mutable wrapper for one string label set at construction; setLabel replaces it, and null is
 * stored as given.
 */
package com.jalrino.talk.ui.cxim.state;

public class NameHolder {
    private String label;

    public NameHolder(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String value) {
        this.label = value;
    }
}
