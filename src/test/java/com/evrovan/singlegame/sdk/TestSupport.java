/*
 * Helpers that every test here calls first or polls with. server() starts one ApiServer per test
 * JVM and aims the SDK at it. startPlatform() builds on server() to configure the SDK singleton.
 * waitFor() lets work posted to the main looper and background threads finish before a test
 * asserts.
 */
package com.evrovan.singlegame.sdk;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import stubs.ApiServer;

/** Shared set-up for the tests: the stand-in server, the platform, and waiting on the main looper. */
public final class TestSupport {

    /**
     * Shared by all tests in the JVM, created lazily and never replaced. Tests clear its recorded
     * state with reset() rather than starting a new server.
     */
    private static ApiServer server;

    private TestSupport() {
    }

    /** Starts the stand-in API server once and points every request of the SDK at it. */
    public static synchronized ApiServer server() {
        // The method is synchronized, so two callers cannot both see null here and start two
        // servers.
        if (server == null) {
            try {
                server = ApiServer.start();
            } catch (IOException e) {
                // Wraps the checked IOException so that callers, including static imports in
                // tests, need not declare it.
                throw new IllegalStateException(e);
            }
        }
        // This is set on every call, not just the first, so any caller leaves the property naming
        // the running server's root.
        System.setProperty("sdk.server.root", server.root());
        return server;
    }

    /** Sets the platform up as a game does: initWithAppInfo, setMode(0), init, against the stand-in. */
    public static Application startPlatform() {
        server();
        Application app = RuntimeEnvironment.getApplication();
        SogouGamePlatform platform = SogouGamePlatform.getInstance();
        // The tests below depend on these values: WebViewTest expects "1001" as gid, "testchannel"
        // as source, and "test-key" appended when hashing the cookie token.
        platform.initWithAppInfo(app, "1001", "test-key", "testchannel");
        platform.setMode(0);
        platform.init(app);
        return app;
    }

    /** Runs the main looper, its clock keeping pace, until the condition holds; fails after ten seconds. */
    public static void waitFor(BooleanSupplier condition) {
        // The deadline is measured in wall-clock time, while the looper's clock is advanced
        // separately below. Long posted delays therefore count against the ten seconds only
        // through the real sleeps.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Each round moves the main looper's clock 20 ms and runs whatever falls due before
            // the condition is checked. A condition that is already true still costs one idle.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                // fail throws an AssertionError, which is what ends the loop on timeout.
                fail("timed out waiting");
            }
            try {
                // The real sleep gives background threads, such as HTTP calls to the server, time
                // to deliver results that the next idle can run.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
