/*
 * Follows LoanResultActivity through its pages. One path goes from approval to the contract, then
 * disbursal status, a failure with a dial dialog, and finally the repayment plan; the other goes
 * through re-authentication and rejection. Pages stack inside frame_loan_result, and page() reads
 * the topmost child, so text() and press() act on the page in front. Statuses are moved by hand or
 * through LoanApi helpers. host.back, recreate or returnFromOutside then makes the activity show
 * the new state.
 */
package com.rentato.qianbaocashloan.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rentato.qianbaocashloan.AppTest;
import com.rentato.qianbaocashloan.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.HashSet;

import stubserver.CardApi;
import stubserver.LoanApi;
import stubserver.LoanServer;

public class LoanResultActivityTest extends AppTest {

    private LoanServer.User user;

    @Before
    public void aUser() {
        user = server.addUser("13612345678", "abc123");
        user.personName = "张三";
    }

    /** The page in front. */
    private View page() {
        // The frame's last child is the one drawn on top of the others.
        ViewGroup frame = (ViewGroup) host.current().findViewById(R.id.frame_loan_result);
        return frame.getChildAt(frame.getChildCount() - 1);
    }

    private String text(int id) {
        return ((TextView) page().findViewById(id)).getText().toString();
    }

    private String title() {
        return ((TextView) host.current().findViewById(R.id.tv_title)).getText().toString();
    }

    private Activity press(int id) {
        page().findViewById(id).performClick();
        // settle runs pending work and returns whichever activity is then in front.
        return host.settle();
    }

    @Test
    public void anApprovedLoanFromItsContractToItsBills() {
        LoanApi.Application a = LoanFragmentTest.applied(user, LoanApi.CHECK_ING);
        LoanApi.approve(user.userNo, 2500);
        homeAs(user);
        assertEquals(LoanResultActivity.class, host.click(R.id.bt_next).getClass());
        assertEquals("审核结果", title());
        assertEquals("2500", text(R.id.tv_loan_cash_current));
        assertEquals("申请放款后，将放款至您借款时绑定的银行卡上\n借款人:张三\n借款金额:2500元\n借款期限:14天", text(R.id.tv_loan_info));
        assertEquals(LoanContractActivity.class, press(R.id.bt1).getClass());
        // The contract screen is opened with the int extra flag set to 1.
        assertEquals(1, host.current().getIntent().getIntExtra("flag", 0));

        a.status = LoanApi.LOAN_ING; // signed, as URL026 does
        host.back();
        assertEquals("放款状态", title());
        // After the activity is recreated, the disbursal page must still show the amount.
        host.recreate();
        assertEquals("借款金额：2500元", text(R.id.tv_loaner_cash));
        LoanApi.disburseFailed(user.userNo);
        press(R.id.bt1);
        assertEquals("放款结果", title());
        assertEquals("联系客服", text(R.id.bt1));
        press(R.id.bt1);
        TextView contact = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_content);
        assertEquals("联系客服\n400-000-0000", contact.getText().toString());
        contact.performClick();
        host.settle();
        // The dialled number drops the hyphens shown in the dialog.
        assertEquals("tel:4000000000", host.outside.get(host.outside.size() - 1).getDataString());

        LoanApi.disburse(user.userNo);
        // Disbursal completes while the user is in the dialer; on return the page shows the
        // repayment plan, and only one page is left in the frame.
        host.returnFromOutside();
        assertEquals("查看还款计划", text(R.id.bt1));
        assertEquals("借款人：张三", text(R.id.tv_loaner_name));
        assertEquals(1, ((ViewGroup) host.current().findViewById(R.id.frame_loan_result)).getChildCount());
        assertEquals(BillDetailsActivity.class, press(R.id.bt1).getClass());
        // The bill screen is started without NEW_TASK or NO_HISTORY, so back comes here again.
        assertEquals(0, host.current().getIntent().getFlags() & (Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_HISTORY));
    }

    @Test
    public void checkPagesFromReauthenticationToRejection() {
        LoanApi.Application a = LoanFragmentTest.applied(user, LoanApi.CERTIFICATIONING);
        CardApi.bind(user, "6222020200112233445", "ICBC", user.mobile);
        a.accountNo = "6222020200112233445";
        // authDone records, per user number, the set of item codes already done.
        LoanApi.authDone.put(user.userNo, new HashSet<>(Arrays.asList("01", "31")));
        homeAs(user);
        host.click(R.id.bt_next);
        assertEquals("信用评分不足，审核未通过，请重新提交常用账号进行认证审核", text(R.id.tv_check_fail_reason));
        assertEquals(AuthMSLQActivity.class, press(R.id.bt1).getClass());

        host.click(R.id.bt_mslq_auth);
        assertEquals("借款审核", title());
        assertEquals("借款人:张三\n借款金额:3000元", text(R.id.tv_loan_info));
        LoanApi.reject(user.userNo);
        press(R.id.bt1);
        assertEquals("审核结果", title());
        assertEquals("信用评分不足，审核未通过，建议您维持良好的网购和手机使用记录，30天后再来申请", text(R.id.tv_check_fail_reason));
        // After rejection the first button is disabled, and the second leads home, where the panel
        // shows the rejection.
        assertFalse(page().findViewById(R.id.bt1).isEnabled());
        assertEquals(HomeActivity.class, press(R.id.bt2).getClass());
        assertEquals("审核未通过，查看审核结果", ((TextView) host.current().findViewById(R.id.bt_next)).getText().toString());
    }

    @Test
    public void onceTheWaitIsOverTheRejectedUserAppliesAgain() {
        LoanFragmentTest.applied(user, LoanApi.CHECK_ING);
        LoanApi.reject(user.userNo);
        homeAs(user);
        host.click(R.id.bt_next);
        assertFalse(page().findViewById(R.id.bt1).isEnabled());
        // Setting reapplyDays to 0 ends the waiting period; returning from outside refreshes the
        // page, so its button now offers a new application.
        LoanApi.reapplyDays = 0;
        host.returnFromOutside();
        assertEquals("重新申请借款", text(R.id.bt1));
        assertEquals(ApplyLoanActivity.class, press(R.id.bt1).getClass());
    }
}
