/*
 * One process-wide instance holds the current token in a volatile field, backed by the
 * SharedPreferences file fira_push under the key vendor_token. setToken persists a value only
 * after init has been given a Context; values set before that stay in memory only. A single
 * listener is held, and each setListener call replaces the previous one.
 */
package com.jalrino.lib_push.store;

import android.content.Context;
import android.text.TextUtils;

/**
 * 厂商离线推送 Token 唯一存储。所有渠道回调把 token 收敛到此处，再通过
 * {@link TokenListener} 通知订阅方。
 *
 * 注册监听时若已有 token 会立即补发。
 */
public class TokenManager {

    public interface TokenListener {
        void onTokenChanged(String token);
    }

    private static TokenManager instance;
    private static final String PREFS_NAME = "fira_push";
    private static final String TOKEN_KEY = "vendor_token";

    private volatile String token;
    private volatile TokenListener listener;
    private Context context;

    /**
     * Synchronized lazy creation, so concurrent first calls share one instance.
     */
    public static synchronized TokenManager getInstance() {
        if (instance == null) {
            instance = new TokenManager();
        }
        return instance;
    }

    /**
     * 提供 Context 用于持久化 token。
     */
    public void init(Context ctx) {
        // Only the first non-null Context is kept; later calls return at once, so the saved token
        // is read at most once per process.
        if (ctx == null || this.context != null) return;
        this.context = ctx.getApplicationContext();
        // 若内存里还没 token，从 SharedPreferences 读取已保存的值。
        if (TextUtils.isEmpty(token)) {
            // A token already in memory, for example one set before init, is not overwritten by
            // the saved value.
            try {
                String stored = this.context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                        .getString(TOKEN_KEY, null);
                if (!TextUtils.isEmpty(stored)) {
                    token = stored;
                }
            } catch (Throwable ignored) {
            }
        }
    }

    private void persistToken(String value) {
        Context ctx = context;
        if (ctx == null) return;
        try {
            ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                    .edit()
                    .putString(TOKEN_KEY, value)
                    .apply();
        } catch (Throwable ignored) {
        }
    }

    /** 注册 token 监听者；注册时若已有 token 会立即回调一次。 */
    public void setListener(TokenListener l) {
        this.listener = l;
        String current = token;
        if (l != null && !TextUtils.isEmpty(current)) {
            l.onTokenChanged(current);
        }
    }

    /** 各厂商回调拿到 token 后调用。相同值不重复通知，变更才触发。 */
    public void setToken(String value) {
        if (TextUtils.isEmpty(value)) return;
        // Equal values return early, so repeated callbacks from several sources neither rewrite
        // preferences nor notify again; setting A, A, B notifies twice.
        if (value.equals(token)) return;
        token = value;
        persistToken(value);
        // The volatile listener is read once into a local, so a concurrent setListener(null)
        // cannot clear it between the null check and the call.
        TokenListener l = listener;
        if (l != null) {
            l.onTokenChanged(value);
        }
    }

    public String getToken() {
        return token;
    }
}
