/*
 * Holds the wallet feature-switch reply in memory and in a two-level cache under one key, and
 * loads it from the server when neither has it. isSwitchOn and isSwitchUsable scan a reply's items
 * for a key, and callers pass one of the key constants. refresh and reload both start a server
 * request without a callback. A successful reply replaces both the memory copy and the stored one.
 */
package com.jalrino.talk.ui.wallet;

import android.text.TextUtils;

import com.blankj.utilcode.util.CacheDoubleStaticUtils;
import com.jalrino.talk.ui.api.ServerApi;
import com.jalrino.talk.ui.balancewallet.bean.SxyWalletSwitchResponse;
import com.jalrino.talk.ui.wallet.api.RedPacketApi;

import java.util.List;

/**
 * 钱包各功能的业务开关缓存。
 * <p>
 * 通过接口获取各钱包功能开关状态，内存缓存 + 本地缓存；
 * 提供 {@link #isSwitchOn(SxyWalletSwitchResponse, String)} 与
 * {@link #isSwitchUsable(SxyWalletSwitchResponse, String)} 等工具方法，
 * 业务方据此决定开放的功能。
 */
public class SwitchCache {
    private static SxyWalletSwitchResponse cachedSwitch;
    /**
     * These key strings are compared with item keys in isSwitchOn and isSwitchUsable.
     */
    public static final String cxWalletShowKey = "cx_wallet_show";

    public static final String disRedpackShowKey = "sxy_dis_redpack_show";

    public static final String disTransferShowKey = "sxy_dis_transfer_show";
    public static final String groupRedpackShowKey = "sxy_group_redpack_show";
    public static final String normalRedpackShowKey = "sxy_normal_redpack_show";
    public static final String walletRedPaymentShowKey = "sxy_wallet_red_payment_show";
    public static final String walletShowKey = "sxy_wallet_show";
    public static final String walletUseKey = "sxy_wallet_use";

    public interface SwitchCallback {
        void onResult(SxyWalletSwitchResponse sxyWalletSwitchResponse);

        void onStart();
    }

    public static void refresh() {
        // Does not clear the cache first, so the old reply stays until a new one succeeds.
        requestSwitch(null);
    }

    public static void reload() {
        // Behaves exactly like refresh.
        requestSwitch(null);
    }

    public static SxyWalletSwitchResponse getSwitch() {
        // With no callback, a cache miss starts a request whose result shows up only on a later
        // call.
        return getSwitch(null);
    }

    /**
     * True as soon as any item carries the key; the item's status fields are not checked. Example:
     * items with keys "a" and "b" give true for "b" and false for "c".
     */
    public static boolean isSwitchOn(SxyWalletSwitchResponse resp, String key) {
        List<SxyWalletSwitchResponse.ResultDataBean> data = resp != null ? resp.getResultData() : null;
        boolean isOn = false;
        if (data == null || data.isEmpty()) {
            return false;
        }
        for (SxyWalletSwitchResponse.ResultDataBean item : data) {
            if (item != null && TextUtils.equals(key, item.getKey())) {
                isOn = TextUtils.equals(key, item.getKey());
            }
        }
        return isOn;
    }

    /**
     * Only the last item with the key decides, and it is usable only if both block_status and
     * status are 1. Example: block_status 1 and status 0 gives false.
     */
    public static boolean isSwitchUsable(SxyWalletSwitchResponse resp, String key) {
        List<SxyWalletSwitchResponse.ResultDataBean> data = resp != null ? resp.getResultData() : null;
        boolean usable = false;
        if (data == null || data.isEmpty()) {
            return false;
        }
        for (SxyWalletSwitchResponse.ResultDataBean item : data) {
            if (item != null && TextUtils.equals(key, item.getKey())) {
                if (item.getBlock_status() != 1 || item.getStatus() != 1) {
                    usable = false;
                } else {
                    usable = true;
                }
            }
        }
        return usable;
    }

    /**
     * Returns null when neither memory nor storage holds a response. In that case a request
     * starts, and its result arrives only through callback.onResult. If a cached response exists,
     * the callback is never called.
     */
    public static SxyWalletSwitchResponse getSwitch(SwitchCallback callback) {
        if (cachedSwitch == null) {
            // A stored value of any other type is treated as absent.
            Object cached = CacheDoubleStaticUtils.getSerializable("KEY_SXY_SWITCH");
            cachedSwitch = cached instanceof SxyWalletSwitchResponse ? (SxyWalletSwitchResponse) cached : null;
            if (cachedSwitch == null) {
                requestSwitch(callback);
            }
        }
        return cachedSwitch;
    }

    private static void requestSwitch( SwitchCallback callback) {
        if (callback != null) {
            // onStart runs synchronously, before the request is sent.
            callback.onStart();
        }
        RedPacketApi.querySwitches("2", "1.0.12", new ServerApi.ResultCallback<SxyWalletSwitchResponse>() {
            public void onSuccess(SxyWalletSwitchResponse response) {
                // Null responses and failures leave the cache unchanged. On failure the callback
                // has received onStart but never receives onResult.
                if (response != null) {
                    cachedSwitch = response;
                    if (callback != null) {
                        callback.onResult(response);
                    }
                    // Also stored, so getSwitch can load it again once the memory copy is gone.
                    CacheDoubleStaticUtils.put("KEY_SXY_SWITCH", response);
                }
            }

            public void onFailed(String code, String errorMessage) {
            }
        });
    }
}
