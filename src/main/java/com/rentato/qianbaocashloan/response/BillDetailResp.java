/*
 * Loan detail response holding the contract number, the account holder, the card and its bank, the
 * current bill as topPlan, and the whole repayment plan as a list of the same BillInfo type.
 */
package com.rentato.qianbaocashloan.response;

import com.rentato.qianbaocashloan.domain.BillInfo;
import com.zl.mb.domain.BaseResponse;

import java.util.List;

/**
 * 借款详情（还款计划）返回
 */
public class BillDetailResp extends BaseResponse {

    private String contractId; // 借款合同号
    private String accountName; // 用户名称
    /**
     * The card number is kept exactly as delivered; any masking or formatting happens elsewhere.
     */
    private String accountNo; // 银行卡卡号
    private String bankNo; // 银行编号
    private String bankName; // 银行名称
    private String bankLogo; // 银行图标
    private BillInfo topPlan; // 当期账单
    private List<BillInfo> repaymentPlanList; // 还款计划

    public String getContractId() {
        return contractId;
    }

    public String getAccountName() {
        return accountName;
    }

    public String getAccountNo() {
        return accountNo;
    }

    public String getBankNo() {
        return bankNo;
    }

    public String getBankName() {
        return bankName;
    }

    public String getBankLogo() {
        return bankLogo;
    }

    public BillInfo getTopPlan() {
        return topPlan;
    }

    public List<BillInfo> getRepaymentPlanList() {
        return repaymentPlanList;
    }
}
