/*
 * Decides how a hold-to-record gesture ends: a cancel event or a release in the cancel zone
 * cancels, otherwise an active recording is sent.
 */
package com.jalrino.talk.ui.cxim.audio;

final class AudioRecordingGesture {
    enum Outcome {
        CANCEL,
        SEND,
        IGNORE
    }

    static Outcome resolveOutcome(boolean cancelled, boolean inCancelZone, boolean recording) {
        if (cancelled || inCancelZone) {
            return Outcome.CANCEL;
        }
        if (recording) {
            return Outcome.SEND;
        }
        return Outcome.IGNORE;
    }
}
