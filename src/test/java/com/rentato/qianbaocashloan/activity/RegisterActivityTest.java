/*
 * Exercises registration from its entry on the login screen. The @Before method walks from the
 * personal tab through login to the register screen. askForSmsCode fills in the mobile and the
 * image code and requests an SMS code. The tests then read that code from the server with smsCode.
 * A successful registration logs the user in; a refusal is reported in a toast and leaves the
 * server without the user.
 */
package com.rentato.qianbaocashloan.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.rentato.qianbaocashloan.AppTest;
import com.rentato.qianbaocashloan.R;
import com.rentato.qianbaocashloan.base.UIApplication;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import stubserver.AccountApi;

public class RegisterActivityTest extends AppTest {

    private static final String MOBILE = "13912345678";

    @Before
    public void openRegisterFromThePersonalTab() {
        home();
        host.click(R.id.rb3);
        assertEquals(LoginActivity.class, host.click(R.id.tv_login).getClass());
        assertEquals(RegisterActivity.class, host.click(R.id.tv_edit).getClass());
    }

    /** Types the mobile, reads the image code off the picture and asks for the SMS code. */
    private void askForSmsCode() {
        host.type(R.id.et_register_phone, MOBILE);
        // imageCode reads, for this mobile, the code drawn in iv_register_img_code.
        host.type(R.id.et_register_img_code, imageCode(MOBILE, R.id.iv_register_img_code));
        host.click(R.id.bt_register_auth_code);
    }

    @Test
    public void registersThenLogsInAutomatically() {
        askForSmsCode();
        host.type(R.id.et_register_msg_code, smsCode(MOBILE));
        host.type(R.id.et_register_pwd, "abc123");
        assertEquals(HomeActivity.class, host.click(R.id.bt_register).getClass());
        // The server stores the password exactly as typed.
        assertEquals("abc123", server.users.get(MOBILE).password);
        assertTrue(UIApplication.isLogin);
        assertEquals(MOBILE, UIApplication.userInfo.getMobile());
    }

    @Test
    public void refusedPasswordWrongCodeAndRegisteredMobile() {
        askForSmsCode();
        String code = smsCode(MOBILE);
        host.type(R.id.et_register_msg_code, code);
        host.type(R.id.et_register_pwd, "123456");
        host.click(R.id.bt_register);
        // A digits-only password is refused in the app before the request; the SMS code still
        // stored unchanged on the server shows that the code was not used.
        assertEquals("密码必须是数字+字母，区分大小写", ShadowToast.getTextOfLatestToast());
        assertEquals(code, AccountApi.smsCodes.get(MOBILE));

        host.type(R.id.et_register_pwd, "abc123");
        // The real code is six digits, so this picks one that surely differs: 111111 if the real
        // one is 000000, otherwise 000000.
        host.type(R.id.et_register_msg_code, "000000".equals(code) ? "111111" : "000000");
        host.click(R.id.bt_register);
        assertEquals("短信验证码错误", ShadowToast.getTextOfLatestToast());
        assertFalse(server.users.containsKey(MOBILE));

        // Adding the mobile directly on the server makes the correct code now fail as a duplicate
        // registration, and the app stays logged out.
        server.addUser(MOBILE, "xyz789");
        host.type(R.id.et_register_msg_code, code);
        host.click(R.id.bt_register);
        assertEquals("该手机号已注册", ShadowToast.getTextOfLatestToast());
        assertFalse(UIApplication.isLogin);
    }
}
