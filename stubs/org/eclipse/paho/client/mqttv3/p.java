// Stand-in add-on for paho 1.2.5 (org.eclipse.paho.client.mqttv3): MqttConnectOptions under the
// R8-shortened name p, with its setters under the shortened names the app's IM SDK calls.
package org.eclipse.paho.client.mqttv3;

public class p extends MqttConnectOptions {
    /** setCleanSession */
    public void b(boolean cleanSession) {
        setCleanSession(cleanSession);
    }

    /** setUserName */
    public void a(String userName) {
        setUserName(userName);
    }

    /** setPassword */
    public void a(char[] password) {
        setPassword(password);
    }

    /** setConnectionTimeout, in seconds */
    public void a(int connectionTimeout) {
        setConnectionTimeout(connectionTimeout);
    }

    /** setKeepAliveInterval, in seconds */
    public void b(int keepAliveInterval) {
        setKeepAliveInterval(keepAliveInterval);
    }

    /** setWill */
    public void a(String topic, byte[] payload, int qos, boolean retained) {
        setWill(topic, payload, qos, retained);
    }
}
