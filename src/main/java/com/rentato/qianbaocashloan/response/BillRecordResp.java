/*
 * Response carrying the loan record list, one BillRecordInfo per loan, with status codes from
 * BillStatus.
 */
package com.rentato.qianbaocashloan.response;

import com.rentato.qianbaocashloan.domain.BillRecordInfo;
import com.zl.mb.domain.BaseResponse;

import java.util.List;

/**
 * 借款记录返回
 */
public class BillRecordResp extends BaseResponse {

    private List<BillRecordInfo> effectiveLoanList; // 借款记录

    public List<BillRecordInfo> getEffectiveLoanList() {
        return effectiveLoanList;
    }
}
