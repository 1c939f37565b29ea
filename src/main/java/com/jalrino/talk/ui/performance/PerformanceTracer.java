/*
 * Static entry points that feed generic, message and connection events into one shared
 * SendDiagnostics of 96 entries. Each call looks up the current account through sessionId and
 * passes it to resetForAccount before recording or reporting, with timestamps from
 * SystemClock.elapsedRealtime. The recording methods swallow RuntimeException, so tracing cannot
 * interrupt the caller; snapshot does not.
 */
package com.jalrino.talk.ui.performance;

import android.os.SystemClock;

import com.selbelia.mpImSdk.DataBase.Entities.QueryMessageBean;
import com.jalrino.talk.ui.sticker.StickerPackSync;

public final class PerformanceTracer {

    private static final SendDiagnostics tracker = new SendDiagnostics(96);

    private PerformanceTracer() {
    }

    public static void trace(String category, String event, int rows, String sessionId,
                             int outcome) {
        try {
            String account = sessionId();
            tracker.resetForAccount(account);
            long now = SystemClock.elapsedRealtime();
            // Here category fills the slot the other methods give the account, and rows and
            // sessionId are joined as rows:sessionId.
            tracker.record(category, now, event, rows + ":" + sessionId, outcome,
                    -1, 0, 0, 0, 1);
        } catch (RuntimeException ignored) {
            // 诊断绝不影响主流程
        }
    }

    public static String sessionId() {
        try {
            return StickerPackSync.getCurrentAccount();
        } catch (RuntimeException e) {
            // Any runtime failure while reading the account becomes an empty account instead of
            // propagating.
            return "";
        }
    }

    public static String snapshot() {
        String account = sessionId();
        tracker.resetForAccount(account);
        return tracker.buildReport(account);
    }

    public static void traceMessage(String event, QueryMessageBean message) {
        // Only messages with direction 1 are traced, except that recall and recall.bind events are
        // traced for any direction; null messages never are.
        if (message == null || (message.getDirection() != 1
                && !"recall".equals(event) && !"recall.bind".equals(event))) return;
        try {
            String account = sessionId();
            tracker.resetForAccount(account);
            tracker.record(account, SystemClock.elapsedRealtime(), event,
                    message.getType() + ":" + message.getConvId(),
                    message.getContent_type(), message.getStatus(), message.getSeq(),
                    message.getMid(), message.getMsgId(), message.getDirection());
        } catch (RuntimeException ignored) {
            // 诊断绝不影响主流程
        }
    }

    public static void traceConnection(int status) {
        try {
            String account = sessionId();
            tracker.resetForAccount(account);
            tracker.record(account, SystemClock.elapsedRealtime(), "connection", "",
                    0, status, 0, 0, 0, 0);
        } catch (RuntimeException ignored) {
            // 诊断绝不影响连接
        }
    }

    public static void reset() {
        tracker.resetForAccount(null);
        tracker.resetForAccount(sessionId());
    }
}
