/*
 * Holds one loan application's data as strings: application number, account name, requested and
 * granted amounts, the granted period as a value-and-type pair, and the product type. Unlike the
 * other domain holders in this package, it is not Serializable.
 */
package com.rentato.qianbaocashloan.domain;

/**
 * 借款申请信息
 */
public class LoanApplyInfo {

    // 申请单号	String	是
    private String applyNo;
    // 用户名	String	是
    private String accountName;
    // 申请授信额度	String	是	单位：分
    private String applyAmount;
    // 授信额度	String	是	单位：分
    private String authAmount;
    // 授信期限
    private String authPeriodValue;
    /**
     * Read together with authPeriodValue. Nothing here links the two or checks either one, so each
     * must be set separately.
     */
    private String authPeriodType;
    // 产品类型
    private String productType;

    public String getApplyNo() {
        return applyNo;
    }

    public void setApplyNo(String applyNo) {
        this.applyNo = applyNo;
    }

    /**
     * Returns the amount in fen exactly as set, so a 5000 yuan request is held as "500000". No
     * conversion happens here.
     */
    public String getApplyAmount() {
        return applyAmount;
    }

    public void setApplyAmount(String applyAmount) {
        this.applyAmount = applyAmount;
    }

    public String getAccountName() {
        return accountName;
    }

    public void setAccountName(String accountName) {
        this.accountName = accountName;
    }

    public String getAuthPeriodValue() {
        return authPeriodValue;
    }

    public void setAuthPeriodValue(String authPeriodValue) {
        this.authPeriodValue = authPeriodValue;
    }

    public String getAuthAmount() {
        return authAmount;
    }

    public void setAuthAmount(String authAmount) {
        this.authAmount = authAmount;
    }

    public String getAuthPeriodType() {
        return authPeriodType;
    }

    public void setAuthPeriodType(String authPeriodType) {
        this.authPeriodType = authPeriodType;
    }

    public String getProductType() {
        return productType;
    }

    public void setProductType(String productType) {
        this.productType = productType;
    }
}
