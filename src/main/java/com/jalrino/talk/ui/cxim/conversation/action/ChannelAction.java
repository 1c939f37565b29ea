/*
 * Shared string constants that identify channel actions: remove, stick to top and cancel it,
 * silent, unsilent, and unsubscribe.
 */
package com.jalrino.talk.ui.cxim.conversation.action;

public interface ChannelAction {
    String REMOVE = "remove";
    String STICK_TOP = "stick_top";
    String CANCEL_STICK_TOP = "cancel_stick_top";
    String SILENT = "silent";
    String UNSILENT = "unsilent";
    // 退订
    String UNSUBSCRIBE_CHANNEL = "unSubscribe_channel";
}
