package com.rentato.qianbaocashloan;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;

import com.rentato.qianbaocashloan.activity.GuideViewActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import stubserver.LoanServer;

/**
 * The start example (see README): launches the app as a phone's launcher would, runs it until it
 * settles, prints the screen reached and its texts, and draws it to target/start.png.
 * Run it with: mvn -B test -Dtest=StartExample
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartExample {

    @BeforeClass
    public static void server() throws Exception {
        System.out.println("Server stand-in at " + LoanServer.shared().url());
    }

    @Test
    public void start() throws Exception {
        AppHost host = new AppHost();
        shadowOf(host.app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        Activity screen = host.launch();
        show(screen);
        if (screen instanceof GuideViewActivity) {
            // A person leaves the first-run guide with Back.
            screen = host.back();
            show(screen);
        }
        File png = new File("target/start.png");
        AppHost.png(screen, png);
        System.out.println("Picture: " + png.getAbsolutePath());
    }

    private static void show(Activity screen) {
        System.out.println("Screen reached: " + screen.getClass().getName());
        System.out.println("Texts: " + AppHost.texts(screen));
    }
}
