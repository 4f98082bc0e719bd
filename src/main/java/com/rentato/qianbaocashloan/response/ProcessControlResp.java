/*
 * Current state of the user's loan flow. It holds a ProcessStatus code, the wait before reapplying
 * after a rejection, and the application and current bill that belong to that state.
 */
package com.rentato.qianbaocashloan.response;

import com.rentato.qianbaocashloan.domain.BillInfo;
import com.rentato.qianbaocashloan.domain.LoanApplyInfo;
import com.zl.mb.domain.BaseResponse;

/**
 * 借款流程状态返回
 */
public class ProcessControlResp extends BaseResponse {

    private String status; // 申请状态 见ProcessStatus
    private String betweenDay; // 审核未通过后可再次申请的间隔
    private LoanApplyInfo loanApply; // 借款申请信息
    private BillInfo topPlan; // 当期账单

    public String getStatus() {
        return status;
    }

    public String getBetweenDay() {
        return betweenDay;
    }

    public LoanApplyInfo getLoanApply() {
        return loanApply;
    }

    public BillInfo getTopPlan() {
        return topPlan;
    }
}
