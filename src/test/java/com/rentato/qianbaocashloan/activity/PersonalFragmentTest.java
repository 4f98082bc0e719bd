/*
 * Checks the personal tab for a logged-in user: what it shows, where its shortcuts lead, and how
 * logout and an expired session end the login. The @Before method creates the user on LoanServer,
 * logs in through homeAs and selects the third tab, so every test starts on that tab.
 */
package com.rentato.qianbaocashloan.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.rentato.qianbaocashloan.AppTest;
import com.rentato.qianbaocashloan.R;
import com.rentato.qianbaocashloan.base.HttpUrl;
import com.rentato.qianbaocashloan.base.SPComm;
import com.rentato.qianbaocashloan.base.UIApplication;
import com.zl.mb.tools.assist.AssistTool;

import org.junit.Before;
import org.junit.Test;

import stubserver.LoanServer;

public class PersonalFragmentTest extends AppTest {

    private LoanServer.User user;

    @Before
    public void loggedInOnThePersonalTab() {
        user = server.addUser("13512345678", "abc123");
        // Name and score are set on the server before homeAs, so the app's user-info request
        // returns them.
        user.personName = "李四";
        user.score = "720";
        homeAs(user);
        host.click(R.id.rb3);
    }

    @Test
    public void showsTheUserAndItsShortcuts() {
        // The name is shown masked, with its first character replaced by an asterisk, so a
        // two-character name shows only its last character.
        assertEquals("*四", ((TextView) host.current().findViewById(R.id.tv_name)).getText().toString());
        assertEquals("720", ((TextView) host.current().findViewById(R.id.tv_fen)).getText().toString());
        assertEquals(MessageActvity.class, host.click(R.id.ll_message).getClass());
        host.back();
        assertEquals(OtherWebActivity.class, host.click(R.id.ll_about).getClass());
        // The about shortcut passes the page to open in the "url" extra.
        assertEquals(HttpUrl.getInstance().ABOUT, host.current().getIntent().getExtras().getString("url"));
    }

    @Test
    public void logOutEndsTheSessionOnTheServerToo() {
        host.click(R.id.bt_logout);
        // Logout must remove the user's sessions on the server, and also clear both the in-memory
        // flag and the saved login preference.
        assertTrue(server.sessionsOf(user).isEmpty());
        assertFalse(UIApplication.isLogin);
        assertFalse(new AssistTool.PreferenceManager(host.app, SPComm.LOGIN).getPreferenceBoolean(SPComm.LOGIN_INFO_ISLOGIN));
        assertEquals(View.VISIBLE, host.current().findViewById(R.id.tv_login).getVisibility());
    }

    @Test
    public void anExpiredSessionSendsTheUserToLogInAgain() {
        // Ending the sessions on the server, then switching away and back, makes the tab request
        // user info again; the refusal logs the app out.
        server.endSessions();
        host.click(R.id.rb1);
        host.click(R.id.rb3);
        assertFalse(UIApplication.isLogin);
        assertEquals(HomeActivity.class, host.current().getClass());
        // Once logged out, selecting the tab again shows the login entry.
        host.click(R.id.rb3);
        assertTrue(host.current().findViewById(R.id.tv_login).isShown());
    }
}
