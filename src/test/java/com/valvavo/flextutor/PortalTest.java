package com.valvavo.flextutor;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.valvavo.flextutor.utility.Constant;
import com.valvavo.flextutor.utility.Utility;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import portal.PortalServer;

/** Starts the portal stand-in for each test and points the app's requests at it. */
@RunWith(RobolectricTestRunner.class)
public abstract class PortalTest {
    protected PortalServer server;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port, so parallel or repeated runs never clash on a
        // fixed one; url() then reports the port chosen.
        server = PortalServer.start(0);
        // The app reads its server base from this property, so it must be set before any screen
        // under test is built.
        System.setProperty("flextutor.server", server.url());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Runs the main looper until the condition holds, as the app's answers arrive on it. */
    public static void waitFor(BooleanSupplier condition) {
        // The 15-second deadline turns a request that never answers into a failed test instead of
        // a hung build.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("timed out");
            shadowOf(Looper.getMainLooper()).idle();
            try {
                // The pause gives the server thread time to answer between idles instead of
                // spinning.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // Rethrown unchecked because waitFor declares no exceptions.
                throw new RuntimeException(e);
            }
        }
    }

    /** Stores what a successful sign-up stores: the tests begin behind the licence check. */
    public static void signedUp(String code, String name, String role) {
        android.content.Context c = RuntimeEnvironment.getApplication();
        Utility.setSharedPreference(c, Constant.ACTIVATION_CODE, code);
        Utility.setSharedPreference(c, Constant.NAME, name);
        Utility.setSharedPreference(c, Constant.ROLE, role);
        // School id "1" is what the teacher upload later sends as school_id.
        Utility.setSharedPreference(c, Constant.SCHOOL_ID, "1");
        Utility.setSharedPreference(c, Constant.SCHOOL_NAME, "Green Valley School");
    }
}
