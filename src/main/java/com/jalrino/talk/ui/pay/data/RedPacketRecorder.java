package com.jalrino.talk.ui.pay.data;

import com.jalrino.talk.ui.wallet.api2.AmountHelper;

/**
 * Records the amount of a red packet that was sent, in the running total of amounts paid.
 */
public final class RedPacketRecorder {

    private RedPacketRecorder() {
    }

    public static void record(String amount) {
        AmountHelper.addAmount(amount);
    }
}
