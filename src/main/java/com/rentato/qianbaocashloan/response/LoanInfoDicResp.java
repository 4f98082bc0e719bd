/*
 * Loan product response holding the product list plus parameter entries. Each entry is a code with
 * an int value; the codes listed on LoanParameterInfoDic include INDEX_START and AMOUNT_DEFAULT.
 */
package com.rentato.qianbaocashloan.response;

import com.rentato.qianbaocashloan.domain.LoanInfoDic;
import com.rentato.qianbaocashloan.domain.LoanParameterInfoDic;
import com.zl.mb.domain.BaseResponse;

import java.util.List;

/**
 * 借款产品信息返回
 */
public class LoanInfoDicResp extends BaseResponse {

    private List<LoanInfoDic> productList; // 借款产品
    private List<LoanParameterInfoDic> parameterList; // 产品参数

    public List<LoanInfoDic> getProductList() {
        return productList;
    }

    public List<LoanParameterInfoDic> getParameterList() {
        return parameterList;
    }
}
