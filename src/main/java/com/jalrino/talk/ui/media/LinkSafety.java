/*
 * Decides whether http and https links may open by asking a BlockStatusCache, which checks each
 * URL through the current session's BridgeChannel. The cache is rebuilt whenever the account, user
 * token generation or IM token changes, and its answers and delays run on the main thread.
 */
package com.jalrino.talk.ui.media;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.jalrino.common.util.ToastUtil;
import com.jalrino.talk.ui.account.AppPrefs;

import java.net.URI;
import java.util.Collections;

public final class LinkSafety {
    private static final Handler handler = new Handler(Looper.getMainLooper());
    private static String sessionKey;
    private static BlockStatusCache checker;

    private LinkSafety() {
    }

    private static BlockStatusCache buildChecker() {
        String scope = sessionKey();
        // Reused while the session key is unchanged; the new cache's liveness check compares its
        // captured scope with the current key, so a replaced cache stops counting as active.
        if (checker == null || !scope.equals(sessionKey)) {
            sessionKey = scope;
            checker = new BlockStatusCache((url, callback) ->
            {
                BridgeChannel client = MediaSessions.getInstance().getClient();
                if (client == null) {
                    // Without a session client the check fails at once with UNAVAILABLE.
                    callback.onResponse(null, "UNAVAILABLE");
                    return;
                }
                client.checkUrl(Collections.singletonMap("url", url), (object, error) ->
                        handler.post(() -> callback.onResponse(object, error)));
            }, System::currentTimeMillis, (delay, runnable) -> handler.postDelayed(runnable, delay),
                    () -> scope.equals(sessionKey()));
        }
        return checker;
    }

    private static String sessionKey() {
        return AppPrefs.getAccount() + '/' + AppPrefs.getUserTokenGeneration() + '/' +
                AppPrefs.getImTokenRaw();
    }

    public static boolean isHttpUrl(String url) {
        try {
            // Null or malformed URLs throw here and count as not http.
            String scheme = URI.create(url).getScheme();
            return "https".equalsIgnoreCase(scheme) || "http".equalsIgnoreCase(scheme);
        } catch (RuntimeException ignored) {
            return false;
        }
    }

    public static boolean runIfSafe(Context context, String url, Runnable runnable) {
        // Uses only the cache's immediate answer. If it already reports the URL blocked, this runs
        // runnable, shows the risk toast and returns true; otherwise it returns false and runs
        // nothing.
        if (!isHttpUrl(url) || !buildChecker().isBlocked(url)) return false;
        runnable.run();
        ToastUtil.show("该链接存在内容风险，暂时无法打开");
        return true;
    }

    public static void prefetchCheck(String url) {
        if (!isHttpUrl(url)) return;
        // Only warms the cache; the verdict is ignored.
        buildChecker().checkBlocked(url, allowed ->
        {
        });
    }

    public static void openSafely(Context context, String url, Runnable runnable) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            handler.post(() -> openSafely(context, url, runnable));
            return;
        }
        // Links that are not http or https open without a check.
        if (!isHttpUrl(url)) {
            runnable.run();
            return;
        }
        buildChecker().checkBlocked(url, allowed ->
        {
            if (context instanceof Activity) {
                Activity activity = (Activity) context;
                // A verdict arriving after the activity has closed is dropped.
                if (activity.isFinishing() || activity.isDestroyed()) return;
            }
            if (allowed) runnable.run();
            else ToastUtil.show("该链接存在内容风险，暂时无法打开");
        });
    }
}
