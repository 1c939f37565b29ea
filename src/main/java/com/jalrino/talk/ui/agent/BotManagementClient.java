/*
 * Sends authenticated JSON calls to one bot-management resource and reports each outcome to a
 * callback, either as a parsed object or as a user-facing message. request reads the session from
 * UserSession and passes it to execute, which fails at once when there is no session and otherwise
 * runs the exchange on a pool that all instances share. The worker checks the session again, sends
 * the call, reads a size-capped body through readBody and posts the result to the main thread.
 * There, a final check replaces the result if the session changed in the meantime.
 */
package com.jalrino.talk.ui.agent;

import android.os.Handler;
import android.os.Looper;

import com.jalrino.talk.ui.account.UserSession;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

final class BotManagementClient {
    /**
     * On a non-2xx status the response may hold the parsed error body alongside the error message.
     */
    interface ResponseCallback { void onResult(JSONObject response, String error); }

    // Bounded management I/O queue; blocked callers never create an unbounded backlog.
    private static final ExecutorService sharedPool = new ThreadPoolExecutor(1, 2,
            30L, TimeUnit.SECONDS, new ArrayBlockingQueue<>(16),
            new ThreadPoolExecutor.AbortPolicy());
    private final String resource;
    private final ExecutorService executor;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    BotManagementClient() {
        this("agents");
    }

    void request(String method, String pathSuffix, JSONObject body,
                 String idempotencyKey, ResponseCallback callback) {
        // The session is captured here, and execute compares it against UserSession again on the
        // worker and on the main thread.
        execute(UserSession.getAccount(), UserSession.getToken(), method, pathSuffix, body, idempotencyKey, callback);
    }

    BotManagementClient(String resource) {
        this(resource, sharedPool);
    }

    void execute(String account, String token, String method, String pathSuffix, JSONObject body,
                 String idempotencyKey, ResponseCallback callback) {
        // This failure and the overload failure below call the callback synchronously on the
        // caller's thread; worker results always arrive through mainHandler.
        if (account == null || account.isEmpty() || token == null || token.isEmpty()) {
            callback.onResult(null, "请重新登录");
            return;
        }
        try {
            executor.execute(() -> {
                HttpURLConnection connection = null;
                JSONObject responseBody = null;
                String error;
                try {
                    // A session change while the task was queued becomes the generic connection
                    // failure, and the main-thread check then substitutes the account-switch
                    // message.
                    if (!account.equals(UserSession.getAccount()) || !token.equals(UserSession.getToken())) {
                        throw new IOException();
                    }
                    URL url = new URL("https://api.messenger.example/service/bot-management/v1/"
                            + resource + pathSuffix);
                    if (!"https".equalsIgnoreCase(url.getProtocol()) || url.getUserInfo() != null) {
                        throw new IOException();
                    }
                    connection = (HttpURLConnection) url.openConnection();
                    // With redirects off, a 3xx response goes to the error branch instead of the
                    // Authorization header being resent to another location.
                    connection.setInstanceFollowRedirects(false);
                    // Availability probes allow 2 s to connect and 2 s to read. Other resources
                    // allow 10 s to connect and 15 s to read, or 75 s to read when pathSuffix ends
                    // in /media.
                    connection.setConnectTimeout("availability".equals(resource) ? 2_000 : 10_000);
                    connection.setReadTimeout("availability".equals(resource) ? 2_000
                            : pathSuffix.endsWith("/media") ? 75_000 : 15_000);
                    connection.setUseCaches(false);
                    connection.setRequestMethod(method);
                    connection.setRequestProperty("Accept", "application/json");
                    connection.setRequestProperty("Authorization", "Bearer " + token);
                    connection.setRequestProperty("X-Mina-Account", account);
                    if (idempotencyKey != null) {
                        connection.setRequestProperty("Idempotency-Key", idempotencyKey);
                    }
                    if (body != null) {
                        byte[] writable = body.toString().getBytes(StandardCharsets.UTF_8);
                        connection.setDoOutput(true);
                        connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                        // Stream the body without buffering a second copy of it.
                        connection.setFixedLengthStreamingMode(writable.length);
                        try (OutputStream out = connection.getOutputStream()) {
                            out.write(writable);
                        }
                    }
                    int code = connection.getResponseCode();
                    // A null error stream reads as an empty string.
                    String raw = readBody(code >= 200 && code < 300
                            ? connection.getInputStream() : connection.getErrorStream());
                    if (code >= 200 && code < 300) {
                        // An empty or non-JSON body throws here, and a scalar value fails the
                        // cast; both end in the generic failure. A top-level array is wrapped
                        // under the key agents so callers always receive an object.
                        Object value = new JSONTokener(raw).nextValue();
                        responseBody = value instanceof JSONArray
                                ? new JSONObject().put("agents", value) : (JSONObject) value;
                        error = null;
                    } else if (code == 401) {
                        // Do not parse or show an upstream-controlled authentication body.
                        error = "登录已失效，请重新登录";
                    } else {
                        try {
                            // A body that is not a JSON object leaves the response null and falls
                            // back to the status-based message.
                            responseBody = new JSONObject(raw);
                            error = responseBody.optString("message",
                                    AgentStatusMessages.messageForHttpStatus(code));
                        } catch (JSONException jsonError) {
                            error = AgentStatusMessages.messageForHttpStatus(code);
                        }
                    }
                } catch (Exception e) {
                    // Do not expose proxy/TLS diagnostics, URLs or credentials to the UI.
                    error = "连接失败，请检查网络后重试";
                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                }

                JSONObject finalResponse = responseBody;
                String finalError = error;
                mainHandler.post(() -> {
                    // Ignore stale callbacks from a previous account or logout.
                    if (!account.equals(UserSession.getAccount()) || !token.equals(UserSession.getToken())) {
                        callback.onResult(null, "账号已切换，请重新打开 AI 助手");
                    } else {
                        callback.onResult(finalResponse, finalError);
                    }
                });
            });
        } catch (RejectedExecutionException overloaded) {
            // When the pool and queue are full, the failure is reported at once and nothing is
            // sent.
            callback.onResult(null, "请求较多，请稍后重试");
        }
    }

    BotManagementClient(String resource, ExecutorService executor) {
        // Accepts only the listed resource shapes: group ids of 1 to 128 letters, digits or _.:-
        // characters, and consent or bot ids of 32 lowercase hex digits. Anything else throws
        // IllegalArgumentException before the client exists.
        if (!resource.matches("availability|agents|groups/[A-Za-z0-9_.:-]{1,128}/(?:agents|notifications)|mcp/connection|mcp/grants|mcp/consents/con_[a-f0-9]{32}|agents/bot_[a-f0-9]{32}/mcp/grants|mcp/groups/[A-Za-z0-9_.:-]{1,128}/(?:grants|policy)")) throw new IllegalArgumentException("Invalid management resource");
        this.resource = resource;
        this.executor = executor;
    }

    private static String readBody(InputStream stream) throws IOException {
        if (stream == null) {
            return "";
        }

        // A small pooled worker must not retain unbounded upstream bodies in heap memory.
        try (ByteArrayOutputStream out = new ByteArrayOutputStream()) {
            byte[] buffer = new byte[4096];
            for (int read; (read = stream.read(buffer)) != -1; ) {
                // The cap is 262144 bytes: a body of exactly that size is kept, and one more byte
                // throws IOException, which execute reports as a connection failure.
                if (out.size() + read > 256 * 1024) {
                    throw new IOException();
                }
                out.write(buffer, 0, read);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } finally {
            stream.close();
        }
    }
}
