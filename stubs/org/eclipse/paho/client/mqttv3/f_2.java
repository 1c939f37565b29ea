// Stand-in add-on for paho 1.2.5 (org.eclipse.paho.client.mqttv3): IMqttDeliveryToken under the
// R8-shortened name f_2 used by the app's IM SDK. A real token is wrapped with of().
package org.eclipse.paho.client.mqttv3;

public interface f_2 extends IMqttDeliveryToken, h_2 {

    static f_2 of(IMqttDeliveryToken token) {
        if (token == null || token instanceof f_2) return (f_2) token;
        return new DeliveryWrapper(token);
    }

    /** Passes every call on to the real delivery token. */
    class DeliveryWrapper extends h_2.Wrapper implements f_2 {
        DeliveryWrapper(IMqttDeliveryToken token) {
            super(token);
        }

        @Override
        public MqttMessage getMessage() throws MqttException {
            return ((IMqttDeliveryToken) token).getMessage();
        }
    }
}
