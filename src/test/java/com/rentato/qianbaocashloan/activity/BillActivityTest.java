/*
 * Tests the bills list reached from the personal tab and the details, plan, repayment and contract
 * screens behind it. The loan is carried through approval, signing and payout on the stub server
 * in @Before. Expected amounts and dates are read from the server's BillApi.Loan instead of being
 * fixed, and yuan formats them. The details screen is one expandable list holding the summary and
 * the plan, so tests scroll to the row they read. repay goes through BillFinishActivity and back
 * to the details.
 */
package com.rentato.qianbaocashloan.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;
import com.rentato.qianbaocashloan.AppHost;
import com.rentato.qianbaocashloan.AppTest;
import com.rentato.qianbaocashloan.R;

import org.junit.Before;
import org.junit.Test;

import java.io.File;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Arrays;
import java.util.List;

import stubserver.BillApi;
import stubserver.CardApi;
import stubserver.LoanApi;
import stubserver.LoanServer;

public class BillActivityTest extends AppTest {

    private LoanServer.User user;
    private BillApi.Loan loan;

    /** A loan of 2500 yuan over three months, approved, signed and paid out; the bills from the personal tab. */
    @Before
    public void aPaidOutLoan() {
        user = server.addUser("13812340004", "abc123");
        user.personName = "周九";
        CardApi.bind(user, "6222020200112345678", "ICBC", user.mobile);
        LoanApi.submitted(user.userNo, 2500, 1);
        LoanApi.approve(user.userNo, 2500);
        LoanApi.sign(user.userNo);
        loan = LoanApi.disburse(user.userNo);
        homeAs(user);
        host.click(R.id.rb3);
        assertEquals(BillActivity.class, host.click(R.id.ll_bill).getClass());
    }

    /**
     * Rounds half up to two places and prints without an exponent, so 2500 gives 2500.00 and
     * 833.335 gives 833.34.
     */
    private static String yuan(BigDecimal v) {
        return v.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    private String text(int id) {
        return ((TextView) host.current().findViewById(id)).getText().toString();
    }

    private void shows(String... texts) {
        List<String> shown = AppHost.texts(host.current());
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList(texts)));
    }

    /** Scrolls the details so that the row at the position is at the top: 0 the header, 1 the plan's first instalment. */
    private void scrollTo(int position) {
        ((PullToRefreshExpandableListView) host.current().findViewById(R.id.lv_payall)).getRefreshableView().setSelection(position);
        // Settling lets the rows scrolled into view be laid out before they are read.
        host.settle();
    }

    private void repay(int perdNo) {
        BillApi.Instalment i = loan.instalments.get(perdNo - 1);
        assertEquals(BillFinishActivity.class, host.click(R.id.bt_refund).getClass());
        // The due date is cut by character position: characters 5 and 6 give the month and those
        // from 8 on give the day, both kept as written. Two spaces follow the instalment number.
        assertEquals("第" + perdNo + "期  " + i.dueDate.substring(5, 7) + "月" + i.dueDate.substring(8) + "日还", text(R.id.tv_duedate));
        assertEquals("¥" + yuan(i.dueAmount()), text(R.id.tv_dueamount));
        // The same button id on the finish screen makes the repayment, and pressing it again after
        // success returns to the details.
        host.click(R.id.bt_refund);
        assertEquals("还款成功", text(R.id.tv_repaymentStatus1));
        assertEquals(BillDetailsActivity.class, host.click(R.id.bt_refund).getClass());
    }

    @Test
    public void theLoansItsPlanAndItsSignedContract() {
        shows(loan.loanTime, "2500.00元", "还款中", "查看详情>");
        assertEquals(BillDetailsActivity.class, host.clickText("查看详情>").getClass());
        BillApi.Instalment first = loan.instalments.get(0);
        assertEquals("¥" + yuan(first.dueAmount()), text(R.id.tv_dueamount));
        assertEquals("正常还款中", text(R.id.tv_repaymentStatus1));
        scrollTo(1);
        // Each plan row shows its amount followed by 元, and the instalments not yet paid show as
        // pending.
        shows("1期", "2期", "3期", yuan(first.dueAmount()) + "元", "待还款");
        host.clickText("1期");
        // Clicking an instalment row expands its breakdown; the fee in this loan is 25.00.
        shows("本金", yuan(first.principal), "利息", yuan(first.interest), "手续费", "25.00", "合计");

        scrollTo(0);
        // The file path is taken before the contract opens. The contract screen must leave that
        // file behind, show four rows in its list and hide bt1.
        File pdf = LoanContractActivityTest.pdfFile(loan.contractId);
        assertEquals(LoanContractActivity.class, host.click(R.id.tv_showLoanContract).getClass());
        assertEquals(4, ((ListView) host.current().findViewById(R.id.pdflistView)).getAdapter().getCount());
        assertFalse(host.current().findViewById(R.id.bt1).isShown());
        assertTrue(pdf.exists());
    }

    @Test
    public void anOverdueInstalmentIsRepaidThenTheRestUntilTheLoanIsCleared() {
        // markOverdue returns the instalment it changed, whose lateFee then shows in the
        // breakdown; the pull makes the list load the new state.
        BillApi.Instalment first = BillApi.markOverdue(user.userNo);
        host.pullDown(R.id.lv_payall);
        shows("已逾期");
        host.clickText("查看详情>");
        assertEquals("已逾期，请尽快还款", text(R.id.tv_repaymentStatus1));
        scrollTo(1);
        host.clickText("1期");
        shows("滞纳金", yuan(first.lateFee), "违约金", "已逾期");
        scrollTo(0);

        repay(1);
        host.pullDown(R.id.lv_payall);
        // Once instalment 1 is repaid, the details show the normal status again and the second
        // instalment's amount.
        shows("正常还款中", "¥" + yuan(loan.instalments.get(1).dueAmount()));
        scrollTo(1);
        shows("已还清", "待还款");
        scrollTo(0);
        repay(2);
        repay(3);
        // After the last instalment, tv_edit leads back to the bills list, which shows the loan
        // cleared with no details link, and the server marks it LOAN_CLEAR.
        assertEquals(BillActivity.class, host.click(R.id.tv_edit).getClass());
        shows("已还清");
        assertFalse(AppHost.texts(host.current()).contains("查看详情>"));
        assertEquals(LoanApi.LOAN_CLEAR, LoanApi.current(user.userNo).status);
    }

    @Test
    public void aFailedLoadShowsTheErrorUntilAPullLoadsTheBillsAgain() {
        // With the list call down, the empty text shows and clicking it stays on BillActivity; a
        // pull after clearing loads the loan again.
        server.down.add("loan/plan/getLoanApplys.do");
        host.pullDown(R.id.lv_payall);
        assertEquals(BillActivity.class, host.clickText("暂无借款记录").getClass());
        server.down.clear();
        host.pullDown(R.id.lv_payall);
        assertFalse(AppHost.texts(host.current()).contains("暂无借款记录"));
        assertEquals(BillDetailsActivity.class, host.clickText("查看详情>").getClass());

        // A failed details call shows its own empty text, which the next pull replaces once the
        // call works again.
        server.down.add("loan/plan/getLoanApplyDetail.do");
        host.pullDown(R.id.lv_payall);
        shows("暂无待还账单");
        server.down.clear();
        host.pullDown(R.id.lv_payall);
        assertFalse(AppHost.texts(host.current()).contains("暂无待还账单"));
        shows("正常还款中");
    }
}
