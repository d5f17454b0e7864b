/*
 * Rounds half-up to a fixed scale; the double overload goes through its decimal string, so 1.005
 * gives 1.01, not 1.00.
 */
package com.selrelix.appsewing.ICodeSplit;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class NumberFormatter {
    public static BigDecimal ChineseRound(BigDecimal value, int decimals) {
        return value.setScale(decimals, RoundingMode.HALF_UP);
    }

    public static BigDecimal ChineseRound(double value, int decimals) {
        return NumberFormatter.ChineseRound(new BigDecimal(String.valueOf(value)), decimals);
    }

}
