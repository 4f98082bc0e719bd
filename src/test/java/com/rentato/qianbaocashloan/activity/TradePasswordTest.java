/*
 * Walks through setting and recovering the trade password from the personal tab. Identity is
 * checked with the ID number and the hidden middle digits of the bound card. An SMS code then goes
 * to the card's reserved mobile, and the new password is entered twice. The @Before method binds
 * one card to the user. openFromThePersonalTab logs in, opens the screen and checks how the card
 * number is masked.
 */
package com.rentato.qianbaocashloan.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.rentato.qianbaocashloan.AppHost;
import com.rentato.qianbaocashloan.AppTest;
import com.rentato.qianbaocashloan.R;
import com.rentato.qianbaocashloan.base.UIApplication;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import stubserver.CardApi;
import stubserver.LoanServer;

/** Setting and recovering the trade password from the personal tab, through the bound card. */
public class TradePasswordTest extends AppTest {

    private static final String CERT_NO = "110101199003071234";
    private static final String RESERVED = "13912345671";
    private LoanServer.User user;

    @Before
    public void aUserWithACard() {
        user = server.addUser("13812340003", "abc123");
        user.personName = "孙八";
        user.certNo = CERT_NO;
        // The reserved mobile given at binding is where the SMS codes for this flow are sent.
        CardApi.bind(user, "6222020200112345678", "ICBC", RESERVED);
    }

    private void openFromThePersonalTab() {
        homeAs(user);
        host.click(R.id.rb3);
        assertEquals(ForgetTradePWDActivity.class, host.click(R.id.ll_forgetpaypsw).getClass());
        // The 19-digit card 6222020200112345678 shows its first six digits as "6222 02" and its
        // last four as "5678"; the user types the nine in between.
        assertEquals("6222 02", text(R.id.tv_left_bankcard_num));
        assertEquals("5678", text(R.id.tv_right_bankcard_num));
    }

    private String text(int id) {
        return ((TextView) host.current().findViewById(id)).getText().toString();
    }

    private void verify(String certNo, String hiddenDigits) {
        host.type(R.id.et_forget_id, certNo);
        host.type(R.id.et_bankcard_num, hiddenDigits);
        host.click(R.id.bt_forget_next);
    }

    private void newPassword(String pwd, String again) {
        host.type(R.id.et_forget_traders_new_pwd, pwd);
        host.type(R.id.et_forget_traders_again_pwd, again);
        host.click(R.id.bt_forget_newpwd);
    }

    @Test
    public void setsTheFirstOneByTheCodesRules() {
        openFromThePersonalTab();
        // "020011234" is exactly those nine hidden digits.
        verify(CERT_NO, "020011234");
        host.type(R.id.et_traders_msg_code, smsCode(RESERVED));
        assertEquals(ForgetTradeNewPWDActivity.class, host.click(R.id.bt_traders).getClass());

        // With only five digits in the confirmation field, the submit button stays disabled.
        host.type(R.id.et_forget_traders_again_pwd, "13579");
        assertFalse(host.current().findViewById(R.id.bt_forget_newpwd).isEnabled());
        // Each row holds the first entry, the confirmation and the expected toast. The rows cover
        // a mismatch, six equal digits and an ascending run, and each refusal empties the
        // new-password field.
        String[][] refused = {{"135790", "135791", "两次密码输入必须一致"}, {"777777", "777777", "密码必须是6位，纯数字，非连续"},
                {"345678", "345678", "密码必须是6位，纯数字，非连续"}};
        for (String[] r : refused) {
            newPassword(r[0], r[1]);
            assertEquals(r[2], ShadowToast.getTextOfLatestToast());
            assertEquals("", text(R.id.et_forget_traders_new_pwd));
        }
        // None of the refusals reached the server.
        assertEquals(null, user.businessPwd);

        newPassword("135790", "135790");
        assertEquals(HomeActivity.class, host.current().getClass());
        assertEquals("135790", user.businessPwd);
        // The app's user info records only that a password is set, as "1", not the password
        // itself.
        assertEquals("1", UIApplication.userInfo.getBusinessPwd());
    }

    @Test
    public void recoversAForgottenOneThatTheTradePasswordCheckThenAccepts() {
        // A password already exists, so this run is a recovery.
        user.businessPwd = "147258";
        openFromThePersonalTab();
        // An ID number differing in its last four digits, then card digits off by one, are each
        // refused. The empty outbox shows that neither refusal sent an SMS.
        verify("110101199003075678", "020011234");
        assertEquals("身份证号码不正确", ShadowToast.getTextOfLatestToast());
        verify(CERT_NO, "020011235");
        assertEquals("银行卡号不正确", ShadowToast.getTextOfLatestToast());
        assertTrue(server.outbox.isEmpty());
        verify(CERT_NO, "020011234");
        assertEquals(ForgetTradeCodePWDActivity.class, host.current().getClass());

        // Sixty seconds lets the resend countdown run out. The outbox then holds two messages: one
        // from entering the code screen and one from the resend.
        host.clock(Duration.ofSeconds(60));
        host.click(R.id.bt_traders_auth_code);
        assertEquals(2, server.outbox.size());
        String code = smsCode(RESERVED);
        // The wrong code is chosen to differ from the real six-digit one.
        host.type(R.id.et_traders_msg_code, code.equals("000000") ? "111111" : "000000");
        host.click(R.id.bt_traders);
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
        host.type(R.id.et_traders_msg_code, code);
        host.click(R.id.bt_traders);
        newPassword("258369", "258369");
        assertEquals(HomeActivity.class, host.current().getClass());

        // Selecting the bound card and starting its unbinding asks for the trade password in a
        // dialog. The old password is refused, the new one is accepted, and the user's card list
        // ends up empty.
        host.click(R.id.ll_bankcard);
        host.clickText("中国工商银行");
        host.click(R.id.bt_login_pwd);
        TextView pwd = (TextView) AppHost.dialog().findViewById(R.id.inputView);
        // Setting the text is enough for the dialog to submit, and settle runs the check.
        pwd.setText("147258");
        host.settle();
        assertEquals("交易密码错误，请重新输入", ShadowToast.getTextOfLatestToast());
        pwd.setText("258369");
        assertEquals(BankCardActivity.class, host.settle().getClass());
        assertTrue(CardApi.cards(user.userNo).isEmpty());
    }
}
