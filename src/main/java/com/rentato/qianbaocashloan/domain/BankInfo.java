/*
 * Carries one bank's card-binding details as plain strings: identifiers, display name, two logo
 * references, an initial letter, several flag-like attributes and a sort key. Every getter returns
 * its field unchanged and every setter overwrites it without checks, so null, empty or malformed
 * values pass through as given. Serializable lets instances travel through Java serialization.
 */
package com.rentato.qianbaocashloan.domain;

import java.io.Serializable;

/**
 * 绑卡相关信息
 */
public class BankInfo implements Serializable {

    /**
     * Fixed at 1L. Java serialization rejects a stream whose UID differs, so changing this value
     * makes earlier serialized BankInfo objects unreadable.
     */
    private static final long serialVersionUID = 1L;

    private String bankNo;
    private String bankName; // 银行名
    private String bankBigLogo;
    private String bankSmallLogo;
    private String firstCharacter;
    /**
     * Flag-like values stay as raw text and no method converts them, so callers compare the
     * strings themselves.
     */
    private String hotBank;
    private String directPay;
    private String payCardType;
    private String cardCheck;
    private String receive;

    private String refund;
    /**
     * Kept as text, so plain String ordering puts "10" before "9". Parse it before sorting
     * numerically.
     */
    private String sortNo;

    public String getBankNo() {
        return bankNo;
    }

    public void setBankNo(String bankNo) {
        this.bankNo = bankNo;
    }

    public String getBankName() {
        return bankName;
    }

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }

    public String getBankBigLogo() {
        return bankBigLogo;
    }

    public void setBankBigLogo(String bankBigLogo) {
        this.bankBigLogo = bankBigLogo;
    }

    public String getBankSmallLogo() {
        return bankSmallLogo;
    }

    public void setBankSmallLogo(String bankSmallLogo) {
        this.bankSmallLogo = bankSmallLogo;
    }

    public String getFirstCharacter() {
        return firstCharacter;
    }

    public void setFirstCharacter(String firstCharacter) {
        this.firstCharacter = firstCharacter;
    }

    public String getHotBank() {
        return hotBank;
    }

    public void setHotBank(String hotBank) {
        this.hotBank = hotBank;
    }

    public String getDirectPay() {
        return directPay;
    }

    public void setDirectPay(String directPay) {
        this.directPay = directPay;
    }

    public String getPayCardType() {
        return payCardType;
    }

    public void setPayCardType(String payCardType) {
        this.payCardType = payCardType;
    }

    public String getCardCheck() {
        return cardCheck;
    }

    public void setCardCheck(String cardCheck) {
        this.cardCheck = cardCheck;
    }

    public String getReceive() {
        return receive;
    }

    public void setReceive(String receive) {
        this.receive = receive;
    }

    public String getRefund() {
        return refund;
    }

    public void setRefund(String refund) {
        this.refund = refund;
    }


    public String getSortNo() {
        return sortNo;
    }

    public void setSortNo(String sortNo) {
        this.sortNo = sortNo;
    }
}
