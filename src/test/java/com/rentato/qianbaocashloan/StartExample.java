package com.rentato.qianbaocashloan;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * The start example (see README): launches the app as a phone's launcher would, runs it until it
 * settles, prints the screen reached and its texts, and draws it to target/start.png.
 * Run it with: mvn -B test -Dtest=StartExample
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartExample {

    @BeforeClass
    public static void server() {
        // No server yet: a loopback port where nothing listens, so the update check fails fast.
        System.setProperty("cashloan.server", "http://127.0.0.1:1");
    }

    @Test
    public void start() throws Exception {
        AppHost host = new AppHost();
        shadowOf(host.app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        Activity screen = host.launch();
        System.out.println("Screen reached: " + screen.getClass().getName());
        System.out.println("Texts: " + AppHost.texts(screen));
        File png = new File("target/start.png");
        AppHost.png(screen, png);
        System.out.println("Picture: " + png.getAbsolutePath());
    }
}
