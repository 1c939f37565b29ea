package com.jalrino.talk.ui.wallet.api;

import com.jalrino.talk.ui.account.MinaApi;
import com.jalrino.talk.ui.api.ServerApi;
import com.jalrino.talk.ui.balancewallet.bean.BwBalanceResponse;
import com.jalrino.talk.ui.balancewallet.bean.RechargePreOrderResponse;
import com.jalrino.talk.ui.balancewallet.bean.SxyWalletSwitchResponse;
import com.jalrino.talk.ui.pay.api.WalletApi;
import com.jalrino.talk.ui.redpacket.bean.RedPacketMessageBean;
import com.jalrino.talk.ui.redpacket.bean.RedPacketResultBean;

/**
 * Balance wallet ("首信易" Sxy account) and red-packet calls of the wallet, red-packet and X5
 * screens. Each call is one that the Sxy wallet client (ui/pay/api/WalletApi, /sxywallet/*)
 * makes; the arguments are handed over as they are and the result goes back to the caller's
 * callback.
 */
public class RedPacketApi {

    private RedPacketApi() {
    }

    /** Opens the balance wallet (creates the Sxy account); the result is the server's reply data. */
    public static void openWallet(final ServerApi.ResultCallback<String> callback) {
        WalletApi.createWalletAccount(wrap(callback));
    }

    /** Queries the balance wallet's balance. */
    public static void queryBalance(final ServerApi.ResultCallback<BwBalanceResponse> callback) {
        WalletApi.getBalance(wrap(callback));
    }

    /** Queries the wallet switches for a system type and version. */
    public static void querySwitches(String systype, String version, final ServerApi.ResultCallback<SxyWalletSwitchResponse> callback) {
        WalletApi.searchNewSwitches(systype, version, wrap(callback));
    }

    /** Recharge (isRecharge) or withdraw pre-order: gives the cashier token and the request id. */
    public static void requestRechargePreOrder(String money, boolean isRecharge, final ServerApi.ResultCallback<RechargePreOrderResponse> callback) {
        WalletApi.createRechargeOrWithdrawOrder(money, isRecharge, wrap(callback));
    }

    /** Checks whether a single-chat red packet can still be opened. */
    public static void queryRedPacket(String redPackageInfo, final ServerApi.ResultCallback<RedPacketMessageBean> callback) {
        WalletApi.checkNormalRedPacketStatus(redPackageInfo, wrap(callback));
    }

    /** Checks whether a group red packet can still be grabbed. */
    public static void queryGroupRedPacket(String tid, String redPackageInfo, final ServerApi.ResultCallback<RedPacketResultBean> callback) {
        WalletApi.checkGroupRedPacketStatus(tid, redPackageInfo, wrap(callback));
    }

    /** Checks whether an exclusive (specified member) group red packet can still be grabbed. */
    public static void querySpecifiedGroupRedPacket(String tid, String redPackageInfo, final ServerApi.ResultCallback<RedPacketResultBean> callback) {
        WalletApi.checkDirectRedPacketStatus(tid, redPackageInfo, wrap(callback));
    }

    /** Opens a single-chat red packet. */
    public static void openRedPacket(String id, String accid, String redPackageInfo, String cx_username, String cx_usertoken,
                                     final ServerApi.ResultCallback<RedPacketMessageBean> callback) {
        WalletApi.receiveNormalRedPacket(id, accid, redPackageInfo, cx_username, cx_usertoken, wrap(callback));
    }

    /** Grabs a share of a group red packet. */
    public static void grabRedPacket(String id, String accid, String tid, String redPackageInfo, String cx_username, String cx_usertoken,
                                     final ServerApi.ResultCallback<RedPacketResultBean> callback) {
        WalletApi.receiveGroupRedPacket(id, accid, tid, redPackageInfo, cx_username, cx_usertoken, wrap(callback));
    }

    /** Grabs an exclusive group red packet meant for the current user. */
    public static void grabSpecifiedRedPacket(String id, String accid, String tid, String redPackageInfo, String cx_username, String cx_usertoken,
                                              final ServerApi.ResultCallback<RedPacketResultBean> callback) {
        WalletApi.receiveDirectionalRedPacket(id, accid, tid, redPackageInfo, cx_username, cx_usertoken, wrap(callback));
    }

    /** Who got what of a group red packet. */
    public static void getRedPacketDetail(String redPackageInfo, final ServerApi.ResultCallback<RedPacketResultBean> callback) {
        WalletApi.getGroupRedPacketInfo(redPackageInfo, wrap(callback));
    }

    private static <T> MinaApi.ResultCallback<T> wrap(final ServerApi.ResultCallback<T> callback) {
        return new MinaApi.ResultCallback<T>() {
            @Override
            public void onSuccess(T t) {
                if (callback != null) {
                    callback.onSuccess(t);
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
