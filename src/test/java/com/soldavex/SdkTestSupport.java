package com.soldavex;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;

import com.soldavex.backend.BackendStandIn;
import com.soldavex.manager.SoldaVex;
import com.soldavex.session.SessionManager;
import com.soldavex.util.SdkConstants;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

/** Runs the backend stand-in beside the SDK for the tests. */
public abstract class SdkTestSupport {
    protected static BackendStandIn backend;

    /** Starts the backend at the address the manifest gives the SDK, and signs out. */
    @Before
    public void startBackendAndSignOut() throws Exception {
        if (backend == null) {
            Context app = RuntimeEnvironment.getApplication();
            String url = app.getPackageManager().getApplicationInfo(app.getPackageName(), PackageManager.GET_META_DATA)
                    .metaData.getString(SdkConstants.SERVER_URL_KEY);
            backend = new BackendStandIn(Uri.parse(url).getPort());
            backend.start();
        }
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
