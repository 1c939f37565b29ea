package com.selbelia.mpImSdk.Mqtt.InterFace;

/**
 * MQTT connection state. ConnectionStatusChanged carries 0 connected, 1 logged out (kicked or
 * retries given up), 2 connecting, with a reason text.
 */
public interface ConnectionStatusListener {
    void onConnectSuccess();

    void onConnectFail();

    void ConnectionStatusChanged(int status, String reason);
}
