package com.jalrino.talk.bean;

/**
 * One row of the "me" page list. Function rows (view type 0) carry a menu tag, which is also the
 * item id the adapter picks the row's icon by, and a title; divider rows (view type 4) carry
 * neither.
 */
public class PersonalTemplate {

    public static final int TYPE_FUNCTION = 0;
    public static final int TYPE_DIVIDER = 4;

    private final int tag;
    private final String title;
    private final int viewType;

    public PersonalTemplate(int tag, String title) {
        this(tag, title, TYPE_FUNCTION);
    }

    private PersonalTemplate(int tag, String title, int viewType) {
        this.tag = tag;
        this.title = title;
        this.viewType = viewType;
    }

    public static PersonalTemplate divider() {
        return new PersonalTemplate(0, null, TYPE_DIVIDER);
    }

    public int getTag() {
        return tag;
    }

    public int getItemId() {
        return tag;
    }

    public String getTitle() {
        return title;
    }

    public int getViewType() {
        return viewType;
    }
}
