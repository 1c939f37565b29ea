/*
 * Client of the media/asset service used by MediaSessions, favourites, profile and tribe images,
 * highlights, link checks and moderated image sends. Each operation is a JSON POST of
 * {"data": fields} to <base><family>/<operation> with the session's imtoken, user token and user
 * id as headers; the reply envelope is that of ModerationClient: data.code 0 with an object
 * data.result is success, any other code reports data.errorCode (or MEDIA_UNAVAILABLE). An HTTP
 * 404 means the service is not offered and is reported as CAPABILITY_ABSENT, which the callers
 * read as "use the legacy path". Families: media assets (request, requestOnce, requestUpload),
 * highlights (call), profile (requestProfile), tribe (requestTribe, requestTribeImage) and link
 * checks (checkUrl). request retries a transport failure twice, one second apart; the others
 * send once. The base URL is the system property standin.media.url, by default the IM server's
 * /api/media/. The session is checked before the tokens are read and again after the reply, so a
 * change of account in between yields SESSION_CHANGED. Callbacks run on a pool thread.
 */
package com.jalrino.talk.ui.media;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.jalrino.talk.config.ConfigKeys;

import java.io.IOException;
import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public final class BridgeChannel implements AutoCloseable {
    /**
     * Credentials of the signed-in session. Implementations name the three identity methods in
     * one of two ways (getUserId/authToken/isValid or account/sessionToken/isActive); each pair
     * answers through the other.
     */
    public interface ClientCredentials {
        String token();

        default String getUserId() {
            return account();
        }

        default String account() {
            return getUserId();
        }

        default String authToken() {
            return sessionToken();
        }

        default String sessionToken() {
            return authToken();
        }

        default boolean isValid() {
            return isActive();
        }

        default boolean isActive() {
            return isValid();
        }
    }

    public interface ResponseCallback extends com.jalrino.talk.ui.media.ResponseCallback {
    }

    private static final String BASE_URL = withSlash(System.getProperty("standin.media.url",
            ConfigKeys.imServerUrlResolved + "/api/media/"));
    private static final int RETRIES = 2;

    private final ClientCredentials credentials;
    private final String baseUrl;
    private final OkHttpClient httpClient = new OkHttpClient.Builder()
            .connectTimeout(3, TimeUnit.SECONDS).readTimeout(10, TimeUnit.SECONDS)
            .callTimeout(15, TimeUnit.SECONDS).build();
    private final ThreadPoolExecutor executor = new ThreadPoolExecutor(2, 2, 30, TimeUnit.SECONDS,
            new ArrayBlockingQueue<Runnable>(32), runnable -> {
                Thread thread = new Thread(runnable, "media-bridge-http");
                thread.setDaemon(true);
                return thread;
            }, new ThreadPoolExecutor.AbortPolicy());
    private final Set<Call> activeCalls = Collections.newSetFromMap(new ConcurrentHashMap<Call, Boolean>());
    private volatile boolean closed;

    public BridgeChannel(ClientCredentials credentials) {
        this(BASE_URL, credentials);
    }

    BridgeChannel(String baseUrl, ClientCredentials credentials) {
        this.baseUrl = withSlash(baseUrl);
        this.credentials = credentials;
    }

    public void request(String operation, Map<String, ?> fields, ResponseCallback callback) {
        post("media/", operation, fields, RETRIES, callback);
    }

    public void requestOnce(String operation, Map<String, ?> fields, ResponseCallback callback) {
        post("media/", operation, fields, 0, callback);
    }

    public void requestUpload(String operation, Map<String, ?> fields, ResponseCallback callback) {
        post("media/", operation, fields, 0, callback);
    }

    public void call(String operation, Map<String, ?> fields, ResponseCallback callback) {
        post("highlight/", operation, fields, 0, callback);
    }

    public void requestProfile(String operation, Map<String, ?> fields, ResponseCallback callback) {
        post("profile/", operation, fields, 0, callback);
    }

    public void requestTribe(String operation, Map<String, ?> fields, ResponseCallback callback) {
        post("tribe/", operation, fields, 0, callback);
    }

    public void requestTribeImage(String operation, Map<String, ?> fields, ResponseCallback callback) {
        post("tribe/image/", operation, fields, 0, callback);
    }

    public void checkUrl(Map<String, ?> fields, ResponseCallback callback) {
        post("links/", "check", fields, 0, callback);
    }

    private void post(String family, String operation, Map<String, ?> fields, int retries,
                      ResponseCallback callback) {
        if (operation == null || !operation.matches("[A-Za-z0-9_-]{1,40}(/[A-Za-z0-9_-]{1,40})?")) {
            throw new IllegalArgumentException("Invalid operation");
        }
        JsonObject envelope = new JsonObject();
        envelope.add("data", new Gson().toJsonTree(fields == null ? Collections.emptyMap() : fields));
        String url = baseUrl + family + operation;
        try {
            executor.execute(() -> send(url, envelope.toString(), retries, callback));
        } catch (RejectedExecutionException busy) {
            notifyQuietly(callback, null, closed ? "SESSION_CHANGED" : "MEDIA_BUSY");
        }
    }

    private void send(String url, String body, int retriesLeft, ResponseCallback callback) {
        if (closed || !credentials.isValid()) {
            notifyQuietly(callback, null, "SESSION_CHANGED");
            return;
        }
        String imToken = credentials.token();
        String userToken = credentials.authToken();
        String userId = credentials.getUserId();
        if (imToken == null || imToken.isEmpty() || !credentials.isValid()) {
            notifyQuietly(callback, null, "SESSION_CHANGED");
            return;
        }
        Request.Builder builder = new Request.Builder().url(url)
                .header("imtoken", imToken)
                .post(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), body));
        if (userToken != null) builder.header("token", userToken);
        if (userId != null) builder.header("uid", userId);
        Call call = httpClient.newCall(builder.build());
        activeCalls.add(call);
        JsonObject result = null;
        String error;
        try (Response response = call.execute()) {
            if (response.code() == 404) {
                error = "CAPABILITY_ABSENT";
            } else if (!response.isSuccessful() || response.body() == null) {
                error = "MEDIA_UNAVAILABLE";
            } else {
                String text = response.body().string();
                if (text.length() > 262_144) throw new IOException("Response too large");
                JsonObject data = new JsonParser().parse(text).getAsJsonObject().getAsJsonObject("data");
                if (data == null || !data.has("code")) {
                    error = "MEDIA_RESPONSE_INVALID";
                } else if (data.get("code").getAsInt() != 0) {
                    JsonElement code = data.get("errorCode");
                    error = code != null && code.isJsonPrimitive() ? code.getAsString() : "MEDIA_UNAVAILABLE";
                } else {
                    JsonElement value = data.get("result");
                    if (value == null || !value.isJsonObject()) {
                        error = "MEDIA_RESPONSE_INVALID";
                    } else {
                        result = value.getAsJsonObject();
                        error = null;
                    }
                }
            }
        } catch (IOException | RuntimeException failure) {
            activeCalls.remove(call);
            if (retriesLeft > 0 && !closed) {
                try {
                    Thread.sleep(1_000L);
                } catch (InterruptedException interrupted) {
                    Thread.currentThread().interrupt();
                    notifyQuietly(callback, null, "SESSION_CHANGED");
                    return;
                }
                send(url, body, retriesLeft - 1, callback);
                return;
            }
            notifyQuietly(callback, null, "MEDIA_UNAVAILABLE");
            return;
        } finally {
            activeCalls.remove(call);
        }
        if (closed || !credentials.isValid()) {
            notifyQuietly(callback, null, "SESSION_CHANGED");
            return;
        }
        notifyQuietly(callback, error == null ? result : null, error);
    }

    @Override
    public void close() {
        closed = true;
        for (Call call : activeCalls) call.cancel();
        activeCalls.clear();
        executor.shutdownNow();
    }

    private static void notifyQuietly(ResponseCallback callback, JsonObject result, String errorCode) {
        try {
            callback.onResponse(result, errorCode);
        } catch (RuntimeException ignored) {
            // A failing callback must not break the worker.
        }
    }

    private static String withSlash(String url) {
        return url.endsWith("/") ? url : url + "/";
    }
}
