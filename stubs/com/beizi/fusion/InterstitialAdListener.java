// Stand-in for BeiZi ads' com.beizi.fusion.InterstitialAdListener (BeiZi fusion ad SDK).
package com.beizi.fusion;

public interface InterstitialAdListener {
    void onAdClosed();

    void onAdFailed(int errorCode);

    void onAdLoaded();

    void onAdShown();

    void onAdClick();
}
