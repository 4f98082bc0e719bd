/*
 * Response carrying the loan contract as Base64-encoded PDF text in contractImage.
 */
package com.rentato.qianbaocashloan.response;

import com.zl.mb.domain.BaseResponse;

/**
 * 借款合同返回
 */
public class LoanContractResp extends BaseResponse {

    private String contractImage; // 借款合同 Base64编码的PDF

    public String getContractImage() {
        return contractImage;
    }
}
