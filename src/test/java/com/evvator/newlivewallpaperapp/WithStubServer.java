/*
 * Base for test classes that need the stub server: one server is started on 8089 before a class's
 * first test and stopped after its last. It is held in a static field, so a subclass that stops it
 * must store the restarted server there, as GlobeTest does. waitFor drives the Robolectric main
 * looper while background work runs.
 */
package com.evvator.newlivewallpaperapp;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/** Runs the stub server on the port of the app's API settings while a test class runs. */
public abstract class WithStubServer {
    protected static HttpServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StubServer.start(8089);
    }

    @AfterClass
    public static void stopServer() {
        server.stop(0);
    }

    /** Runs the main looper until the condition holds, for ten seconds at most. */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        // Each round runs the main-looper tasks due within 20 ms of looper time, then sleeps 10 ms
        // of real time so network and other threads can progress; the limit is wall-clock time,
        // and an unmet condition fails the test with "timed out".
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(10);
        }
    }
}
