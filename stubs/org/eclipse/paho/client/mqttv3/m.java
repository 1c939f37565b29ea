// Stand-in add-on for paho 1.2.5 (org.eclipse.paho.client.mqttv3): MqttCallbackExtended under the
// R8-shortened name m used by the app's IM SDK. Implementations receive messages as r and delivery
// tokens as f_2; the real client's callbacks are passed on to them.
package org.eclipse.paho.client.mqttv3;

public interface m extends MqttCallbackExtended {
    void messageArrived(String topic, r message) throws Exception;

    void deliveryComplete(f_2 token);

    @Override
    default void messageArrived(String topic, MqttMessage message) throws Exception {
        messageArrived(topic, r.of(message));
    }

    @Override
    default void deliveryComplete(IMqttDeliveryToken token) {
        deliveryComplete(f_2.of(token));
    }
}
