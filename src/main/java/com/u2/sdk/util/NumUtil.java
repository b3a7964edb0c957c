/*
 * Converts numeric strings through BigDecimal and rounds doubles, returning 0 when the input
 * cannot be parsed.
 */
package com.u2.sdk.util;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class NumUtil {

    /**
     * A null string throws NullPointerException, which the catch does not cover.
     */
    public static double stringToDouble(String strNum) {
        double dd = 0;
        try {
            dd = new BigDecimal(strNum).stripTrailingZeros().doubleValue();
        } catch (NumberFormatException ignored) {
        }
        return dd;
    }

    public static float stringToFloat(String strNum) {
        float ff = 0;
        try {
            ff = new BigDecimal(strNum).stripTrailingZeros().floatValue();
        } catch (NumberFormatException ignored) {
        }
        return ff;
    }

    public static int stringToInt(String strNum) {
        int ii = 0;
        try {
            // intValue drops the fraction, so "3.9" gives 3, and keeps only the low 32 bits of
            // larger values.
            ii = new BigDecimal(strNum).stripTrailingZeros().intValue();
        } catch (NumberFormatException ignored) {
        }
        return ii;
    }

    public static long stringToLong(String strNum) {
        long ll = 0;
        try {
            ll = new BigDecimal(strNum).stripTrailingZeros().longValue();
        } catch (NumberFormatException ignored) {
        }
        return ll;
    }

    public static double formatDouble(double dd, int newScale, RoundingMode roundingMode) {
        double result = 0;
        try {
            // new BigDecimal(double) uses the exact binary value, so 2.675 at scale 2 with HALF_UP
            // gives 2.67. NaN or infinity throws NumberFormatException and yields 0.
            result = new BigDecimal(dd).setScale(newScale, roundingMode).stripTrailingZeros().doubleValue();
        } catch (NumberFormatException ignored) {
        }
        return result;
    }

}
