/*
 * Runs favorites requests on a two-thread pool and returns results on the main thread, keyed to a
 * scope string built from the signed-in user id, account and token generation. fetch captures the
 * scope on the caller's thread and rechecks it at each step, dropping work and callbacks once the
 * account or token generation changes. Successful requests other than showAll bump a revision
 * counter and notify registered listeners on the main looper. Each outcome is logged to a shared
 * FavoriteDiagnostics buffer and a performance trace.
 */
package com.jalrino.talk.ui.sticker;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.jalrino.talk.security.RequestSigner;
import com.jalrino.talk.ui.account.AppPrefs;
import com.jalrino.talk.ui.account.MinaApi;
import com.jalrino.talk.ui.performance.PerformanceLog;
import com.jalrino.talk.utils.HeaderProvider;
import com.netease.nim.uikit.common.http.NimHttpClient;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Sticker favorites requests, scoped to the signed-in account.
 */
public final class StickerFavorites {
    public interface FavoritesCallback {
        void onResult(JSONArray list, String errorMessage);
    }

    private static final ExecutorService EXECUTOR =
            Executors.newFixedThreadPool(2);
    private static final FavoriteDiagnostics DIAGNOSTICS =
            new FavoriteDiagnostics();
    /**
     * Incremented before listeners are posted, so a caller can compare revisions without waiting
     * for the main-thread notification.
     */
    private static final AtomicLong revision = new AtomicLong();
    /**
     * Copy-on-write set: notifyChanged iterates a snapshot, so listeners may register or remove
     * themselves while running.
     */
    private static final Set<Runnable> listeners =
            new CopyOnWriteArraySet<>();

    public static void addListener(Runnable listener) {
        listeners.add(listener);
    }

    public static void removeListener(Runnable listener) {
        listeners.remove(listener);
    }

    /** Monotonic change counter, incremented by notifyChanged. */
    public static long getRevision() {
        return revision.get();
    }

    public static String buildScope() {
        // Any change to user id, account or token generation yields a string unequal to earlier
        // scopes; that inequality is what invalidates in-flight requests.
        return "https://api.chat-service.example/app/apis//" + AppPrefs.getUserId() + "/"
                + AppPrefs.getAccount() + "/"
                + AppPrefs.getUserTokenGeneration();
    }

    public static void notifyChanged() {
        revision.incrementAndGet();
        // Listeners always run on the main thread, after the counter has already moved.
        new Handler(Looper.getMainLooper()).post(() -> {
            for (Runnable listener : listeners) listener.run();
        });
    }

    public static String diagnosticsReport() {
        return DIAGNOSTICS.report(buildScope());
    }

    public static void fetch(String action, String msgType,
                             String msgContent,
                             FavoritesCallback callback) {
        final String scope = buildScope();
        final Handler handler = new Handler(Looper.getMainLooper());
        EXECUTOR.execute(() -> {
            long traceStartedMs = PerformanceLog.now();
            // A scope mismatch before the request is sent returns without any callback, so callers
            // get no result for work started under a previous account.
            if (!scope.equals(buildScope())) return;
            try {
                final String userId = AppPrefs.getUserId();
                final String account = AppPrefs.getAccount();
                final String token = AppPrefs.getToken();
                if (!scope.equals(buildScope())) return;
                if (userId == null || userId.isEmpty() || token == null
                        || token.isEmpty()) {
                    // A missing user id or token goes to the outer catch and is reported as a
                    // prepare-phase failure.
                    throw new Exception();
                }

                String params = "id=" + encode(userId)
                        + "&cxuserid=" + encode(userId)
                        + "&cx_username=" + encode(account)
                        + "&cx_usertoken=" + encode(token);
                if (msgType != null) {
                    // msgType is used unencoded as the parameter name; only its value is encoded,
                    // with null sent as an empty string.
                    params += "&" + msgType + "=" + encode(msgContent);
                }
                // The form string is replaced by whatever RequestSigner.sign returns and that is
                // sent as the request body.
                params = RequestSigner.sign(params);
                if (!scope.equals(buildScope())) return;

                Map<String, String> headers = new HashMap<>(
                        HeaderProvider.getInstance().buildHeaders());
                headers.put("Content-Type",
                        "application/x-www-form-urlencoded; charset=UTF-8");
                final String finalAction = action;
                NimHttpClient.getInstance().execute(
                        "https://api.chat-service.example/app/apis/expression/" + finalAction,
                        headers, params, true, (res, httpStatus, err) -> EXECUTOR.execute(() -> {
                            JSONArray parsedList = null;
                            String message;
                            String diagnosticCode = "-";
                            // diagnosticPhase advances before each step, so a failure leaves the
                            // step that broke: an error or non-200 stays transport, an unparsable
                            // payload stays decode, code 0 without a resultData array stays
                            // schema.
                            String diagnosticPhase = "transport";
                            try {
                                if (err != null || res == null
                                        || httpStatus != 200) {
                                    throw new Exception();
                                }
                                diagnosticPhase = "decode";
                                JSONObject json = new JSONObject(
                                        MinaApi.decryptResponse(res));
                                String code = json.optString("code");
                                diagnosticCode = code;
                                diagnosticPhase = "business";
                                if ("0".equals(code)) {
                                    diagnosticPhase = "schema";
                                    parsedList = json.optJSONArray("resultData");
                                    if (parsedList == null) throw new Exception();
                                    message = null;
                                    diagnosticPhase = "ready";
                                } else {
                                    // A rejected business code keeps phase business without
                                    // throwing; 432 and 9001 choose between two messages depending
                                    // on phrases in the server msg, and 400 depends on whether the
                                    // action was delete.
                                    if ("432".equals(code)
                                            || "9001".equals(code)) {
                                        String msg = json.optString("msg");
                                        if (msg.contains("太快")
                                                || msg.contains("频繁")) {
                                            message = "操作较频繁，请稍后重试";
                                        } else {
                                            message = "登录信息已失效，请重新登录";
                                        }
                                    } else if ("400".equals(code)) {
                                        message = "delete".equals(finalAction)
                                                ? "表情信息已更新，请重新打开收藏后再试"
                                                : "该表情暂不支持收藏";
                                    } else {
                                        message = "收藏服务暂不可用，请稍后重试";
                                    }
                                }
                            } catch (Exception e) {
                                message = "收藏数据暂不可用，请重试";
                            }
                            final JSONArray list = parsedList;
                            final String errorMsg = message;
                            // Diagnostics and change notification happen only for the scope that
                            // started the request; the performance trace is recorded either way.
                            boolean sameScope = scope.equals(buildScope());
                            if (sameScope) {
                                DIAGNOSTICS.record(scope,
                                        SystemClock.elapsedRealtime(),
                                        finalAction, httpStatus,
                                        diagnosticCode, diagnosticPhase,
                                        list == null ? 0 : list.length());
                                // Notify listeners only after a successful
                                // change request.
                                if (errorMsg == null
                                        && !"showAll".equals(finalAction)) {
                                    notifyChanged();
                                }
                            }
                            PerformanceLog.recordTrace(
                                    errorMsg == null
                                            ? "sticker.favorites.ready"
                                            : "sticker.favorites.failure",
                                    traceStartedMs,
                                    list == null ? 0 : list.length());
                            handler.post(() -> {
                                // Checked again on the main thread, since the account may change
                                // between posting and running.
                                if (scope.equals(buildScope())) {
                                    callback.onResult(list, errorMsg);
                                }
                            });
                        }));
            } catch (Exception e) {
                // Status -1 and phase prepare mark failures before any response, including
                // encoding, signing or header building.
                if (scope.equals(buildScope())) {
                    DIAGNOSTICS.record(scope, SystemClock.elapsedRealtime(),
                            action, -1, "-", "prepare", 0);
                }
                PerformanceLog.recordTrace("sticker.favorites.failure",
                        traceStartedMs, 0);
                handler.post(() -> {
                    if (scope.equals(buildScope())) {
                        callback.onResult(null, "操作失败，请重新登录或重试");
                    }
                });
            }
        });
    }

    private static String encode(String value) throws Exception {
        String safe = value == null ? "" : value;
        return URLEncoder.encode(safe, "UTF-8");
    }
}
