/*
 * Opens LoginActivity from the personal tab in @Before, then logs in by password or by SMS code.
 * After login the personal tab must show the masked name and the phone number. The password test
 * also checks that the session is written to the LOGIN preferences and restored by a fresh
 * AppHost. A wrong password keeps the user on the login screen, logged out.
 */
package com.rentato.qianbaocashloan.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.rentato.qianbaocashloan.AppHost;
import com.rentato.qianbaocashloan.AppTest;
import com.rentato.qianbaocashloan.R;
import com.rentato.qianbaocashloan.base.SPComm;
import com.rentato.qianbaocashloan.base.UIApplication;
import com.zl.mb.tools.assist.AssistTool;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import stubserver.LoanServer;

public class LoginActivityTest extends AppTest {

    private static final String MOBILE = "13712345678";
    private LoanServer.User user;

    @Before
    public void openLoginFromThePersonalTab() {
        user = server.addUser(MOBILE, "abc123");
        user.personName = "王小明";
        home();
        host.click(R.id.rb3);
        assertEquals(LoginActivity.class, host.click(R.id.tv_login).getClass());
    }

    private void personalTabShowsTheUser() {
        assertEquals(HomeActivity.class, host.current().getClass());
        // The name 王小明 is shown with its first character replaced by an asterisk.
        assertEquals("*小明", ((TextView) host.current().findViewById(R.id.tv_name)).getText().toString());
        assertTrue(AppHost.texts(host.current()).contains(MOBILE));
    }

    @Test
    public void byPasswordTheSessionIsSavedAndSurvivesARestart() {
        host.type(R.id.et_phone, MOBILE);
        host.type(R.id.et_pwd, "abc123");
        host.click(R.id.bt_login_pwd);
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
        personalTabShowsTheUser();
        AssistTool.PreferenceManager pm = new AssistTool.PreferenceManager(host.app, SPComm.LOGIN);
        assertTrue(pm.getPreferenceBoolean(SPComm.LOGIN_INFO_ISLOGIN));
        assertTrue(pm.getPreferenceString(SPComm.LOGIN_COOKIE).contains("JSESSIONID"));

        // A new host starts the app again on the same stored preferences, and the user info is
        // restored from the saved cookie.
        host = new AppHost();
        home();
        assertEquals(user.userNo, UIApplication.userInfo.getUserNo());
        host.click(R.id.rb3);
        personalTabShowsTheUser();
    }

    @Test
    public void bySmsCode() {
        // tv_code switches to code login; imageCode and smsCode from AppTest supply the picture
        // code read from iv_img_code and the SMS code for this mobile.
        host.click(R.id.tv_code);
        host.type(R.id.et_phone, MOBILE);
        host.type(R.id.et_img_code, imageCode(MOBILE, R.id.iv_img_code));
        host.click(R.id.bt_auth_code);
        host.type(R.id.et_msg_code, smsCode(MOBILE));
        host.click(R.id.bt_login_code);
        personalTabShowsTheUser();
    }

    @Test
    public void aWrongPasswordIsRefusedWithTheServersMessage() {
        host.type(R.id.et_phone, MOBILE);
        host.type(R.id.et_pwd, "abc124");
        // The click returns the activity in front, so staying on LoginActivity shows the login
        // failed.
        assertEquals(LoginActivity.class, host.click(R.id.bt_login_pwd).getClass());
        assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
        assertFalse(UIApplication.isLogin);
    }
}
