/*
 * Shared string constants used as keys for intent extras across the main UI.
 */
package com.jalrino.talk.ui.main;

public interface IntentKeys {

  String ACCOUNT_KEY = "account";

  String DATA_KEY = "data";

  String FROM_KEY = "from";

  String FROM_NOTIFICATION_KEY = "from_notification";

  String JUMP_P2P_KEY = "EXTRA_JUMP_P2P";
}
