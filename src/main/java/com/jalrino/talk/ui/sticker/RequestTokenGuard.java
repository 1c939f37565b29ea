/*
 * Hands out increasing tokens tagged with an account; a response is current only if no later
 * beginRequest or reset happened and the account still matches.
 */
package com.jalrino.talk.ui.sticker;

/** 面板异步请求的令牌：只有账号和序号仍匹配时，响应才允许修改 UI 状态。 */
public final class RequestTokenGuard {
    private long counter;
    private String key;

    public synchronized long beginRequest(String userKey) {
        key = userKey;
        return ++counter;
    }

    public synchronized boolean isCurrent(String userKey, long token) {
        return token == counter && userKey != null && userKey.equals(key);
    }

    public synchronized void reset() {
        key = null;
        ++counter;
    }
}
