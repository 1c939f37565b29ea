// Stand-in for the 5upay ("首信易") wallet SDK's com.fenretix.sdk.wepay.interfaces.WalletPay, the
// billing provider's cashier (recharge, withdraw, red packets). The provider is not rebuilt: evoke
// opens no cashier and answers every order as not paid (Status.FAIL) through the listener's
// callback for the order's kind, on the main thread. The page settings are kept only so they can
// be read back.
package com.fenretix.sdk.wepay.interfaces;

import android.os.Handler;
import android.os.Looper;

import com.fenretix.sdk.wepay.platform.decoration.impl.WidgetDecorationImpl;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class WalletPay {

    /** The message sent with every answer. */
    public static final String UNPAID = "unpaid";

    private static final List<OnEvokeResultListener> listeners = new CopyOnWriteArrayList<>();
    private static boolean randomKeyboard = true;
    private static List<WidgetDecorationImpl> widgetDecoration = new ArrayList<>();
    private static ToolBarBackColorStyle toolBarBackImg = ToolBarBackColorStyle.BLACK;

    private WalletPay() {
    }

    public static void setRandomKeyboard(boolean random) {
        randomKeyboard = random;
    }

    public static boolean isRandomKeyboard() {
        return randomKeyboard;
    }

    public static void setWidgetDecoration(List<WidgetDecorationImpl> decorations) {
        widgetDecoration = decorations == null ? new ArrayList<WidgetDecorationImpl>() : new ArrayList<>(decorations);
    }

    public static List<WidgetDecorationImpl> getWidgetDecoration() {
        return widgetDecoration;
    }

    public static void setToolBarBackImg(ToolBarBackColorStyle style) {
        toolBarBackImg = style;
    }

    public static ToolBarBackColorStyle getToolBarBackImg() {
        return toolBarBackImg;
    }

    public static void evoke(String appId, String walletId, String token, AuthType authType, OnEvokeResultListener listener) {
        evoke(appId, walletId, token, authType, listener, null);
    }

    /** requestId is the merchant's order number of the recharge or withdraw. */
    public static void evoke(String appId, String walletId, String token, final AuthType authType,
                             final OnEvokeResultListener listener, String requestId) {
        if (listener == null) {
            return;
        }
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listeners.contains(listener)) {
                    report(listener, authType, Status.FAIL, UNPAID);
                }
            }
        });
    }

    public static void removeOnEvokeResultListener(OnEvokeResultListener listener) {
        listeners.remove(listener);
    }

    private static void report(OnEvokeResultListener listener, AuthType authType, Status status, String msg) {
        if (authType == AuthType.RECHARGE) {
            listener.onRechargeResult(status, msg);
        } else if (authType == AuthType.WITHDRAW) {
            listener.onWithdrawResult(status, msg);
        } else if (authType == AuthType.REDPACKET) {
            listener.onRedPacketResult(status, msg);
        } else {
            listener.onWithholdingResult(status, msg);
        }
    }
}
