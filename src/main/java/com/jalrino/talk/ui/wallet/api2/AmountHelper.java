package com.jalrino.talk.ui.wallet.api2;

import android.text.TextUtils;

import java.math.BigDecimal;

/**
 * Running total of the amounts paid through the cashier in this process.
 */
public class AmountHelper {

    private static BigDecimal total = BigDecimal.ZERO;

    /** Adds a paid amount (yuan, as shown); an empty or malformed amount adds nothing. */
    public static synchronized void addAmount(String amount) {
        if (TextUtils.isEmpty(amount)) {
            return;
        }
        try {
            total = total.add(new BigDecimal(amount));
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }

    public static synchronized BigDecimal getTotal() {
        return total;
    }
}
