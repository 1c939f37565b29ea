/*
 * Keeps the wallet balance as a BigDecimal in memory, backed by a persisted string under one cache
 * name and key. After each change it posts a refresh event on the bus. getBalance2 loads the
 * stored value on first use. fetchBalance passes the server balance to setBalance, while
 * addBalance and subtractBalance adjust the current value locally and persist the result.
 */
package com.jalrino.talk.ui.wallet;

import android.text.TextUtils;

import com.jalrino.common.baserx.RxBus;
import com.jalrino.talk.ui.api.ServerApi;
import com.jalrino.talk.ui.balancewallet.bean.BwBalanceResponse;
import com.jalrino.talk.ui.wallet.api.RedPacketApi;
import com.jalrino.talk.utils.CacheAsyncHelper;
import com.jalrino.talk.utils.DecimalMath;

import java.math.BigDecimal;

/**
 * 钱包余额缓存。
 * <p>
 * 内存缓存 + 本地持久化，并通过 {@link RxBus} 广播余额刷新事件。
 */
public class BalanceCache {
    /**
     * Null until set or loaded; every method reads or replaces it.
     */
    private static BigDecimal cachedBalance;

    public static void setBalance(String balance) {
        if (!TextUtils.isEmpty(balance)) {
            // Parsing comes before persisting, so a non-numeric string throws
            // NumberFormatException and nothing is stored or posted.
            cachedBalance = new BigDecimal(balance);
            CacheAsyncHelper.putString("CACHE_SXY_BALABCE", "KEY_SXY_BALABCE", balance);
            RxBus.getInstance().post("EVENT_REFRESH_SXY_BALABCE", null);
        }
    }

    public static void addBalance(String amount) {
        if (!TextUtils.isEmpty(amount)) {
            String num = amount;
            if (TextUtils.isEmpty(amount)) {
                num = "0.00";
            }
            // Starts from getBalance2, so a balance never loaded first reads the stored value or
            // zero. Example: stored "10.00" plus "2.50" gives DecimalMath.add2's sum, which is
            // then persisted as plain text.
            cachedBalance = DecimalMath.add2(num, getBalance2().toPlainString());
            RxBus.getInstance().post("EVENT_REFRESH_SXY_BALABCE", null);
            CacheAsyncHelper.putString("CACHE_SXY_BALABCE", "KEY_SXY_BALABCE", cachedBalance.toPlainString());
        }
    }

    public static BigDecimal getBalance2() {
        if (cachedBalance == null) {
            String stored = CacheAsyncHelper.getString("CACHE_SXY_BALABCE", "KEY_SXY_BALABCE");
            // Synchronous read; an empty or missing entry counts as zero.
            cachedBalance = new BigDecimal(TextUtils.isEmpty(stored) ? "0" : stored);
        }
        return cachedBalance;
    }

    public static void loadCachedBalance() {
        CacheAsyncHelper.getStringAsync("CACHE_SXY_BALABCE", "KEY_SXY_BALABCE", new CacheAsyncHelper.ResultCallback<String>() {
            // Replaces the memory value with whatever the store returns, even if a newer value was
            // set meanwhile. An unparsable string leaves it unchanged and posts no event.
            public void onCall(String value) {
                try {
                    cachedBalance = new BigDecimal(value);
                    RxBus.getInstance().post("EVENT_REFRESH_SXY_BALABCE", null);
                } catch (NumberFormatException e) {
                }
            }
        });
    }

    public static void fetchBalance() {
        RedPacketApi.queryBalance(new ServerApi.ResultCallback<BwBalanceResponse>() {
            public void onSuccess(BwBalanceResponse bwBalanceResponse) {
                // Replies without a balance, and failures, leave the cached value untouched.
                if (!(bwBalanceResponse == null || bwBalanceResponse.getResultData() == null || bwBalanceResponse.getResultData().getBalance() == null)) {
                    setBalance(bwBalanceResponse.getResultData().getBalance().toPlainString());
                }
            }

            public void onFailed(String code, String errorMessage) {
            }
        });
    }

    public static void subtractBalance(String amount) {
        if (!TextUtils.isEmpty(amount)) {
            String num = amount;
            if (TextUtils.isEmpty(amount)) {
                num = "0.00";
            }
            // Subtracts amount from the current balance; no floor at zero is applied here.
            cachedBalance = DecimalMath.subtract2(getBalance2().toPlainString(), num);
            RxBus.getInstance().post("EVENT_REFRESH_SXY_BALABCE", null);
            CacheAsyncHelper.putString("CACHE_SXY_BALABCE", "KEY_SXY_BALABCE", cachedBalance.toPlainString());
        }
    }
}
