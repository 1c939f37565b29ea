/*
 * Posts moderation state queries, cancels and capability fetches as JSON to a base URL plus an
 * operation name, and reports each outcome through a callback. Public methods validate their input
 * on the caller's thread, and post then queues the HTTP work on a bounded two-thread pool. The
 * callback gets either the data.result object or an error code, never both. It runs on a pool
 * thread, or on the caller's thread when the task is rejected. The session is checked before the
 * token is read, after it is read, and after the response arrives, so a session change during a
 * call yields SESSION_CHANGED. Calls in flight are tracked so close can cancel them.
 */
package com.jalrino.talk.ui.media;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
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

public final class ModerationClient implements AutoCloseable {
  public interface SessionProvider {
    String token();
    boolean isValid();
  }

  public interface ResultCallback {
    void onResult(JsonObject result, String errorCode);
  }

  private final String baseUrl;
  private final SessionProvider session;
  private final OkHttpClient httpClient = new OkHttpClient.Builder()
      .connectTimeout(2, TimeUnit.SECONDS).readTimeout(3, TimeUnit.SECONDS)
      .callTimeout(5, TimeUnit.SECONDS).build();
  /**
   * Two workers and a queue of 32 tasks. With both workers busy and 32 tasks queued, the next task
   * is aborted and reported as STATE_BUSY. Daemon threads do not keep the JVM alive.
   */
  private final ThreadPoolExecutor executor = new ThreadPoolExecutor(2, 2, 30, TimeUnit.SECONDS,
      new ArrayBlockingQueue<Runnable>(32), runnable -> {
        Thread thread = new Thread(runnable, "moderation-client-http");
        thread.setDaemon(true);
        return thread;
      }, new ThreadPoolExecutor.AbortPolicy());
  /**
   * A concurrent set, because pool threads add and remove calls while close iterates on another
   * thread.
   */
  private final Set<Call> activeCalls =
      Collections.newSetFromMap(new ConcurrentHashMap<Call, Boolean>());

  public ModerationClient(SessionProvider session) {
    // Trailing slashes are stripped from the host before the fixed path is appended, so each
    // request URL ends in the path followed by the operation name.
    this(com.jalrino.talk.config.ConfigKeys.imServerUrlResolved.replaceAll("/+$", "") + "/api/moderation/sends/", session);
  }

  ModerationClient(String baseUrl, SessionProvider session) {
    this.baseUrl = baseUrl;
    this.session = session;
  }

  public void queryStates(List<String> operationIds, ResultCallback callback) {
    // Batches hold 1 to 20 ids, and the ids are iterated over a copy of the caller's list.
    if (operationIds == null || operationIds.isEmpty() || operationIds.size() > 20) {
      throw new IllegalArgumentException("Operation batch bound");
    }
    JsonArray ids = new JsonArray();
    for (String operationId : new ArrayList<>(operationIds)) {
      validateOperationId(operationId);
      ids.add(operationId);
    }
    JsonObject data = new JsonObject();
    data.add("operationIds", ids);
    post("state", data, callback);
  }

  public void cancelOperation(String operationId, long revision, ResultCallback callback) {
    validateOperationId(operationId);
    // Zero is an allowed revision; only negative values are refused.
    if (revision < 0L) throw new IllegalArgumentException("Invalid revision");
    JsonObject data = new JsonObject();
    data.addProperty("operationId", operationId);
    data.addProperty("revision", revision);
    post("cancel", data, callback);
  }

  public void fetchCapabilities(ResultCallback callback) {
    post("capabilities", new JsonObject(), callback);
  }

  private void post(String operation, JsonObject data, ResultCallback callback) {
    try {
      executor.execute(() -> {
        // Checked before the token is read, so an already changed session sends nothing.
        if (!session.isValid()) {
          notifyQuietly(callback, null, "SESSION_CHANGED");
          return;
        }
        Call call = null;
        try {
          String token = session.token();
          if (token == null || token.isEmpty() || !session.isValid()) {
            notifyQuietly(callback, null, "SESSION_CHANGED");
            return;
          }
          JsonObject envelope = new JsonObject();
          envelope.add("data", data);
          Request request = new Request.Builder().url(baseUrl + operation)
              .header("imtoken", token)
              .post(RequestBody.create(MediaType.parse("application/json; charset=utf-8"),
                  envelope.toString()))
              .build();
          call = httpClient.newCall(request);
          // Registered before execute so that close can cancel a call that is blocking.
          activeCalls.add(call);
          try (Response response = call.execute()) {
            if (!session.isValid()) {
              notifyQuietly(callback, null, "SESSION_CHANGED");
            } else if (response.isSuccessful() && response.body() != null) {
              byte[] body;
              try (InputStream input = response.body().byteStream();
                  ByteArrayOutputStream output = new ByteArrayOutputStream()) {
                byte[] chunk = new byte[4096];
                int read;
                while ((read = input.read(chunk)) != -1) {
                  // The body is capped at 65536 bytes. With 63000 bytes read, a full 4096-byte
                  // chunk would exceed the cap and throws, and the catch below reports
                  // STATE_UNAVAILABLE.
                  if (output.size() + read > 65536) throw new IOException("State response limit");
                  output.write(chunk, 0, read);
                }
                body = output.toByteArray();
              }
              JsonObject responseData = new JsonParser().parse(
                  new String(body, StandardCharsets.UTF_8))
                  .getAsJsonObject().getAsJsonObject("data");
              // A missing or nonzero data.code is reported as STATE_UNAVAILABLE. A zero code
              // without an object result throws and is reported the same way.
              if (responseData == null || !responseData.has("code")
                  || responseData.get("code").getAsInt() != 0) {
                notifyQuietly(callback, null, "STATE_UNAVAILABLE");
              } else {
                JsonElement result = responseData.get("result");
                if (result == null || !result.isJsonObject()) {
                  throw new IOException("State result missing");
                }
                notifyQuietly(callback, result.getAsJsonObject(), null);
              }
            } else {
              // HTTP 404 maps to CAPABILITY_UNAVAILABLE. Any other failing status, or a missing
              // body, maps to STATE_UNAVAILABLE.
              notifyQuietly(callback, null, response.code() == 404
                  ? "CAPABILITY_UNAVAILABLE" : "STATE_UNAVAILABLE");
            }
          }
        } catch (Exception error) {
          // Parse errors, timeouts, the size cap and cancellation by close all end here, so the
          // callback always receives a result.
          notifyQuietly(callback, null, "STATE_UNAVAILABLE");
        } finally {
          if (call != null) activeCalls.remove(call);
        }
      });
    } catch (RejectedExecutionException busy) {
      // Rejection comes from a full queue or a shut-down executor, and the callback then runs on
      // the caller's thread.
      notifyQuietly(callback, null, "STATE_BUSY");
    }
  }

  @Override
  public void close() {
    // Cancelling makes the blocked execute calls fail, and shutdownNow then interrupts the workers
    // and drops queued tasks.
    for (Call call : activeCalls) call.cancel();
    activeCalls.clear();
    executor.shutdownNow();
    httpClient.connectionPool().evictAll();
  }

  private static void validateOperationId(String operationId) {
    if (operationId == null || !operationId.matches("[A-Za-z0-9_-]{1,64}")) {
      throw new IllegalArgumentException("Invalid operation");
    }
  }

  private static void notifyQuietly(
      ResultCallback callback, JsonObject result, String errorCode) {
    // Exceptions thrown by the callback are swallowed so they cannot escape a worker or the caller
    // of post.
    try {
      callback.onResult(result, errorCode);
    } catch (RuntimeException ignored) {
      // Callback failures are ignored.
    }
  }
}
