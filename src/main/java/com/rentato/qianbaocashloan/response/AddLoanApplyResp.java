/*
 * Adds only the application number to the common response fields.
 */
package com.rentato.qianbaocashloan.response;

import com.zl.mb.domain.BaseResponse;

/**
 * 新增/修改借款申请返回
 */
public class AddLoanApplyResp extends BaseResponse {

    private String applyNo; // 申请单号

    public String getApplyNo() {
        return applyNo;
    }
}
