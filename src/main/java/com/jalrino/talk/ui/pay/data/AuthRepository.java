package com.jalrino.talk.ui.pay.data;

import com.jalrino.talk.ui.account.ApiUtils;
import com.jalrino.talk.ui.api.ServerApi;
import com.jalrino.talk.ui.wallet.api2.WalletApi;
import com.jalrino.talk.ui.wallet.model.SendRedpacketResponse;

/**
 * Red packets paid from the wallet balance with the pay password. Each call is one WalletApi
 * makes; newest selects the sharded endpoints.
 */
public final class AuthRepository {

    private AuthRepository() {
    }

    /** Single-chat red packet (redpackage/normalsendNew). */
    public static void sendSingleRedPacket(boolean newest, String password, String accid, String money, String note,
                                           ServerApi.ResultCallback<SendRedpacketResponse> callback) {
        WalletApi.sendRedPacket(newest, password, accid, money, note, forward(callback));
    }

    /** Group red packet of count shares. */
    public static void sendGroupRedPacket(boolean newest, String password, String tid, String money, int count, String note,
                                          ServerApi.ResultCallback<SendRedpacketResponse> callback) {
        WalletApi.sendGroupRedpacket(newest, password, tid, money, count, note, forward(callback));
    }

    /** Exclusive group red packet that only toAccid can open. */
    public static void sendExclusiveRedPacket(boolean newest, String password, String tid, String toAccid, String money, String note,
                                              ServerApi.ResultCallback<SendRedpacketResponse> callback) {
        WalletApi.sendDirectionalRedPacket(newest, password, tid, toAccid, money, note, forward(callback));
    }

    private static <T> ApiUtils.ResultCallback<T> forward(final ServerApi.ResultCallback<T> callback) {
        return new ApiUtils.ResultCallback<T>() {
            @Override
            public void onSuccess(T result) {
                if (callback != null) {
                    callback.onSuccess(result);
                }
            }

            @Override
            public void onFailed(String code, String msg) {
                if (callback != null) {
                    callback.onFailed(code, msg);
                }
            }
        };
    }
}
