package com.jalrino.talk.utils;

import java.math.BigDecimal;
import java.math.RoundingMode;

/** Money arithmetic on decimal strings. */
public final class AmountUtil {

    private AmountUtil() {
    }

    /** dividend ÷ divisor with two decimals (half up), e.g. divide("1234", "100") = "12.34"; "0.00" for bad input. */
    public static String divide(String dividend, String divisor) {
        try {
            return new BigDecimal(dividend.trim()).divide(new BigDecimal(divisor.trim()), 2, RoundingMode.HALF_UP).toPlainString();
        } catch (RuntimeException e) {
            return "0.00";
        }
    }
}
