/*
 * Does double arithmetic through BigDecimal values built from each number's shortest decimal
 * string, so sum(0.1, 0.2) gives 0.3 instead of 0.30000000000000004.
 */
package com.rentato.qianbaocashloan.tools;

import java.math.BigDecimal;

/**
 * 精确的十进制运算
 */
public class CountUtil {

    public static double mul(double v1, double v2) {
        BigDecimal b1 = new BigDecimal(Double.toString(v1));
        BigDecimal b2 = new BigDecimal(Double.toString(v2));
        return b1.multiply(b2).doubleValue();
    }

    public static double sum(double v1, double v2) {
        BigDecimal b1 = new BigDecimal(Double.toString(v1));
        BigDecimal b2 = new BigDecimal(Double.toString(v2));
        return b1.add(b2).doubleValue();
    }

    /**
     * v1 / v2，保留 scale 位小数，四舍五入
     */
    public static double div(double v1, double v2, int scale) {
        BigDecimal b1 = new BigDecimal(Double.toString(v1));
        BigDecimal b2 = new BigDecimal(Double.toString(v2));
        // For example, div(10, 3, 2) returns 3.33. A v2 of 0 makes BigDecimal throw
        // ArithmeticException.
        return b1.divide(b2, scale, BigDecimal.ROUND_HALF_UP).doubleValue();
    }
}
