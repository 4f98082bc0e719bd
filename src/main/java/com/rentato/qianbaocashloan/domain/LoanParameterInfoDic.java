package com.rentato.qianbaocashloan.domain;

/**
 * 借款产品参数 INDEX_START INDEX_END INDEX_STEP AMOUNT_DEFAULT
 */
public class LoanParameterInfoDic {

    private String code; // 参数代码
    private int value; // 参数值

    public String getCode() {
        return code;
    }

    public int getValue() {
        return value;
    }
}
