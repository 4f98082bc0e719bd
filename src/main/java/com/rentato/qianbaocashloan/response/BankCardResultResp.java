/*
 * Result of a card-binding call. Both flags are string codes, so any comparison must be against
 * text such as "0" or "1", not numbers.
 */
package com.rentato.qianbaocashloan.response;

import com.zl.mb.domain.BaseResponse;

/**
 * 绑卡结果返回
 */
public class BankCardResultResp extends BaseResponse {

    private String mobileCodeSendFlag; // 短信验证码发送标志 0未发送（无需验证码）
    private String businessPwdStatus; // 交易密码设置状态 1已设置，0未设置

    public String getMobileCodeSendFlag() {
        return mobileCodeSendFlag;
    }

    public String getBusinessPwdStatus() {
        return businessPwdStatus;
    }
}
