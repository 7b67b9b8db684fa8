package com.sytalin;

import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import cloud.CloudServer;

/** Base of the tests: a fresh replacement server for each test, and bounded waits on the main looper. */
public abstract class Cloud {
    public static CloudServer server;

    @Before
    public void startServer() throws Exception {
        server = new CloudServer("stubs/cloud.json");
        System.setProperty("server.url", server.start(0));
    }

    @After
    public void stopServer() throws IOException {
        server.stop();
        if (other != null)
            other.stop(0);
        if (silent != null)
            silent.close();
        other = null;
        silent = null;
    }

    static HttpServer other;
    static ServerSocket silent;

    /** Points the app at a server that takes each request and never answers. */
    public static void silence() throws IOException {
        silent = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        MainActivity.mVolleyPost.ServerUrl[2] = "http://127.0.0.1:" + silent.getLocalPort() + "/";
    }

    /** Points the app at a server that answers every request with body after delay ms. */
    public static void answer(final String body, final long delay) throws IOException {
        other = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        other.createContext("/", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    Thread.sleep(delay);
                } catch (InterruptedException e) {
                    throw new IOException(e);
                }
                byte[] bytes = body.getBytes("UTF-8");
                exchange.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
                exchange.sendResponseHeaders(200, bytes.length);
                exchange.getResponseBody().write(bytes);
                exchange.close();
            }
        });
        other.start();
        MainActivity.mVolleyPost.ServerUrl[2] = "http://127.0.0.1:" + other.getAddress().getPort() + "/";
    }

    /** Runs tap twice, as a user tapping again while the first request waits; gives how long the second tap held the main thread, in ms. */
    public static long twice(Runnable tap) {
        tap.run();
        long start = System.currentTimeMillis();
        tap.run();
        return System.currentTimeMillis() - start;
    }

    public static Runnable click(final Activity screen, final int id) {
        return new Runnable() {
            public void run() {
                screen.findViewById(id).performClick();
            }
        };
    }

    /** Closes the screen as Android does and checks that each of its threads ends. */
    public static void close(Activity screen, Thread... threads) throws InterruptedException {
        controllers.get(screen).pause().stop().destroy();
        for (Thread thread : threads) {
            thread.join(5000);
            assertFalse(thread.getName(), thread.isAlive());
        }
    }

    /** Idles the main looper until the condition gives a value other than null or false; fails after 20 s. */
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

    /** The next screen of the app that activity starts (system screens such as the permission prompt pass by), created and resumed as Android would. */
    public static <T extends Activity> T next(final Activity activity) throws Exception {
        Intent intent = await(new Callable<Intent>() {
            public Intent call() {
                Intent next = shadowOf(activity).getNextStartedActivity();
                return next == null || next.getComponent() != null ? next : call();
            }
        });
        return launch(intent);
    }

    @SuppressWarnings("unchecked")
    public static <T extends Activity> T launch(Intent intent) throws Exception {
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        controllers.put(controller.get(), controller);
        return controller.get();
    }

    static final Map<Activity, ActivityController<?>> controllers = new HashMap<>();

    /** Leaves the screen and comes back to it, as after a screen opened on top of it closes. */
    public static void resume(Activity activity) {
        controllers.get(activity).pause().stop().restart().start().resume();
    }

    /** Logs the demo account in with the statement accepted; gives the main screen of the layout. */
    public static <T extends Activity> T signIn(String layout) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("Layout", 0).edit().putString("selectlayout", layout).commit();
        app.getSharedPreferences("Statement", 0).edit().putBoolean("statement", true).commit();
        return next(LoginTest.login("demo01", "demo123"));
    }

    public static <T extends Activity> T launch(Class<T> type) throws Exception {
        return launch(new Intent(RuntimeEnvironment.getApplication(), type));
    }

    /** Waits for an alert dialog to show. */
    public static AlertDialog shown() throws Exception {
        return await(new Callable<AlertDialog>() {
            public AlertDialog call() {
                Dialog d = ShadowDialog.getLatestDialog();
                return d instanceof AlertDialog && d.isShowing() ? (AlertDialog) d : null;
            }
        });
    }

    /** Waits for an alert dialog, presses its OK button and gives its message. */
    public static String dialog() throws Exception {
        AlertDialog d = shown();
        TextView view = (TextView) d.findViewById(android.R.id.message);
        String message = view == null ? "" : view.getText().toString();
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return message;
    }

    /** Waits, without running the main looper that delivers replies, until a screen's thread parks in its wait for a reply; the screen drops a reply that comes before that. */
    public static void waitsForReply(Thread thread) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(5)) {
            StackTraceElement[] stack = thread.getStackTrace();
            if (stack.length > 0 && stack[0].getMethodName().equals("wait"))
                for (StackTraceElement frame : stack)
                    if (frame.getClassName().startsWith("com.sytalin."))
                        return;
        }
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
