/*
 * Drives the loan application screen against the stub server. Each test gets a user from the
 * @Before method, reaches ApplyLoanActivity through the 贷款 tab's button and checks both the screen
 * and the application the server records. The same bt_next button works in two stages: the first
 * press checks the amount and shows the card choice, and the second applies and opens
 * AuthMSLQActivity. Cards are put on the server with CardApi.bind before openApply runs, because
 * openApply walks the whole path from home.
 */
package com.rentato.qianbaocashloan.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.rentato.qianbaocashloan.AppTest;
import com.rentato.qianbaocashloan.R;
import com.rentato.qianbaocashloan.base.UIApplication;
import com.rentato.qianbaocashloan.view.CommSingleSelectDialog;
import com.rentato.qianbaocashloan.view.SelectBankcardDialog;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.CardApi;
import stubserver.LoanApi;
import stubserver.LoanServer;

public class ApplyLoanActivityTest extends AppTest {

    /**
     * The two card numbers differ in their last four digits, so the masked text in tv_number shows
     * which one is chosen; CARD2 shows as 5678.
     */
    private static final String CARD1 = "6222020200112233445", CARD2 = "6217000010012345678";
    private LoanServer.User user;

    @Before
    public void aLoggedInUser() {
        user = server.addUser("13912345678", "abc123");
        user.personName = "张三";
        user.certNo = "11010519491231002X";
    }

    /** From the 贷款 tab's button: the amount the slider gave, the first product shown. */
    private void openApply() {
        homeAs(user);
        assertEquals(ApplyLoanActivity.class, host.click(R.id.bt_next).getClass());
        // The other tests compare the amount recorded by the server against this 2000.
        assertEquals("2000", text(R.id.et_loan_cash));
        assertEquals("14天", text(R.id.tv_repaytimelimit));
    }

    private String text(int id) {
        return ((TextView) host.current().findViewById(id)).getText().toString();
    }

    /** Taps a row of the list the dialog in front shows. */
    private void pick(Class<? extends Dialog> type, int position) {
        // Reads the newest dialog, so the caller must have just opened a dialog of this type; the
        // class check fails the test otherwise.
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals(type, d.getClass());
        ListView list = (ListView) d.findViewById(R.id.listview);
        // The row view is built from the adapter so the list's click listener gets a real view;
        // the position also serves as the item id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        // Settling lets the dialog's handler, and any request it starts, finish before the caller
        // reads the screen.
        host.settle();
    }

    @Test
    public void productsTheLoanTabCouldNotGetAreFetchedOnApplying() {
        // The home tab still shows its button while the products call is down, so the apply screen
        // has to load the products itself.
        server.down.add("loan/loanApply/getProductInfos.do");
        homeAs(user);
        assertEquals("立即借款", text(R.id.bt_next));
        // Cleared before the click, so the apply screen's own fetch of the products succeeds.
        server.down.clear();
        assertEquals(ApplyLoanActivity.class, host.click(R.id.bt_next).getClass());
        assertEquals("14天", text(R.id.tv_repaytimelimit));
        assertEquals("下一步", text(R.id.bt_next));
    }

    @Test
    public void appliesWithTheChosenTermAndCardThenOpensTheAuthenticationCentre() {
        CardApi.bind(user, CARD1, "ICBC", user.mobile);
        CardApi.bind(user, CARD2, "CCB", user.mobile);
        openApply();
        // After the activity is recreated, the term shown must still be the first product's 14
        // days.
        host.recreate();
        assertEquals("14天", text(R.id.tv_repaytimelimit));
        host.click(R.id.ll_repaytimelimit);
        // Row 1 of the term list is the three-month product, which shows a monthly rate and a fee
        // of 20.00元.
        pick(CommSingleSelectDialog.class, 1);
        assertEquals("3个月", text(R.id.tv_repaytimelimit));
        assertEquals("月利率", text(R.id.tv_period_interestRate));
        assertEquals("20.00元", text(R.id.tv_repayfee));

        host.click(R.id.bt_next);
        assertEquals("确认借款", text(R.id.bt_next));
        assertEquals("中国工商银行", text(R.id.tv_name));
        ((ViewGroup) host.current().findViewById(R.id.frame_loan_apply_bankcard)).getChildAt(0).performClick();
        pick(SelectBankcardDialog.class, 1);
        assertEquals("**** **** **** 5678", text(R.id.tv_number));

        assertEquals(AuthMSLQActivity.class, host.click(R.id.bt_next).getClass());
        // The server's record must hold the amount, a period of type M with value 3 and CARD2, and
        // its applyNo must match the one the app keeps in UIApplication.
        LoanApi.Application a = LoanApi.current(user.userNo);
        assertEquals(LoanApi.CERTIFICATIONING, a.status);
        assertEquals(2000, a.amount);
        assertEquals("M", a.periodType);
        assertEquals(3, a.periodValue);
        assertEquals(CARD2, a.accountNo);
        assertEquals(a.applyNo, UIApplication.applyNo);
    }

    @Test
    public void theAmountIsCheckedBeforeTheCardsAndACardBeforeApplying() {
        openApply();
        // The field caps its input at five digits, so typing six keeps only the first five.
        host.type(R.id.et_loan_cash, "205000");
        assertEquals("20500", text(R.id.et_loan_cash));
        // The amounts fail the checks in the order shown: below 1000, not a multiple of 500, then
        // over the maximum. After each refusal the button stays at its first stage.
        String[][] refused = {{"500", "单笔借款最低1000元"}, {"1200", "借款需为500元整数倍"}, {"20500", "不能超过最大可借金额"}};
        for (String[] amount : refused) {
            host.type(R.id.et_loan_cash, amount[0]);
            host.click(R.id.bt_next);
            assertEquals(amount[1], ShadowToast.getTextOfLatestToast());
            assertEquals("下一步", text(R.id.bt_next));
        }
        host.type(R.id.et_loan_cash, "3000");
        host.click(R.id.bt_next);
        // A valid amount locks the field, and with no card bound the add-card row shows; the next
        // press stops before any application is made.
        assertFalse(host.current().findViewById(R.id.et_loan_cash).isEnabled());
        assertTrue(host.current().findViewById(R.id.ll_addcard).isShown());
        host.click(R.id.bt_next);
        assertEquals("请选择收款银行卡", ShadowToast.getTextOfLatestToast());
        assertTrue(LoanApi.applications.isEmpty());
    }

    @Test
    public void aCardRefusedAfterTheApplicationIsChangedAndTheApplicationUpdated() {
        CardApi.bind(user, CARD1, "ICBC", user.mobile);
        openApply();
        host.click(R.id.bt_next);
        // The card is removed on the server after the card stage has loaded, so the press below is
        // refused.
        CardApi.cards.get(user.userNo).clear(); // unbound meanwhile, elsewhere
        assertEquals(ApplyLoanActivity.class, host.click(R.id.bt_next).getClass());
        assertEquals("请选择已绑定的银行卡", ShadowToast.getTextOfLatestToast());
        // The refused press has still created an application, and its applyNo is kept for the
        // retry.
        String applyNo = LoanApi.current(user.userNo).applyNo;
        assertEquals(applyNo, UIApplication.applyNo);

        ((ViewGroup) host.current().findViewById(R.id.frame_loan_apply_bankcard)).getChildAt(0).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_add_newcard).performClick();
        // Binding a card while BoundBankCardActivity is in front, then going back, must bring that
        // card into the apply screen.
        assertEquals(BoundBankCardActivity.class, host.settle().getClass());
        CardApi.bind(user, CARD2, "CCB", user.mobile);
        host.back();
        assertEquals("**** **** **** 5678", text(R.id.tv_number));

        assertEquals(AuthMSLQActivity.class, host.click(R.id.bt_next).getClass());
        // There is still only one application with the same applyNo, so the retry updated its card
        // instead of applying again.
        assertEquals(1, LoanApi.applications.size());
        assertEquals(applyNo, LoanApi.current(user.userNo).applyNo);
        assertEquals(CARD2, LoanApi.current(user.userNo).accountNo);
    }
}
