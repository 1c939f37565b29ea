/*
 * Wraps a ContactEntity with two strings, character and initial, and a selected flag. All of these
 * are changed only through the setters.
 */
package com.jalrino.talk.ui.cxim.bean;

import com.jalrino.talk.ui.cxim.contact.entity.ContactEntity;

import java.io.Serializable;

public class TeamMemberBeanNew implements Serializable {

    private ContactEntity mContactEntity;

    /**
     * The accessor names drop the m prefix of the field they expose.
     */
    public ContactEntity getContactEntity() {
        return mContactEntity;
    }

    public void setContactEntity(ContactEntity mContactEntity) {
        this.mContactEntity = mContactEntity;
    }

    //字符
    private String character;
    //首字母
    private String initial;
    //是否选中
    private boolean selected;

    public String getCharacter() {
        return character;
    }

    public String getInitial() {
        return initial;
    }

    public void setCharacter(String character) {
        this.character = character;
    }

    public void setInitial(String initial) {
        this.initial = initial;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * Selected starts false and is kept in this wrapper, not in the wrapped ContactEntity, so two
     * wrappers of one contact can differ.
     */
    public boolean isSelected() {
        return selected;
    }
}
