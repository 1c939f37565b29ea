/*
 * String keys naming actions on a chat message. As interface fields they are implicitly public,
 * static and final, so any class can read them without implementing the interface.
 */
package com.jalrino.talk.ui.cxim.viewholder;

public interface MessageActionKeys {
    public static final String recallAction = "recall";
    public static final String deleteAction = "delete";
    public static final String clipAction = "clip";
    public static final String forwardAction = "forward";
    public static final String quoteAction = "quote";
    public static final String multiCheckAction = "multiCheck";
    public static final String privateChatAction = "chanelPrivateChat";
    public static final String favAction = "fav";
}
