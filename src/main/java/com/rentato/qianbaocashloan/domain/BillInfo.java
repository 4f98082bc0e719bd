/*
 * Holds one repayment bill's figures as strings: period number or numbers, due date, amounts, fee
 * parts and a repayment status. The accessors store and return values without parsing, arithmetic
 * or validation, and the class is Serializable.
 */
package com.rentato.qianbaocashloan.domain;

import java.io.Serializable;

/**
 * 还款账单信息
 */
public class BillInfo implements Serializable {

    /**
     * Changing this 1L value makes previously serialized BillInfo streams fail to deserialize.
     */
    private static final long serialVersionUID = 1L;

    private String perdNo; // 期编号,多期还款传多个期编号 拼凑字符串
    /**
     * Dates are free text and no format is enforced, so any comparison or parsing depends on what
     * the sender supplied.
     */
    private String dueDate;
    /**
     * Nothing checks that the amount and its fee parts add up. Summing them needs each string
     * parsed first, and an unset field returns null.
     */
    private String dueAmount;
    private String principal;
    private String repaymentStatus; // 待还，逾期，已还清
    private String overdueDate;    // 逾期时间
    private String lateFee; // 滞纳金/逾期费用
    private String damages; // 复利/ 违约金
    private String interest; // 利息
    private String handlingFee; // 手续费

    public String getPerdNo() {
        return perdNo;
    }

    public void setPerdNo(String perdNo) {
        this.perdNo = perdNo;
    }

    public String getDueDate() {
        return dueDate;
    }

    public void setDueDate(String dueDate) {
        this.dueDate = dueDate;
    }

    public String getDueAmount() {
        return dueAmount;
    }

    public void setDueAmount(String dueAmount) {
        this.dueAmount = dueAmount;
    }

    public String getPrincipal() {
        return principal;
    }

    public void setPrincipal(String principal) {
        this.principal = principal;
    }

    public String getRepaymentStatus() {
        return repaymentStatus;
    }

    public void setRepaymentStatus(String repaymentStatus) {
        this.repaymentStatus = repaymentStatus;
    }

    public String getOverdueDate() {
        return overdueDate;
    }

    public void setOverdueDate(String overdueDate) {
        this.overdueDate = overdueDate;
    }

    public String getLateFee() {
        return lateFee;
    }

    public void setLateFee(String lateFee) {
        this.lateFee = lateFee;
    }

    public String getDamages() {
        return damages;
    }

    public void setDamages(String damages) {
        this.damages = damages;
    }

    public String getInterest() {
        return interest;
    }

    public void setInterest(String interest) {
        this.interest = interest;
    }

    public String getHandlingFee() {
        return handlingFee;
    }

    public void setHandlingFee(String handlingFee) {
        this.handlingFee = handlingFee;
    }
}
