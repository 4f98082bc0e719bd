package com.rentato.qianbaocashloan.base;

/**
 * 账单还款状态
 */
public class BillStatus {

    /** 正常还款中 */
    public static final String NORMAL = "10";
    /** 已逾期 */
    public static final String PASSED = "20";
    /** 已还清 */
    public static final String CLEAR = "30";
}
