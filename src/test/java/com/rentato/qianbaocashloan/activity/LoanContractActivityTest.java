package com.rentato.qianbaocashloan.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.os.Environment;
import android.widget.ListView;
import android.widget.TextView;

import com.rentato.qianbaocashloan.AppTest;
import com.rentato.qianbaocashloan.R;
import com.rentato.qianbaocashloan.view.PayPasswordDialog;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import stubserver.CardApi;
import stubserver.LoanApi;
import stubserver.LoanServer;

public class LoanContractActivityTest extends AppTest {

    private LoanServer.User user;
    private LoanApi.Application application;

    /** An approved application; from the loan tab's panel to the status screen, then its contract button. */
    @Before
    public void openTheAgreement() {
        user = server.addUser("13812340001", "abc123");
        user.personName = "赵六";
        user.businessPwd = "147258";
        CardApi.bind(user, "6222020200112345678", "ICBC", user.mobile);
        application = LoanApi.submitted(user.userNo, 3000, 1);
        LoanApi.approve(user.userNo, 2500);
        homeAs(user);
        assertEquals(LoanResultActivity.class, host.click(R.id.bt_next).getClass());
        assertEquals(LoanContractActivity.class, host.click(R.id.bt1).getClass());
    }

    /** The trade password dialog shown last, or null. */
    private static PayPasswordDialog payDialog() {
        PayPasswordDialog shown = null;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            shown = d instanceof PayPasswordDialog ? (PayPasswordDialog) d : shown;
        }
        return shown;
    }

    private void payPassword(String pwd) {
        ((TextView) payDialog().findViewById(R.id.inputView)).setText(pwd);
        host.settle();
    }

    @Test
    public void readToTheEndThenAgreeWithTheTradePasswordSigns() {
        File pdf = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), application.applyNo + ".pdf");
        assertTrue(pdf.exists());
        ListView pages = (ListView) host.current().findViewById(R.id.pdflistView);
        assertEquals(3, pages.getAdapter().getCount());

        host.click(R.id.bt1);
        assertEquals("请滚动阅读到最后，再同意协议", ShadowToast.getTextOfLatestToast());
        assertEquals(null, payDialog());

        pages.smoothScrollToPosition(2);
        host.settle();
        host.click(R.id.bt1);
        payPassword("147258");
        assertEquals(LoanApi.LOAN_ING, application.status);
        assertEquals(LoanResultActivity.class, host.current().getClass());
        assertEquals("放款状态", ((TextView) host.current().findViewById(R.id.tv_title)).getText().toString());
    }

    @Test
    public void aWrongTradePasswordIsRefused() {
        ListView pages = (ListView) host.current().findViewById(R.id.pdflistView);
        pages.smoothScrollToPosition(2);
        host.settle();
        host.click(R.id.bt1);
        payPassword("147259");
        assertEquals("交易密码错误，请重新输入", ShadowToast.getTextOfLatestToast());
        assertTrue(payDialog().isShowing());
        assertEquals("", ((TextView) payDialog().findViewById(R.id.inputView)).getText().toString());
        assertEquals(LoanApi.CHECK_SUCCESS, application.status);
    }
}
