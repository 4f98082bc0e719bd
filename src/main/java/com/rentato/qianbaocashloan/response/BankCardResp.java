/*
 * Response holding the user's bound cards as BankCardInfo items.
 */
package com.rentato.qianbaocashloan.response;

import com.rentato.qianbaocashloan.domain.BankCardInfo;
import com.zl.mb.domain.BaseResponse;

import java.util.List;

/**
 * 已绑定银行卡列表返回
 */
public class BankCardResp extends BaseResponse {

    /**
     * Declares a serial id to match its Serializable BankCardInfo items.
     */
    private static final long serialVersionUID = 1L;

    private List<BankCardInfo> accountList; // 银行卡列表

    public List<BankCardInfo> getAccountList() {
        return accountList;
    }
}
