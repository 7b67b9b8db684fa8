package com.sytalin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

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
    public void stopServer() {
        server.stop();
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

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
