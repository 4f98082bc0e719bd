/*
 * Response holding the loan agreement as one Base64 string, which decodes to PDF bytes.
 */
package com.rentato.qianbaocashloan.response;

import com.zl.mb.domain.BaseResponse;

/**
 * 借款协议返回
 */
public class LoanAgreementResp extends BaseResponse {

    private String agreement; // 借款协议 Base64编码的PDF

    public String getAgreement() {
        return agreement;
    }
}
