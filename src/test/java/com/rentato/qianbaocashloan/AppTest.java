package com.rentato.qianbaocashloan;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;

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
}
