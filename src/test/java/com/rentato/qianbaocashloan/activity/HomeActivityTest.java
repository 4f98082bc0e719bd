/*
 * Drives HomeActivity through the shared host and stub server from AppTest. The tests cover
 * switching the three bottom tabs, the double back press that exits, logout after time away from
 * the app, and reporting the last known location. Tab visibility is read by reflection on three
 * private fragment fields of HomeActivity, so renaming those fields breaks shownTab. The exit test
 * swaps in a JVM security manager that turns System.exit into an exception, and it always restores
 * the previous manager in finally.
 */
package com.rentato.qianbaocashloan.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.app.Fragment;
import android.widget.ImageView;
import android.widget.ListView;

import com.rentato.qianbaocashloan.AppTest;
import com.rentato.qianbaocashloan.R;
import com.rentato.qianbaocashloan.base.BaseCommActivity;
import com.rentato.qianbaocashloan.base.BaseFragmentActivity;
import com.rentato.qianbaocashloan.base.SPComm;
import com.zl.mb.tools.assist.AssistTool;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.security.Permission;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stubserver.LoanServer;
import stubserver.StartApi;

public class HomeActivityTest extends AppTest {

    /**
     * Returns the class of the single visible fragment among developFragment, loanFragment and
     * personalFragment, or null if none shows. A field still null, such as a tab never opened, is
     * skipped. The assertEquals(null, shown) inside the loop fails the test if two fragments are
     * visible at once.
     */
    private static Class<?> shownTab(Activity home) throws Exception {
        Class<?> shown = null;
        for (String name : new String[]{"developFragment", "loanFragment", "personalFragment"}) {
            java.lang.reflect.Field field = HomeActivity.class.getDeclaredField(name);
            field.setAccessible(true);
            Fragment f = (Fragment) field.get(home);
            if (f != null && f.isVisible()) {
                assertEquals(null, shown);
                shown = f.getClass();
            }
        }
        return shown;
    }

    @Test
    public void threeTabsShowTheirFragments() throws Exception {
        Activity home = home();
        assertEquals(LoanFragment.class, shownTab(home));
        host.click(R.id.rb1);
        assertEquals(DevelopFragment.class, shownTab(home));
        ListView develop = home.findViewById(R.id.listview);
        assertEquals(3, develop.getCount());
        // The first row of the develop list is an ImageView, and Robolectric's shadow records
        // which resource its drawable was created from.
        assertEquals(R.drawable.img_develop, shadowOf(((ImageView) develop.getChildAt(0)).getDrawable()).getCreatedFromResId());
        host.click(R.id.rb3);
        assertEquals(PersonalFragment.class, shownTab(home));
        host.click(R.id.rb2);
        assertEquals(LoanFragment.class, shownTab(home));
    }

    @SuppressWarnings("removal")
    @Test
    public void backTwiceWithinTwoSecondsExits() {
        Activity home = home();
        SecurityManager previous = System.getSecurityManager();
        // System.exit is turned into a SecurityException carrying the status, so the JVM keeps
        // running. checkPermission is overridden empty so that installing this manager blocks
        // nothing else, including restoring the previous one.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }

            @Override
            public void checkPermission(Permission perm) {
            }
        });
        try {
            host.back();
            assertEquals("再按一次返回键退出钱包贷", ShadowToast.getTextOfLatestToast());
            // Three seconds pass, which is longer than the two-second window, so the next press
            // counts as a first press again and must not finish the activity.
            host.clock(Duration.ofSeconds(3));
            host.back();
            assertFalse(home.isFinishing());
            // This press follows the previous one at once, so it should reach System.exit(0) and
            // jump to the catch block; reaching fail means no exit happened.
            host.back();
            fail("the app did not exit");
        } catch (SecurityException e) {
            assertEquals("exit 0", e.getMessage());
        } finally {
            System.setSecurityManager(previous);
        }
        // Checked after finally: the activity must also have been finished on the way to exiting.
        assertTrue(home.isFinishing());
    }

    @Test
    public void onlyAMinuteAwayFromTheAppLogsOutNotAMinuteOnAnotherScreen() {
        List<String> logouts = new ArrayList<>();
        BaseFragmentActivity home = (BaseFragmentActivity) home();
        home.setOnLogoutState(() -> logouts.add("home"));
        host.click(R.id.rb3);
        BaseCommActivity login = (BaseCommActivity) host.click(R.id.tv_login);
        login.setOnLogoutState(() -> logouts.add("login"));
        host.click(R.id.tv_forget_pwd);
        // Sixty-one seconds pass while other screens of the app are in front; this time must not
        // count as time away from the app.
        host.clock(Duration.ofSeconds(61));
        assertEquals(login, host.back());
        host.clock(Duration.ofSeconds(61));
        assertEquals(home, host.back());
        assertEquals("[]", logouts.toString());

        // Finds the controller that created HomeActivity so it can be driven through pause and
        // stop directly, as if the whole app went to the background. After 61 seconds it is
        // restarted, and only the home activity's logout callback should fire.
        ActivityController<?> away = host.started.stream().filter(c -> c.get() == home).findFirst().get();
        away.pause().stop();
        host.clock(Duration.ofSeconds(61));
        away.restart().resume();
        assertEquals("[home]", logouts.toString());
    }

    @Test
    public void aLoggedInUsersLocationIsReportedToTheServer() {
        LoanServer.User user = server.addUser("13800000002", "abc123");
        host.savedLogin(server.session(user));
        // Permissions are granted before launch so the home screen can read the last known GPS fix
        // set just below.
        shadowOf(host.app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLongitude(121.47);
        fix.setLatitude(31.23);
        shadowOf((LocationManager) host.app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        home();
        // Each entry in StartApi.locations is the user number followed by longitude,latitude, and
        // exactly one report is expected.
        assertEquals("[" + user.userNo + " 121.47,31.23]", StartApi.locations.toString());
    }
}
