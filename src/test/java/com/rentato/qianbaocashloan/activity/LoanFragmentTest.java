/*
 * Checks the loan tab: the banner, the rotating notice, the amount slider, and the status panel,
 * whose button text and target follow the application status held in the stub LoanApi. applied()
 * adds an application straight to LoanApi.applications so a test can set its status by hand.
 * panel() switches tabs away and back so the fragment queries the server again. Each test starts
 * from a fresh user made in @Before.
 */
package com.rentato.qianbaocashloan.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.SeekBar;
import android.widget.TextView;

import com.rentato.qianbaocashloan.AppTest;
import com.rentato.qianbaocashloan.R;
import com.rentato.qianbaocashloan.view.MyPagerGalleryView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.time.LocalDateTime;

import stubserver.HomeApi;
import stubserver.LoanApi;
import stubserver.LoanServer;

public class LoanFragmentTest extends AppTest {

    private LoanServer.User user;

    @Before
    public void aUser() {
        user = server.addUser("13612345678", "abc123");
    }

    /** An application of the user's on the 14-day product, put at a status as the server's own steps would. */
    static LoanApi.Application applied(LoanServer.User u, String status) {
        LoanApi.Application a = new LoanApi.Application();
        a.applyNo = "LA" + u.userNo;
        a.userNo = u.userNo;
        a.amount = 3000;
        a.productType = "11";
        a.periodType = "D";
        a.periodValue = 14;
        a.interestRate = "0.05";
        a.feeType = "1";
        a.feeRate = "30";
        a.payMode = "11";
        a.status = status;
        a.createTime = LocalDateTime.now();
        LoanApi.applications.add(a);
        return a;
    }

    private String text(int id) {
        return ((TextView) host.current().findViewById(id)).getText().toString();
    }

    /** Shows the loan tab again (it asks URL025 anew) and returns its panel's button text. */
    private String panel() {
        host.click(R.id.rb1);
        host.click(R.id.rb2);
        return text(R.id.bt_next);
    }

    @Test
    public void bannerNoticeAndSliderLeadToTheirScreens() {
        HomeApi.Msg msg = HomeApi.message(user.userNo, "借款利率下调", "即日起日利率下调至0.05%", "01");
        homeAs(user);

        MyPagerGalleryView gallery = (MyPagerGalleryView) host.current().findViewById(R.id.iv_gallery);
        // The first banner image opens the web screen with the banner title and the about page
        // URL.
        gallery.getChildAt(0).performClick();
        assertEquals(OtherWebActivity.class, host.settle().getClass());
        assertEquals("新用户专享", host.current().getIntent().getStringExtra("title"));
        assertEquals(server.url() + "/cash_loan/views/about.html", host.current().getIntent().getStringExtra("url"));
        host.back();

        assertEquals("借款利率下调", text(R.id.tv_notice));
        assertEquals(MsgTextActivity.class, host.click(R.id.tv_notice).getClass());
        assertEquals("即日起日利率下调至0.05%", text(R.id.tv_content_text));
        // effectiveTime holds the hour at indexes 8–9 and the minutes at 10–11, so the shown time
        // ends with a space and HH:mm.
        assertTrue(text(R.id.tv_time_text).endsWith(" " + msg.effectiveTime.substring(8, 10) + ":" + msg.effectiveTime.substring(10, 12)));
        assertTrue(HomeApi.read(msg, user.userNo));
        host.back();

        assertEquals("¥1000", text(R.id.tv_loan_cash_min));
        assertEquals("¥20000", text(R.id.tv_loan_cash_max));
        SeekBar bar = (SeekBar) host.current().findViewById(R.id.seekBar);
        // The slider is moved three steps, and the amount then shown must be copied into
        // ApplyLoanActivity's amount field.
        bar.setProgress(bar.getProgress() + 3);
        String chosen = text(R.id.tv_loan_cash_current);
        assertEquals(ApplyLoanActivity.class, host.click(R.id.bt_next).getClass());
        assertEquals(chosen, text(R.id.et_loan_cash));
    }

    @Test
    public void theNoticeStartsOverWhenARefreshBringsFewerMessages() {
        HomeApi.message(null, "一", "1", "01");
        HomeApi.message(null, "二", "2", "01");
        HomeApi.message(null, "三", "3", "01");
        homeAs(user);
        // The notice rotates every five seconds; up to three ticks wait until "一", the first of
        // the three messages, is showing.
        for (int i = 0; i < 3 && !text(R.id.tv_notice).equals("一"); i++) {
            host.clock(Duration.ofSeconds(5));
        }
        assertEquals("一", text(R.id.tv_notice));
        // The refresh brings one message fewer, and the assertion pins that "二" is then shown.
        HomeApi.messages.remove(2);
        panel();
        assertEquals("二", text(R.id.tv_notice));
    }

    @Test
    public void theStatusPanelFollowsTheApplication() {
        homeAs(user);
        LoanApi.Application a = applied(user, LoanApi.CERTIFICATIONING);
        // A CERTIFICATIONING application shows the same failure text as a rejected one.
        assertEquals("审核未通过，查看审核结果", panel());
        a.status = LoanApi.CHECK_ING;
        assertEquals("借款审核中，点击刷新", panel());
        LoanApi.reject(user.userNo);
        // While a check is pending, the panel button reloads the status in place instead of
        // opening a screen, so the rejection shows without switching tabs.
        host.click(R.id.bt_next);
        assertEquals("审核未通过，查看审核结果", text(R.id.bt_next));
        assertEquals(LoanResultActivity.class, host.click(R.id.bt_next).getClass());
        host.back();

        a.status = LoanApi.CHECK_ING;
        LoanApi.approve(user.userNo, 2500);
        assertEquals("审核通过，查看详情", panel());
        // Once approved, the panel amount is the approved 2500 rather than the 3000 asked for.
        assertEquals("2500", text(R.id.tv_loan_cash_current));
        a.status = LoanApi.LOAN_ING;
        assertEquals("放款中，点击刷新", panel());
        LoanApi.disburseFailed(user.userNo);
        host.click(R.id.bt_next);
        assertEquals("放款失败，联系客服", text(R.id.bt_next));
        host.click(R.id.bt_next);
        TextView contact = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_content);
        assertEquals("联系客服：400-000-0000", contact.getText().toString());
        contact.performClick();
        host.settle();
        // host.outside records intents sent out of the app; the last one must dial the number with
        // its hyphens removed.
        Intent dial = host.outside.get(host.outside.size() - 1);
        assertEquals(Intent.ACTION_DIAL + " tel:4000000000", dial.getAction() + " " + dial.getDataString());

        LoanApi.disburse(user.userNo);
        assertEquals("立即还款", panel());
        // After disbursal the panel shows 2547.50 to repay, which is the 2500 principal plus 47.50
        // owed on top.
        assertEquals("2547.50", text(R.id.tv_loan_cash_current));
        assertEquals(BillDetailsActivity.class, host.click(R.id.bt_next).getClass());
        host.back();
        a.status = LoanApi.LOAN_CLEAR;
        assertEquals("立即借款", panel());
    }

    @Test
    public void theSliderMovesInStepsFromTheLeastToTheMost() {
        homeAs(user);
        SeekBar bar = (SeekBar) host.current().findViewById(R.id.seekBar);
        // The slider starts at 2000 and moves in steps of 500 from 1000 to 20000, so its maximum
        // is (20000 - 1000) / 500 = 38 steps and the step just below it reads 19500.
        assertEquals("2000", text(R.id.tv_loan_cash_current));
        bar.setProgress(bar.getProgress() + 1);
        assertEquals("2500", text(R.id.tv_loan_cash_current));
        bar.setProgress(0);
        assertEquals("1000", text(R.id.tv_loan_cash_current));
        bar.setProgress(bar.getMax() - 1);
        assertEquals("19500", text(R.id.tv_loan_cash_current));
        bar.setProgress(bar.getMax());
        assertEquals("20000", text(R.id.tv_loan_cash_current));
    }
}
