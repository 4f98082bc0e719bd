/*
 * One bound bank card with getters only. Because it is Serializable, it can be put into an Intent
 * or Bundle.
 */
package com.rentato.qianbaocashloan.domain;

import java.io.Serializable;

/**
 * 已绑定银行卡信息
 */
public class BankCardInfo implements Serializable {

    /**
     * A fixed version id keeps serialized copies readable as long as the fields stay compatible.
     */
    private static final long serialVersionUID = 1L;

    private String accountNo; // 银行卡号
    private String accountType; // 卡类型 DC借记卡 CC信用卡
    private String bankName; // 银行名
    private String bankSmallLogo; // 银行小图标

    public String getAccountNo() {
        return accountNo;
    }

    public String getAccountType() {
        return accountType;
    }

    public String getBankName() {
        return bankName;
    }

    public String getBankSmallLogo() {
        return bankSmallLogo;
    }
}
