/*
 * Handles the result of an asynchronous MQTT reconnect attempt for ChatManager, and both callbacks
 * stop its reconnect task first. It shares the retry counter reconnectTime, the list of status
 * listeners and the start/stop reconnect methods with ChatManager. Success resets the counter and
 * reports status 0. Failure either schedules another attempt or gives up and reports status 1.
 */
package com.selbelia.mpImSdk.Remote;

import com.selbelia.mpImSdk.Mqtt.InterFace.ConnectionStatusListener;

import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttToken;

class ReconnectActionListener implements IMqttActionListener {

    final ChatManager chatManager;

    ReconnectActionListener(ChatManager chatManager) {
        this.chatManager = chatManager;
    }

    @Override
    public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
        chatManager.closeReconnectTask();
        // 32109: connection lost
        if (asyncActionToken.getException() != null && asyncActionToken.getException().getReasonCode() == 32109) {
            // After five counted retries for reason code 32109, listeners get status 1 and the
            // counter goes back to 0, and no new task starts. For example, a counter of 4 becomes
            // 5 and retries once more, and the next such failure stops.
            if (chatManager.reconnectTime == 5) {
                for (ConnectionStatusListener listener : chatManager.connectionStatusListenerList) {
                    listener.ConnectionStatusChanged(1, "");
                }
                chatManager.reconnectTime = 0;
            } else {
                chatManager.reconnectTime++;
                chatManager.startReconnectTask();
            }
        } else {
            // Any other failure, including one with no token exception, reports status 2 and
            // retries without touching the counter, so these retries have no limit.
            for (ConnectionStatusListener listener : chatManager.connectionStatusListenerList) {
                listener.ConnectionStatusChanged(2, "连接中...");
            }
            chatManager.startReconnectTask();
        }
    }

    @Override
    public void onSuccess(IMqttToken asyncActionToken) {
        chatManager.closeReconnectTask();
        chatManager.reconnectTime = 0;
        for (ConnectionStatusListener listener : chatManager.connectionStatusListenerList) {
            listener.ConnectionStatusChanged(0, "连接成功");
        }
    }
}
