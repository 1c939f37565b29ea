package com.jalrino.talk.ui.wallet.api2;

import android.hardware.fingerprint.FingerprintManager;

/**
 * Fingerprint pay support: the callback a fingerprint prompt reports to.
 */
public class FingerprintHelper {

    public interface FingerprintCallback {
        /** Unrecoverable error (errorCode from FingerprintManager), e.g. too many attempts. */
        void onError(int errorCode, CharSequence errString);

        /** A finger was read but not recognised. */
        void onFailed();

        void onHelp(int helpCode, CharSequence helpString);

        /** Recognised; secret is the value the authenticated cipher produced (null without one). */
        void onSuccess(FingerprintManager.AuthenticationResult result, String secret);
    }
}
