package com.jalrino.talk.ui.sxywallet.api;

import com.jalrino.talk.ui.account.MinaApi;
import com.jalrino.talk.ui.api.ServerApi;
import com.jalrino.talk.ui.pay.api.WalletApi;

/**
 * Sends red packets through the Sxy wallet (/sxywallet/redpackage/create). The reply is the order
 * info that the Sxy cashier is evoked with.
 */
public class SxyRedPacketApi {

    private SxyRedPacketApi() {
    }

    /**
     * type "1" single, "2" group, "3" exclusive; num only for "2", tid only for groups, accid the
     * receiver (single or exclusive); toaccid goes under temp_confirm when given.
     */
    public static void sendRedPacket(String type, String money, String num, String tid, String accid, String note, String toaccid,
                                     final ServerApi.ResultCallback<String> callback) {
        WalletApi.createRedPacket(type, money, num, tid, accid, note, toaccid, new MinaApi.ResultCallback<String>() {
            @Override
            public void onSuccess(String orderInfo) {
                if (callback != null) {
                    callback.onSuccess(orderInfo);
                }
            }

            @Override
            public void onFailed(String code, String msg) {
                if (callback != null) {
                    callback.onFailed(code, msg);
                }
            }
        });
    }
}
