/*
 * Response used when recovering the trade password. It carries the bound account, so the screen
 * can show the card, the holder and the reserved phone number.
 */
package com.rentato.qianbaocashloan.response;

import com.zl.mb.domain.BaseResponse;

/**
 * 找回交易密码返回（绑定账户信息）
 */
public class ForgetTraderPWDResp extends BaseResponse {

    private AccountResult accountResult; // 绑定账户信息

    public AccountResult getAccountResult() {
        return accountResult;
    }

    /**
     * 绑定账户信息
     */
    public static class AccountResult {

        private String mobile; // 预留手机号
        /**
         * Arrives already masked as two parts joined by a comma, so it has to be split on the
         * comma before display instead of being shown as is.
         */
        private String accountNo; // 卡号 隐藏中间位，"前段,后段"
        private String accountName; // 持卡人姓名
        private String bankName; // 银行名
        private String bankSmallLogo; // 银行小图标

        public String getMobile() {
            return mobile;
        }

        public String getAccountNo() {
            return accountNo;
        }

        public String getAccountName() {
            return accountName;
        }

        public String getBankName() {
            return bankName;
        }

        public String getBankSmallLogo() {
            return bankSmallLogo;
        }
    }
}
