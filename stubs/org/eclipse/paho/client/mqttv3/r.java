// Stand-in add-on for paho 1.2.5 (org.eclipse.paho.client.mqttv3): MqttMessage under the
// R8-shortened name r used by the app's IM SDK. It is the real MqttMessage.
package org.eclipse.paho.client.mqttv3;

public class r extends MqttMessage {
    public r() {
        super();
    }

    public r(byte[] payload) {
        super(payload);
    }

    /** Copies a message the real client delivered, so callers typed with r can receive it. */
    static r of(MqttMessage message) {
        if (message instanceof r) return (r) message;
        r copy = new r(message.getPayload());
        copy.setQos(message.getQos());
        copy.setRetained(message.isRetained());
        copy.setDuplicate(message.isDuplicate());
        copy.setId(message.getId());
        return copy;
    }
}
