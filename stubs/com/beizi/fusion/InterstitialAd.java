// Stand-in for BeiZi ads' com.beizi.fusion.InterstitialAd (BeiZi fusion ad SDK). Plain stand-in:
// it loads nothing and shows nothing. loadAd reports onAdFailed(ERROR_NO_AD) on the main thread;
// isLoaded stays false and showAd does nothing.
package com.beizi.fusion;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd {

    /** Code passed to onAdFailed: no ad available. */
    public static final int ERROR_NO_AD = -1;

    private final InterstitialAdListener listener;
    private int adVersion;

    public InterstitialAd(Context context, String adUnitId, InterstitialAdListener listener,
                          long timeoutMillis, int modelType) {
        this.listener = listener;
    }

    public void setAdVersion(int adVersion) {
        this.adVersion = adVersion;
    }

    public void loadAd() {
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(() -> listener.onAdFailed(ERROR_NO_AD));
        }
    }

    public boolean isLoaded() {
        return false;
    }

    public void showAd(Activity activity) {
    }
}
