package com.rentato.qianbaocashloan.base;

/**
 * 借款流程状态，按流程先后排列
 */
public class ProcessStatus {

    /** 未发起 */
    public static final String LOAN_NO = "10";
    /** 认证中 */
    public static final String CERTIFICATIONING = "20";
    /** 申请中（审核中） */
    public static final String CHECK_ING = "30";
    /** 审核不通过 */
    public static final String CHECK_FAIL = "40";
    /** 审核成功 */
    public static final String CHECK_SUCCESS = "50";
    /** 放款中 */
    public static final String LOAN_ING = "60";
    /** 放款失败 */
    public static final String LOAN_FAIL = "70";
    /** 放款成功/待还款 */
    public static final String LOAN_SUCCESS = "80";
    /** 已结清 */
    public static final String LOAN_CLEAR = "99";
}
