// Stand-in add-on for paho 1.2.5 (org.eclipse.paho.client.mqttv3): IMqttActionListener under the
// R8-shortened name c used by the app's IM SDK. Implementations receive the token as h_2; the
// real client's callbacks are passed on to them, so a c can be handed to the real client.
package org.eclipse.paho.client.mqttv3;

public interface c extends IMqttActionListener {
    void onSuccess(h_2 asyncActionToken);

    void onFailure(h_2 asyncActionToken, Throwable exception);

    @Override
    default void onSuccess(IMqttToken asyncActionToken) {
        onSuccess(h_2.of(asyncActionToken));
    }

    @Override
    default void onFailure(IMqttToken asyncActionToken, Throwable exception) {
        onFailure(h_2.of(asyncActionToken), exception);
    }
}
