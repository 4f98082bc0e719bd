/*
 * Unit tests for LoanCalculator's repayment and fee formulas. product() builds a LoanInfoDic from
 * a period type, an interest rate, a period count, a fee type and a fee rate.
 */
package com.rentato.qianbaocashloan.base;

import static org.junit.Assert.assertEquals;

import com.rentato.qianbaocashloan.domain.LoanInfoDic;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoanCalculatorTest {

    private static LoanInfoDic product(String periodType, String rate, int periods, String feeType, String feeRate) {
        LoanInfoDic p = new LoanInfoDic();
        p.setPeriodType(periodType);
        p.setInterestRate(rate);
        p.setPeriodValue(periods);
        p.setFeeType(feeType);
        p.setFeeRate(feeRate);
        return p;
    }

    @Test
    public void repaymentByDayMonthAndUnknownPeriod() {
        // The day rate is a percentage per day: 1000 × 0.05% × 14 days = 7 interest, so 1007 is
        // repaid.
        assertEquals(1007.0, LoanCalculator.getRepayCash(1000, product("D", "0.05", 14, "1", "0")), 1e-9);
        // The month rate is a percentage per month, repaid in equal instalments: 12000 × 0.01 ×
        // 1.01^12 / (1.01^12 − 1) ≈ 1066.19 per month.
        assertEquals(1066.19, LoanCalculator.getRepayCash(12000, product("M", "1", 12, "1", "0")), 0.005);
        // An unknown period type gives 0, not an error.
        assertEquals(0.0, LoanCalculator.getRepayCash(1000, product("Y", "1", 12, "1", "0")), 0);
    }

    @Test
    public void feeIsARateOfTheAmountOnlyForTypeTwo() {
        // With fee type "2" the fee is a percentage of the amount: 2000 × 1.5% = 30. Any other
        // type returns the fee rate itself as the fee.
        assertEquals(30.0, LoanCalculator.getFee(2000, product("D", "0", 0, "2", "1.5")), 1e-9);
        assertEquals(1.5, LoanCalculator.getFee(2000, product("D", "0", 0, "1", "1.5")), 0);
        assertEquals(1.5, LoanCalculator.getFee(2000, product("D", "0", 0, "9", "1.5")), 0);
    }
}
