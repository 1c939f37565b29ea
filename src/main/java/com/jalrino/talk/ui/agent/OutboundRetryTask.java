/*
 * Carries one send's result, error and seq, together with its account, message and storage details
 * as final fields, so all values are fixed when the task is queued. run() passes all twelve fields
 * to AgentOutbox.finishText in the same order and does nothing else.
 */
package com.jalrino.talk.ui.agent;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The wrap-up of one bot message send, queued on AgentOutbox's send executor so it stays in order
 * with later sends: it passes the send's outcome to {@link AgentOutbox#finishText}.
 */
final class OutboundRetryTask implements Runnable {
    private final String uid;
    private final String token;
    private final String error;
    private final long seq;
    private final Context context;
    private final String botId;
    private final String content;
    private final String clientMessageId;
    private final SharedPreferences prefs;
    private final String key;
    private final String preferredId;
    private final AgentOutbox.ResultCallback callback;

    /**
     * Arguments are stored as given, with no null checks. Each field matches one of finishText's
     * parameters.
     */
    OutboundRetryTask(String uid, String token, String error, long seq, Context context, String botId,
                      String content, String clientMessageId, SharedPreferences prefs, String key,
                      String preferredId, AgentOutbox.ResultCallback callback) {
        this.uid = uid;
        this.token = token;
        this.error = error;
        this.seq = seq;
        this.context = context;
        this.botId = botId;
        this.content = content;
        this.clientMessageId = clientMessageId;
        this.prefs = prefs;
        this.key = key;
        this.preferredId = preferredId;
        this.callback = callback;
    }

    @Override
    public void run() {
        // Runs on whichever thread executes the task, which is the send executor when the task is
        // queued there.
        AgentOutbox.finishText(uid, token, error, seq, context, botId, content, clientMessageId, prefs, key,
                preferredId, callback);
    }
}
