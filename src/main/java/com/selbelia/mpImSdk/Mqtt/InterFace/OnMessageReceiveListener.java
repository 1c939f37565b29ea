package com.selbelia.mpImSdk.Mqtt.InterFace;

/**
 * Listener type of ChatManager's (unused) raw-message listener list; nothing calls it.
 */
public interface OnMessageReceiveListener {
}
