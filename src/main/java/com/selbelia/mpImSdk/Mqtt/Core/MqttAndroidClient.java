/*
 * Wraps paho's MqttAsyncClient so that a connect listener's success always runs after the
 * installed callback's connectComplete. setCallback wraps the user callback so that
 * connectComplete then releases any held success, and connect wraps the listener so that its
 * success is either held or delivered. The two sides meet through pendingConnect, pendingToken and
 * completedFirst under this object's lock, so either arrival order works. The deferral only
 * applies when setCallback has installed a non-null callback before connect reports success.
 */
package com.selbelia.mpImSdk.Mqtt.Core;

import android.content.Context;

import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttAsyncClient;
import org.eclipse.paho.client.mqttv3.MqttCallbackExtended;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

/**
 * The IM SDK's MQTT client: paho's MqttAsyncClient (in-memory persistence, no Android service)
 * connected to the broker URI ChatManager was initialised with.
 */
public class MqttAndroidClient {
    /**
     * MemoryPersistence keeps in-flight message state only in this process; it does not survive a
     * restart.
     */
    private final MqttAsyncClient client;
    /**
     * volatile because connect's onSuccess reads it on paho's thread without taking the lock.
     */
    private volatile boolean hasCallback;
    /** Success of the current connect, held until the callback's connectComplete has run. */
    private IMqttActionListener pendingConnect;
    /**
     * Always set and cleared together with pendingConnect.
     */
    private IMqttToken pendingToken;
    /**
     * Records that connectComplete ran with nothing pending. The next onSuccess then delivers at
     * once instead of waiting for a connectComplete that has already happened.
     */
    private boolean completedFirst;

    public MqttAndroidClient(Context context, String serverURI, String clientId) {
        try {
            this.client = new MqttAsyncClient(serverURI, clientId, new MemoryPersistence());
        } catch (MqttException e) {
            // Turns paho's checked exception into an unchecked one, so construction needs no try
            // block.
            throw new IllegalArgumentException("invalid MQTT server URI or client id: " + serverURI, e);
        }
    }

    public String getClientId() {
        return client.getClientId();
    }

    public boolean isConnected() {
        return client.isConnected();
    }

    /**
     * Passing null removes the callback and also turns off deferral for later connects.
     */
    public void setCallback(final MqttCallbackExtended callback) {
        hasCallback = callback != null;
        client.setCallback(callback == null ? null : new MqttCallbackExtended() {
            @Override
            public void connectComplete(boolean reconnect, String serverURI) {
                callback.connectComplete(reconnect, serverURI);
                // Runs after the user's connectComplete, which is the whole point of the ordering.
                deliverConnectSuccess();
            }

            @Override
            public void connectionLost(Throwable cause) {
                callback.connectionLost(cause);
            }

            @Override
            public void messageArrived(String topic, MqttMessage message) throws Exception {
                callback.messageArrived(topic, message);
            }

            @Override
            public void deliveryComplete(IMqttDeliveryToken token) {
                callback.deliveryComplete(token);
            }
        });
    }

    /**
     * Connects with the given options. The listener hears of success after the callback's
     * connectComplete has run (paho reports them the other way round), so the session that
     * connectComplete sets up (user id, token) is in place when the listener subscribes.
     */
    public IMqttToken connect(MqttConnectOptions options, Object userContext, final IMqttActionListener listener)
            throws MqttException {
        return client.connect(options, userContext, new IMqttActionListener() {
            @Override
            public void onSuccess(IMqttToken asyncActionToken) {
                // Returns early so that nothing is held for a null listener and the shared fields
                // stay untouched.
                if (listener == null) {
                    return;
                }
                boolean deliverNow = !hasCallback;
                synchronized (MqttAndroidClient.this) {
                    // This branch means connectComplete came first: clear the flag and deliver
                    // now. Otherwise, with a callback installed, the listener is held until
                    // connectComplete arrives.
                    if (completedFirst) {
                        completedFirst = false;
                        deliverNow = true;
                    } else if (!deliverNow) {
                        pendingToken = asyncActionToken;
                        pendingConnect = listener;
                    }
                }
                if (deliverNow) {
                    listener.onSuccess(asyncActionToken);
                }
            }

            @Override
            public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
                if (listener != null) {
                    listener.onFailure(asyncActionToken, exception);
                }
            }
        });
    }

    /**
     * Clears the shared fields under the lock but calls the listener outside it, so a listener
     * that calls back into this object does not run while holding the lock.
     */
    private void deliverConnectSuccess() {
        IMqttActionListener listener;
        IMqttToken token;
        synchronized (this) {
            listener = pendingConnect;
            token = pendingToken;
            pendingConnect = null;
            pendingToken = null;
            completedFirst = listener == null;
        }
        if (listener != null) {
            listener.onSuccess(token);
        }
    }

    /**
     * With no listener attached, the subscribe result is observable only through the returned
     * token.
     */
    public IMqttToken subscribe(String topic, int qos, Object userContext) throws MqttException {
        return client.subscribe(topic, qos, userContext, null);
    }

    public IMqttDeliveryToken publish(String topic, MqttMessage message) throws MqttException {
        return client.publish(topic, message);
    }

    public IMqttDeliveryToken publish(String topic, MqttMessage message, Object userContext,
                                      IMqttActionListener callback) throws MqttException {
        return client.publish(topic, message, userContext, callback);
    }

    public IMqttToken disconnect() throws MqttException {
        return client.disconnect();
    }

    /**
     * The client runs in-process (no Android service is bound), so there is nothing to release.
     */
    public void unregisterResources() {
    }
}
