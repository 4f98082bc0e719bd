package com.rentato.qianbaocashloan.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.rentato.qianbaocashloan.AppHost;
import com.rentato.qianbaocashloan.base.UIApplication;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoadingActivityTest {

    @BeforeClass
    public static void server() {
        System.setProperty("cashloan.server", "http://127.0.0.1:1");
    }

    @Test
    public void launcherStartsTheSplashThroughTheApplication() {
        AppHost host = new AppHost();
        assertTrue(host.app instanceof UIApplication);
        host.launch();
        Activity splash = host.started.get(0).get();
        assertEquals(LoadingActivity.class, splash.getClass());
        assertTrue(AppHost.texts(splash).contains("钱包贷"));
    }
}
