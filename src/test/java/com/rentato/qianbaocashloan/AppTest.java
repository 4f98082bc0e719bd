package com.rentato.qianbaocashloan;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;

import com.rentato.qianbaocashloan.activity.HomeActivity;
import com.rentato.qianbaocashloan.base.SPComm;
import com.zl.mb.tools.assist.AssistTool;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;

import stubserver.AccountApi;

import stubserver.LoanServer;

/** A test of the app: the server stand-in runs (one per JVM, reset for each test) and the app starts fresh. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected static LoanServer server;
    protected AppHost host;

    @BeforeClass
    public static void startServer() throws IOException {
        server = LoanServer.shared();
    }

    @Before
    public void freshApp() {
        server.reset();
        host = new AppHost();
    }

    /** Starts the app (not a first run, permissions granted) and returns home. */
    protected Activity home() {
        new AssistTool.PreferenceManager(host.app, SPComm.LOGIN).savePreferenceBoolean(SPComm.LOGIN_INFO_FIRST, true);
        shadowOf(host.app).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity home = host.launch();
        assertEquals(HomeActivity.class, home.getClass());
        return home;
    }

    /** A registered user whose login the app has saved, then the app started: home. */
    protected Activity homeAs(LoanServer.User user) {
        host.savedLogin(server.session(user));
        return home();
    }

    /** Reads the image code off the picture, tapping it to load again while it shows none. */
    protected String imageCode(String mobile, int pictureId) {
        host.settle();
        for (int i = 0; i < 5 && !AccountApi.imageCodes.containsKey(mobile); i++) {
            host.click(pictureId);
        }
        return AccountApi.imageCodes.get(mobile);
    }

    /** The digits of the last SMS sent to a mobile. */
    protected String smsCode(String mobile) {
        return server.lastSms(mobile).replaceAll("\\D+", "");
    }
}
