/*
 * Tests resetting the login password from the login screen. The mobile and image code request an
 * SMS code, and that code with a new password resets it on the server and returns to login with
 * the mobile filled in. An unregistered mobile is refused before any message is sent.
 */
package com.rentato.qianbaocashloan.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.rentato.qianbaocashloan.AppTest;
import com.rentato.qianbaocashloan.R;
import com.rentato.qianbaocashloan.base.UIApplication;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class ForgetPWDActivityTest extends AppTest {

    private static final String MOBILE = "13612345678";

    @Before
    public void openResetFromLogin() {
        home();
        host.click(R.id.rb3);
        host.click(R.id.tv_login);
        assertEquals(ForgetPWDActivity.class, host.click(R.id.tv_forget_pwd).getClass());
    }

    private void askForCode() {
        host.type(R.id.et_forget_phone, MOBILE);
        // The image code is read back for this mobile and this image view.
        host.type(R.id.et_forget_img_code, imageCode(MOBILE, R.id.iv_forget_img_code));
        host.click(R.id.bt_forget_auth_code);
    }

    @Test
    public void newPasswordThenLoginWithTheMobileFilledIn() {
        server.addUser(MOBILE, "abc123");
        askForCode();
        host.type(R.id.et_forget_msg_code, smsCode(MOBILE));
        host.type(R.id.et_forget_newpwd, "new456");
        assertEquals(LoginActivity.class, host.click(R.id.bt_forget).getClass());
        assertEquals("new456", server.users.get(MOBILE).password);
        // The mobile comes back spaced into groups of 3, 4 and 4 digits.
        assertEquals("136 1234 5678", ((TextView) host.current().findViewById(R.id.et_phone)).getText().toString());
        host.type(R.id.et_pwd, "new456");
        host.click(R.id.bt_login_pwd);
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
        assertTrue(UIApplication.isLogin);
    }

    @Test
    public void anUnknownMobileGetsNoCode() {
        askForCode();
        // The refusal is a toast, and the outbox stays empty.
        assertEquals("该手机号未注册", ShadowToast.getTextOfLatestToast());
        assertTrue(server.outbox.isEmpty());
    }
}
