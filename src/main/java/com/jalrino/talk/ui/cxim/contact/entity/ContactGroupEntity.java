/*
 * Pairs a header string with the contacts listed under it; the constructor and getChildren store
 * and return the caller's list reference itself, so changes through either reference show in the
 * other.
 */
package com.jalrino.talk.ui.cxim.contact.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ContactGroupEntity implements Serializable {

    private String header;

    private List<ContactEntity> children;

    public ContactGroupEntity(String header, List<ContactEntity> children) {
        this.header = header;
        this.children = children;
    }

    public List<ContactEntity> getChildren() {
        return children;
    }

    public String getHeader() {
        return header;
    }

    public void setChildren(ArrayList<ContactEntity> children) {
        this.children = children;
    }

    public void setHeader(String header) {
        this.header = header;
    }
}
