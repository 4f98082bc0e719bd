package com.rentato.qianbaocashloan.base;

import android.text.TextUtils;

import com.rentato.qianbaocashloan.domain.LoanInfoDic;
import com.rentato.qianbaocashloan.tools.CountUtil;

/**
 * <p/>
 * Description：贷款费用统计器<br/>
 */
public class LoanCalculator {

    /**
     * The range is 1000 to 20000 in steps of 500, and the default of 2000 lies on that grid. These
     * fields are not final, so they can change at runtime.
     */
    public static int MIN_LOAN_CASH_ALLOWED = 1000;        // 最小借款额度
    public static int MAX_LOAN_CASH_ALLOWED = 20000;        // 最大借款额度

    public static int PER_CASH_BASE = 500;      // 递增基数
    public static int AMOUNT_DEFAULT = 2000;         // 默认值


    /**
     * 根据产品信息动态计算还款金额
     *
     * @param money       借款金额
     * @param productInfo 产品信息
     * @return 预计金额
     */
    public static double getRepayCash(double money, LoanInfoDic productInfo) {
        // Double.parseDouble throws if the rate is null or not a number.
        String periodType = productInfo.getPeriodType();
        double interestRate = Double.parseDouble(productInfo.getInterestRate());
        int periodValue = productInfo.getPeriodValue();
        double result = 0;
        // For example, 1000 at a rate of 0.05 for 14 days gives 1000 × (1 + 0.0005 × 14) = 1007.
        if (TextUtils.equals(periodType, "D")) {
            // 按日计算 还款总额 = 贷款本金 * (1 + 利率/100 * 期数)
            result = CountUtil.mul(money, CountUtil.sum(1.0, CountUtil.mul(CountUtil.div(interestRate, 100.0, 10), periodValue)));
        } else if (TextUtils.equals(periodType, "M")) {
            // 等额本息法计算公式 每月应还本息=贷款本金×月利率×(1+月利率)^还款月数÷｛[(1+月利率)^还款月数]-1｝
            // This returns the monthly payment, not the total. For example, 12000 at 1% over 12
            // months is about 1066.19.
            double monthPay = CountUtil.div(CountUtil.mul(CountUtil.div(CountUtil.mul(money, interestRate), 100.0, 10), Math.pow((1 + interestRate / 100), periodValue)),
                    (Math.pow((1 + interestRate / 100), periodValue) - 1), 10);

            result = monthPay;
        }
        // A period type other than "D" or "M" gives 0.
        return result;
    }

    /**
     * 获取费用
     *
     * @param money
     * @param productInfo
     * @return
     */
    public static double getFee(double money, LoanInfoDic productInfo) {
        String feeType = productInfo.getFeeType();
        double fee = Double.parseDouble(productInfo.getFeeRate());
        // Type "1", and any unknown type, return the rate itself as a fixed amount.
        if (TextUtils.equals(feeType, "1")) {
            // 固定费用
        } else if (TextUtils.equals(feeType, "2")) {
            // 利率费用
            fee = CountUtil.div(CountUtil.mul(money, fee), 100.0, 10);
        }
        return fee;
    }
}
