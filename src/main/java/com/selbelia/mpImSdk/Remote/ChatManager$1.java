package com.selbelia.mpImSdk.Remote;

import android.util.Log;

import com.selbelia.mpImSdk.Mqtt.InterFace.ConnectionStatusListener;

import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttToken;

/**
 * ChatManager's connect listener (its iMqttActionListener), used by connect(token) and by the
 * reconnect task. The server's replies and pushes reach ChatManager through the MQTT callback that
 * connect(userToken, callback) installs on the client.
 */
class ChatManager$1 implements IMqttActionListener {

    final ChatManager this$0;

    ChatManager$1(ChatManager chatManager) {
        this.this$0 = chatManager;
    }

    @Override
    public void onSuccess(IMqttToken asyncActionToken) {
        //连接成功回调
        Log.e("AAA ----", "onSuccess");
        try {
            // Subscribe to the topic named by the user's own id at QoS 0 (at most once
            // delivery). This runs on every successful connect, so each new connection
            // subscribes again.
            this$0.mqttAndroidClient.subscribe(this$0.getUserId(), 0, null);//订阅自己身份, 在监听中拿到数据
            // The reconnect task is stopped only after the subscribe call returns without an
            // exception. If subscribe throws, any reconnect pool keeps running.
            this$0.closeReconnectTask();
        } catch (MqttException e) {
            e.printStackTrace();
        }
        for (ConnectionStatusListener listener : this$0.connectionStatusListenerList) {
            listener.onConnectSuccess();
        }
    }

    @Override
    public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
        //连接失败回调
        // String.valueOf turns a null exception message into the text "null" before it is
        // logged. A failure leaves any running reconnect pool in place, so retries continue
        // every 5 seconds.
        Log.e("MQTT", String.valueOf(exception == null ? null : exception.getMessage()));
        for (ConnectionStatusListener listener : this$0.connectionStatusListenerList) {
            listener.onConnectFail();
        }
    }
}
