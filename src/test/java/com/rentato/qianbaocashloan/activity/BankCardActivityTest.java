/*
 * Tests the bank card list reached from the personal tab, rb3. It covers binding through the form,
 * SMS code and finish screens, unbinding with the trade password, and reloading by pulling the
 * list down. Cards bound on the server after the list has loaded only appear after a pull, and
 * server.down makes a named call fail so the test can check what the list keeps. The trade
 * password is the server user's businessPwd. Whether it is set before unbinding decides whether
 * the app asks for it or sends the user to set one.
 */
package com.rentato.qianbaocashloan.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.internal.BeeLoadingLayout;

import com.rentato.qianbaocashloan.AppHost;
import com.rentato.qianbaocashloan.AppTest;
import com.rentato.qianbaocashloan.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import stubserver.CardApi;
import stubserver.LoanServer;

public class BankCardActivityTest extends AppTest {

    /**
     * The reserved mobile that the SMS codes are sent to; smsCode reads them back by this number.
     */
    private static final String RESERVED = "13912345670";
    private LoanServer.User user;

    @Before
    public void aUser() {
        user = server.addUser("13812340002", "abc123");
    }

    private void openTheList() {
        homeAs(user);
        host.click(R.id.rb3);
        assertEquals(BankCardActivity.class, host.click(R.id.ll_bankcard).getClass());
    }

    private String text(int id) {
        return ((TextView) host.current().findViewById(id)).getText().toString();
    }

    @Test
    public void bindsACardWithTheSmsCodeSetsTheTradePasswordOfferedAndTheListShowsIt() {
        openTheList();
        assertEquals("尚未绑定银行卡", text(R.id.textView1));
        assertEquals(BoundBankCardActivity.class, host.clickText("+ 绑定新银行卡").getClass());
        host.type(R.id.et_bound_name, "钱七");
        host.type(R.id.et_id_number, "110101199003077777");
        host.click(R.id.tx_select_bankcard);
        host.clickText("中国农业银行");
        assertEquals("中国农业银行", text(R.id.tx_select_bankcard));
        host.type(R.id.et_bound_bankcard, "6225880112345678");
        host.type(R.id.et_bound_phone, RESERVED);
        assertEquals(BoundBankCardAuthActivity.class, host.click(R.id.bt_sure).getClass());

        // Sixty seconds on the clock let the resend button work again. The resend adds a second
        // message, so the outbox holds two.
        host.clock(Duration.ofSeconds(60));
        host.click(R.id.bt_bound_auth);
        assertEquals(2, server.outbox.size());
        host.type(R.id.et_bound_auth, smsCode(RESERVED));
        assertEquals(BoundBankCardFinishActivity.class, host.click(R.id.bt_bound_sure).getClass());
        // The user has no trade password, so the finish screen offers to set one. Setting it
        // returns to the list, which shows the card masked to its last four digits.
        assertEquals(ForgetTradeNewPWDActivity.class, host.clickText("设置交易密码").getClass());
        host.type(R.id.et_forget_traders_new_pwd, "135790");
        host.type(R.id.et_forget_traders_again_pwd, "135790");
        assertEquals(BankCardActivity.class, host.click(R.id.bt_forget_newpwd).getClass());
        assertEquals("135790", user.businessPwd);
        assertEquals("已绑定银行卡：", text(R.id.textView1));
        assertTrue(AppHost.texts(host.current()).contains("**** **** **** 5678"));
        // The bank picked by name is stored as the code ABC.
        assertEquals("ABC", CardApi.card(user.userNo, "6225880112345678").bankNo);
    }

    @Test
    public void aCardBoundElsewhereShowsOnPullingDownAndUnbindsWithTheTradePassword() {
        user.businessPwd = "147258";
        openTheList();
        // This card is bound on the server after the list has loaded, so only the pull below
        // brings it in.
        CardApi.bind(user, "6222020200112345678", "ICBC", RESERVED);
        host.pullDown(R.id.lv_payall);
        // During the pull the list's first child is the refresh header, a BeeLoadingLayout whose
        // image comes from loading_anim.
        View header = ((ViewGroup) host.current().findViewById(R.id.lv_payall)).getChildAt(0);
        assertEquals(BeeLoadingLayout.class, header.getClass());
        ImageView image = header.findViewById(com.handmark.pulltorefresh.library.R.id.pull_to_refresh_image);
        assertEquals(R.drawable.loading_anim, shadowOf(image.getDrawable()).getCreatedFromResId());
        assertEquals("已绑定银行卡：", text(R.id.textView1));
        assertEquals(UnboundBankCardActivity.class, host.clickText("中国工商银行").getClass());
        // The unbind button opens a password dialog. Filling inputView with the full password is
        // enough to unbind, with no further press, and the list comes back empty.
        host.click(R.id.bt_login_pwd);
        ((TextView) AppHost.dialog().findViewById(R.id.inputView)).setText("147258");
        assertEquals(BankCardActivity.class, host.settle().getClass());
        assertEquals("尚未绑定银行卡", text(R.id.textView1));
        assertTrue(CardApi.cards(user.userNo).isEmpty());
    }

    @Test
    public void aFailedReloadKeepsTheCardsToOpenAndTheNextPullLoads() {
        CardApi.bind(user, "6222020200112345678", "ICBC", RESERVED);
        openTheList();
        // With the list call down the pull fails, but the card loaded before it can still be
        // opened.
        server.down.add("loan/bindCard/getAccountList.do");
        host.pullDown(R.id.lv_payall);
        assertEquals(UnboundBankCardActivity.class, host.clickText("中国工商银行").getClass());
        assertEquals(BankCardActivity.class, host.back().getClass());
        server.down.clear();
        // The second card is bound only after the call works again, so seeing it proves the next
        // pull reloaded the list.
        CardApi.bind(user, "6225880112340001", "ABC", RESERVED);
        host.pullDown(R.id.lv_payall);
        assertTrue(AppHost.texts(host.current()).contains("**** **** **** 0001"));
    }

    /**
     * After a refusal, bt_sure must leave the form in front and show this toast.
     */
    private void sureRefused(String message) {
        assertEquals(BoundBankCardActivity.class, host.click(R.id.bt_sure).getClass());
        assertEquals(message, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theFormIsCheckedInOrderAndAWrongCodeBindsNothing() {
        openTheList();
        host.clickText("+ 绑定新银行卡");
        // The fields are checked in screen order, and each refusal names the first field that is
        // still empty or wrong.
        sureRefused("请输入持卡人姓名");
        host.type(R.id.et_bound_name, "钱七");
        sureRefused("请输入持卡人身份证号码");
        host.type(R.id.et_id_number, "110101199003077777");
        sureRefused("请选择开卡行");
        host.click(R.id.tx_select_bankcard);
        host.clickText("中国农业银行");
        sureRefused("请输入银行卡号");
        host.type(R.id.et_bound_bankcard, "6225880112345678");
        // A ten-digit mobile gets the same message as an empty one.
        host.type(R.id.et_bound_phone, "1391234567");
        sureRefused("请输入预留手机号");
        // The refusals have sent no code.
        assertTrue(server.outbox.isEmpty());

        host.type(R.id.et_bound_phone, RESERVED);
        host.click(R.id.bt_sure);
        // Types a six-digit code that differs from the real one: 111111 if the code is 000000, and
        // 000000 otherwise.
        host.type(R.id.et_bound_auth, smsCode(RESERVED).equals("000000") ? "111111" : "000000");
        host.click(R.id.bt_bound_sure);
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
        assertTrue(CardApi.cards(user.userNo).isEmpty());
    }

    @Test
    public void unbindingWithoutATradePasswordSendsTheUserToSetOne() {
        CardApi.bind(user, "6222020200112345678", "ICBC", RESERVED);
        openTheList();
        host.clickText("中国工商银行");
        // With businessPwd unset, unbinding opens ForgetTradePWDActivity instead, and the card
        // stays bound.
        assertEquals(ForgetTradePWDActivity.class, host.click(R.id.bt_login_pwd).getClass());
        assertEquals("请先设置交易密码", ShadowToast.getTextOfLatestToast());
        assertEquals(1, CardApi.cards(user.userNo).size());
    }
}
