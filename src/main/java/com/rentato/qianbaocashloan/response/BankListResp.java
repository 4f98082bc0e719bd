/*
 * Response listing the banks a card can be bound to, one BankInfo per bank.
 */
package com.rentato.qianbaocashloan.response;

import com.rentato.qianbaocashloan.domain.BankInfo;
import com.zl.mb.domain.BaseResponse;

import java.util.List;

/**
 * 支持的银行列表返回
 */
public class BankListResp extends BaseResponse {

    private List<BankInfo> bankList; // 银行列表

    public List<BankInfo> getBankList() {
        return bankList;
    }
}
