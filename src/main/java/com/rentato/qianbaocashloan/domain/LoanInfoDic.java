/*
 * Describes one loan product's terms: type codes, period, rates, repayment mode, sort key and fee
 * type, with plain accessors. Two helpers turn a repayment-mode code or a period-type code into a
 * Chinese display label, and fall back to the code itself when it is not recognised. The helpers
 * read their argument, not the object's fields, so callers pass getPayMode() or getPeriodType() in
 * explicitly.
 */
package com.rentato.qianbaocashloan.domain;

import android.text.TextUtils;

/**
 * 借款产品信息
 */
public class LoanInfoDic {

    private String productType;// 产品代码
    private String periodType;// 期限类型 M月 D日
    /**
     * Unlike the other fields this is an int, so an unset value reads as 0 rather than null.
     */
    private int periodValue; // 分期期数
    private String interestRate;
    private String feeRate;
    private String payMode; // 11一次性还本付息 21等额本息
    private String coreProductNo;
    private String sortNo; // 排序号
    private String feeType;  // 服务费收取类型




    public String getProductType() {
        return productType;
    }

    public void setProductType(String productType) {
        this.productType = productType;
    }


    public String getPeriodType() {
        return periodType;
    }

    public void setPeriodType(String periodType) {
        this.periodType = periodType;
    }

    public int getPeriodValue() {
        return periodValue;
    }

    public void setPeriodValue(int periodValue) {
        this.periodValue = periodValue;
    }

    public String getInterestRate() {
        return interestRate;
    }

    public void setInterestRate(String interestRate) {
        this.interestRate = interestRate;
    }

    public String getFeeRate() {
        return feeRate;
    }

    public void setFeeRate(String feeRate) {
        this.feeRate = feeRate;
    }

    public String getPayMode() {
        return payMode;
    }

    public void setPayMode(String payMode) {
        this.payMode = payMode;
    }

    public String getCoreProductNo() {
        return coreProductNo;
    }

    public void setCoreProductNo(String coreProductNo) {
        this.coreProductNo = coreProductNo;
    }

    public String getSortNo() {
        return sortNo;
    }

    public void setSortNo(String sortNo) {
        this.sortNo = sortNo;
    }

    public String getFeeType() {
        return feeType;
    }

    public void setFeeType(String feeType) {
        this.feeType = feeType;
    }


    /**
     * TextUtils.equals is null-safe, so null matches neither code and comes back as null. For
     * example, "21" gives "等额本息" and "31" comes back as "31".
     */
    public String getPayModeString(String payMode) {
        String mode;
        if (TextUtils.equals(payMode, "11")) { // 一次性还本付息
            mode = "一次性还本付息";
        } else if (TextUtils.equals(payMode, "21")) { // 等额本息
            mode = "等额本息";
        }else {
            mode = payMode;
        }
        return mode;
    }

    /**
     * Uses the same fallback as getPayModeString: "D" gives "天", "M" gives "月", and anything else,
     * including null, is returned unchanged.
     */
    public String getPeriodTypeString(String periodType) {
        String mode;
        if (TextUtils.equals(periodType, "D")) { // 日
            mode = "天";
        } else if (TextUtils.equals(periodType, "M")) { // 月
            mode = "月";
        } else {
            mode = periodType;
        }
        return mode;
    }
}
