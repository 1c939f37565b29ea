/*
 * Shows one interstitial ad over a transparent window, then closes itself with RESULT_OK. initView
 * clears the backgrounds and starts the load. The listener shows the ad once it has loaded, and a
 * load failure or the ad closing ends the screen through goNext. isAdClicked and isPause track a
 * click that sends the user out of the app: the pause that follows sets isPause, and the next
 * onResume finishes the screen instead of waiting for onAdClosed.
 */
package com.jalrino.talk.ad;

import android.graphics.Color;
import android.util.Log;

import com.beizi.fusion.InterstitialAd;
import com.beizi.fusion.InterstitialAdListener;
import com.jalrino.talk.R;
import com.jalrino.talk.base.BaseActivity;

public class ZJInterstitialAdActivity extends BaseActivity {
    public static final String TAG = ZJInterstitialAdActivity.class.getSimpleName();

    private InterstitialAd mInterstitialAd;
    private boolean isPause;
    private boolean isAdClicked;

    @Override
    public int getLayoutId() {
        return R.layout.activity_zjinterstitial_ad;
    }

    @Override
    public void initPresenter() {

    }

    @Override
    public void initView() {
        if (mRootLayout != null) {
            mRootLayout.setBackgroundColor(Color.TRANSPARENT);
            mRootLayout.setFitsSystemWindows(true);
            mRootLayout.setClipToPadding(false);
        }
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        loadBeiziAd();
    }

    private void loadBeiziAd() {
        // 创建InterstitialAd实例
        mInterstitialAd = new InterstitialAd(this, "107410", new InterstitialAdListener() {
            // 插屏广告关闭的回调
            @Override
            public void onAdClosed() {
                Log.i(TAG, "onAdClosed");
                // When the ad is closed while the screen is paused after a click, finishing is
                // left to onResume.
                if (!isPause) {
                    goNext();
                }
            }

            // 插屏广告加载失败的回调
            @Override
            public void onAdFailed(int i) {
                Log.i(TAG, " onAdFailed 广告启动失败"+i);
                // A failed load still reports RESULT_OK, so the caller continues the same way
                // whether or not an ad was shown.
                goNext();
            }

            // 插屏广告加载完毕的回调
            @Override
            public void onAdLoaded() {
                Log.i(TAG, "onAdLoaded");
                // mInterstitialAd is assigned only after the constructor returns, so the null
                // check covers a callback that arrives before then.
                if (mInterstitialAd != null && mInterstitialAd.isLoaded()) {
                    mInterstitialAd.showAd(ZJInterstitialAdActivity.this);
                }
            }

            @Override
            public void onAdShown() {
                Log.i(TAG, "onAdShown");
            }

            @Override
            public void onAdClick() {
                Log.i(TAG, "onAdClick");
                isAdClicked = true;
            }
        }, 5000, 0);
        mInterstitialAd.setAdVersion(1);
        mInterstitialAd.loadAd();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Only a pause after a click counts; any other pause leaves isPause false, so resuming
        // does not end the screen.
        if (isAdClicked) {
            isPause = true;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (isPause) {
            goNext();
        }
    }

    private void goNext() {
        setResult(RESULT_OK);
        finish();
    }

}
