/*
 * One loan record entry, read through getters only. amount and loanTime stay strings, so
 * formatting and arithmetic are left to the caller.
 */
package com.rentato.qianbaocashloan.domain;

/**
 * 借款记录信息
 */
public class BillRecordInfo {

    private String loanNo; // 借据号
    private String loanTime; // 借款时间
    private String amount; // 借款金额
    private String status; // 状态 见BillStatus

    public String getLoanNo() {
        return loanNo;
    }

    public String getLoanTime() {
        return loanTime;
    }

    public String getAmount() {
        return amount;
    }

    public String getStatus() {
        return status;
    }
}
