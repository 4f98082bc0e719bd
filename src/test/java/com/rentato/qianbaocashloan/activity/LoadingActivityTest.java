/*
 * Launches the app through AppHost and checks where LoadingActivity routes. First run leads to the
 * guide and later runs lead to home. Missing READ_PHONE_STATE opens the permission screen, and a
 * saved login is either restored or dropped. Results are read back from the static CommInfo and
 * UIApplication state and from the LOGIN preferences. A second AppHost stands for a later start of
 * the app on the same stored data.
 */
package com.rentato.qianbaocashloan.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.provider.Settings;

import com.rentato.qianbaocashloan.AppHost;
import com.rentato.qianbaocashloan.AppTest;
import com.rentato.qianbaocashloan.base.CommInfo;
import com.rentato.qianbaocashloan.base.SPComm;
import com.rentato.qianbaocashloan.base.UIApplication;
import com.rentato.qianbaocashloan.permission.PermissionActivity;
import com.zl.mb.tools.assist.AssistTool;

import org.junit.Test;

import stubserver.LoanServer;

public class LoadingActivityTest extends AppTest {

    @Test
    public void firstRunCollectsDeviceInfoAndOpensTheGuideLaterRunsOpenHome() {
        shadowOf(host.app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        assertTrue(host.app instanceof UIApplication);
        assertEquals(GuideViewActivity.class, host.launch().getClass());
        // host.started keeps activity controllers in launch order, so index 0 is the first
        // activity created.
        assertEquals(LoadingActivity.class, host.started.get(0).get().getClass());
        assertNotNull(CommInfo.getInstance().getJPUSH_ALIAS());
        assertEquals("1.0", CommInfo.getInstance().getVERSION());
        // After the first run, the LOGIN_INFO_FIRST flag is stored as true in the LOGIN
        // preferences.
        assertTrue(new AssistTool.PreferenceManager(host.app, SPComm.LOGIN).getPreferenceBoolean(SPComm.LOGIN_INFO_FIRST));

        // A fresh host launches again; with the first-run flag already stored it goes straight to
        // HomeActivity, and with no saved session it stays logged out.
        AppHost later = new AppHost();
        assertEquals(HomeActivity.class, later.launch().getClass());
        assertFalse(UIApplication.isLogin);
    }

    @Test
    public void devicesWithoutAnImeiGetPushAliasesOfTheirOwn() {
        shadowOf(host.app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // The two launches differ only in ANDROID_ID, and the push alias from the second launch
        // must differ from the first.
        Settings.Secure.putString(host.app.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        host.launch();
        String alias = CommInfo.getInstance().getJPUSH_ALIAS();
        AppHost other = new AppHost();
        Settings.Secure.putString(host.app.getContentResolver(), Settings.Secure.ANDROID_ID, "5b1f0e6a3c2d7e48");
        other.launch();
        assertNotEquals(alias, CommInfo.getInstance().getJPUSH_ALIAS());
    }

    @Test
    public void deniedPhonePermissionStillGoesOnWithoutDeviceInfo() {
        assertEquals(PermissionActivity.class, host.launch().getClass());
        // Refusing the permission still continues to the guide, but no push alias is set.
        assertEquals(GuideViewActivity.class, host.answerPermissions(false).getClass());
        assertNull(CommInfo.getInstance().getJPUSH_ALIAS());
    }

    @Test
    public void savedLoginIsRestoredThroughUserInfo() {
        LoanServer.User user = server.addUser("13800000001", "abc123");
        // savedLogin stores the stub server's session for this user before launch, so
        // LoadingActivity can fetch the user info with it.
        host.savedLogin(server.session(user));
        shadowOf(host.app).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        assertEquals(HomeActivity.class, host.launch().getClass());
        assertTrue(UIApplication.isLogin);
        assertEquals(user.userNo, UIApplication.userInfo.getUserNo());
        // The restored cookie list starts with the session cookie.
        assertEquals("JSESSIONID", UIApplication.cookieList.get(0).getName());
    }

    @Test
    public void savedLoginWhoseSessionEndedIsDropped() {
        // A saved session that has ended leads to home with no login and userInfo left null.
        host.savedLogin("ended");
        shadowOf(host.app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        assertEquals(HomeActivity.class, host.launch().getClass());
        assertFalse(UIApplication.isLogin);
        assertNull(UIApplication.userInfo);
    }
}
