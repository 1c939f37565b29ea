package com.jalrino.talk.ui.main;

/**
 * Intent extra keys.
 */
public interface IntentExtras {

    /**
     * Extra data to pass to the intent
     */
    String extraData = "data";
    /**
     * Extra account to pass to the intent
     */
    String extraAccount = "account";
    /**
     * Extra from to pass to the intent
     **/
    String extraFrom = "from";
    /**
     * Extra from notification to pass to the intent
     **/
    String extraFromNotification = "from_notification";
    /**
     * Extra jump p2p to pass to the intent
     */
    String extraJumpP2p = "EXTRA_JUMP_P2P";
}
