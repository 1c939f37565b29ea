package com.jalrino.talk.config;

/**
 * Run-time configuration of the IM connection and the local media folders.
 * <p>
 * The server addresses are resolved when the class loads, from Java system properties so that a
 * run or a test can point the app at a local stand-in; without the property the placeholder host
 * is used:
 * <ul>
 * <li>{@code standin.mqtt.url} – MQTT server URI (default {@code tcp://mqtt.chat.example:1883})</li>
 * <li>{@code standin.im.url} – IM HTTP server, without a trailing slash; the JSON endpoints live
 * under {@code /api} (default {@code https://im.chat.example})</li>
 * <li>{@code standin.oss.bucket} – object storage bucket name (default {@code chat-bucket})</li>
 * <li>{@code standin.im.appkey} – key for the {@code data} field of IM REST calls (default: a
 * placeholder)</li>
 * </ul>
 * The runtimeKey fields are the local folders for video, audio, photo and file downloads;
 * AppApplication fills them in at start-up.
 */
public class ConfigKeys {

    public static final String mqttServerUrlResolved =
            System.getProperty("standin.mqtt.url", "tcp://mqtt.chat.example:1883");
    public static final String imServerUrlResolved =
            trimSlash(System.getProperty("standin.im.url", "https://im.chat.example"));
    public static final String chatBucketResolved =
            System.getProperty("standin.oss.bucket", "chat-bucket");
    public static final String imAppKeyResolved =
            System.getProperty("standin.im.appkey", "YOUR_IM_APP_KEY_");

    /** The same values under the names LoginRegisterActivity uses. */
    public static final String MQTT_ADDRESS_RESOLVED = mqttServerUrlResolved;
    public static final String SOCKET_ADDRESS_RESOLVED = imServerUrlResolved;
    public static final String OSS_BUCKET_RESOLVED = chatBucketResolved;
    public static final String APP_KEY_RESOLVED = imAppKeyResolved;

    /** Local folders: video, audio, photo and file. */
    public static String runtimeKeyA;
    public static String runtimeKeyB;
    public static String runtimeKeyC;
    public static String runtimeKeyD;

    private ConfigKeys() {
    }

    private static String trimSlash(String url) {
        while (url.endsWith("/")) {
            url = url.substring(0, url.length() - 1);
        }
        return url;
    }
}
