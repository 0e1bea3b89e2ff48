package com.soldavex;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.soldavex.backend.BackendStandIn;
import com.soldavex.manager.SoldaVex;
import com.soldavex.session.SessionManager;

import org.junit.Before;
import org.junit.BeforeClass;

import java.util.concurrent.Callable;

/** Starts the backend stand-in once, and signs out before each test. */
public abstract class SdkTestSupport {
    protected static BackendStandIn backend;

    @BeforeClass
    public static void startBackend() {
        if (backend == null) {
            backend = new BackendStandIn(BackendStandIn.DEFAULT_PORT);
            backend.start();
        }
    }

    @Before
    public void signOut() {
        SessionManager.getInstance().setSession(null);
        SoldaVex.getInstance().loggedIn = false;
    }

    /** Runs the main looper until the condition holds, for at most 10 s. */
    protected static void await(Callable<Boolean> condition) throws Exception {
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > deadline) fail("timed out");
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }
}
