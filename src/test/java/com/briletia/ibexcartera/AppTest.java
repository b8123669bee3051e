package com.briletia.ibexcartera;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/**
 * Shared test helpers: the stand-in servers of stubs/server (started once per JVM, whichever
 * Robolectric sandbox asks first), and waiting for the screens' worker threads.
 */
public final class AppTest {

    private AppTest() {
    }

    public static void startServers() {
        StubServer.start();
    }

    /**
     * Runs the main looper until the condition holds: the screens load on worker threads and post
     * their results to a Handler on the (paused) main looper.
     */
    public static void until(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for the screen to load");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }
}
