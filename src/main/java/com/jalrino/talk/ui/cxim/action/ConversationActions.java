/*
 * Six string constants, each implicitly public static final, including paired opposites such as
 * STICK_TOP and CANCEL_STICK_TOP.
 */
package com.jalrino.talk.ui.cxim.action;

/**
 * Action keys for conversation item operations.
 */
public interface ConversationActions {

    String REMOVE = "remove";
    String STICK_TOP = "stick_top";
    String CANCEL_STICK_TOP = "cancel_stick_top";
    String SILENT = "silent";
    String UNSILENT = "unsilent";
    String UNSUBSCRIBE_CHANNEL = "unSubscribe_channel";
}
