/*
 * Sets up an approved application, walks from the loan tab to the contract screen, and checks that
 * signing needs the agreement read to the end plus the trade password. The @Before leaves
 * LoanContractActivity in front with its PDF already written under the files directory, which
 * pdfFile locates. Correct signing moves the stub application to LOAN_ING, while a wrong password
 * leaves it at CHECK_SUCCESS.
 */
package com.rentato.qianbaocashloan.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.widget.TextView;

import com.rentato.qianbaocashloan.AppHost;
import com.rentato.qianbaocashloan.AppTest;
import com.rentato.qianbaocashloan.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import stubserver.CardApi;
import stubserver.LoanApi;
import stubserver.LoanServer;

public class LoanContractActivityTest extends AppTest {

    private LoanServer.User user;
    private LoanApi.Application application;
    private File pdf;

    /** An approved application; from the loan tab's panel to the status screen, then its contract button. */
    @Before
    public void openTheAgreement() {
        user = server.addUser("13812340001", "abc123");
        user.personName = "赵六";
        user.businessPwd = "147258";
        // A bound card and an application for 3000 approved at 2500 make the loan tab's button
        // open the result screen, whose first button opens the contract.
        CardApi.bind(user, "6222020200112345678", "ICBC", user.mobile);
        application = LoanApi.submitted(user.userNo, 3000, 1);
        LoanApi.approve(user.userNo, 2500);
        pdf = pdfFile(application.applyNo);
        homeAs(user);
        assertEquals(LoanResultActivity.class, host.click(R.id.bt_next).getClass());
        assertEquals(LoanContractActivity.class, host.click(R.id.bt1).getClass());
    }

    /** The file the code keeps a document in: the app's own files directory, the name, ".pdf". */
    static File pdfFile(String name) {
        return new File(RuntimeEnvironment.getApplication().getFilesDir(), name + ".pdf");
    }

    private void readToTheEndAndAgree() {
        ((ListView) host.current().findViewById(R.id.pdflistView)).smoothScrollToPosition(2);
        host.settle();
        host.click(R.id.bt1);
    }

    private void payPassword(String pwd) {
        ((TextView) AppHost.dialog().findViewById(R.id.inputView)).setText(pwd);
        host.settle();
    }

    @Test
    public void readToTheEndThenAgreeWithTheTradePasswordSigns() throws Exception {
        // The PDF bytes are read as ASCII and must show the agreement number and the approved
        // principal of 2500.00, not the 3000 asked for.
        assertTrue(new String(Files.readAllBytes(pdf.toPath()), StandardCharsets.US_ASCII)
                .contains("Agreement No.: " + application.applyNo + "    Principal: CNY 2500.00"));
        assertEquals(3, ((ListView) host.current().findViewById(R.id.pdflistView)).getAdapter().getCount());

        // Agreeing before scrolling gives a toast and opens no password dialog.
        host.click(R.id.bt1);
        assertEquals("请滚动阅读到最后，再同意协议", ShadowToast.getTextOfLatestToast());
        assertNull(AppHost.dialog());

        readToTheEndAndAgree();
        payPassword("147258");
        assertEquals(LoanApi.LOAN_ING, application.status);
        assertEquals(LoanResultActivity.class, host.current().getClass());
        assertEquals("放款状态", ((TextView) host.current().findViewById(R.id.tv_title)).getText().toString());
    }

    @Test
    @Config(qualifiers = "w320dp-h2000dp")
    public void anAgreementThatFitsOnTheScreenCanBeAgreedToAtOnce() {
        host.click(R.id.bt1);
        assertNotNull(AppHost.dialog());
    }

    @Test
    public void aWrongTradePasswordIsRefused() {
        readToTheEndAndAgree();
        payPassword("147259");
        assertEquals("交易密码错误，请重新输入", ShadowToast.getTextOfLatestToast());
        // The wrong password is cleared from the input so the user can type it again.
        assertEquals("", ((TextView) AppHost.dialog().findViewById(R.id.inputView)).getText().toString());
        assertEquals(LoanApi.CHECK_SUCCESS, application.status);
    }
}
