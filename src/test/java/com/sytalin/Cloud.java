package com.sytalin;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.concurrent.Callable;

import cloud.CloudServer;

/** Test helper: a fresh replacement server for each test, and a bounded wait on the main looper. */
public class Cloud {
    public static CloudServer server;

    public static void start() throws Exception {
        server = new CloudServer("stubs/cloud.json");
        System.setProperty("server.url", server.start(0));
    }

    public static void stop() {
        server.stop();
    }

    /** Idles the main looper until the condition holds; fails after 20 s. */
    public static <T> T await(Callable<T> condition) throws Exception {
        for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            T value = condition.call();
            if (value != null && !Boolean.FALSE.equals(value))
                return value;
            Thread.sleep(20);
        }
        throw new AssertionError("timed out");
    }
}
