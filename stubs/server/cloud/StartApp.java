/*
 * The README's start command: starts the replacement server on 127.0.0.1, points server.url at
 * it, and launches InitActivity under Robolectric (the app's host here) as Android launches the
 * app, printing what each screen shows until the first-run layout choice. It does the host's part
 * and no more: it presses OK on a dialog and starts the activity the app asked for.
 */
package cloud;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sytalin.InitActivity;
import com.sytalin.LayoutSwitch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        CloudServer server = new CloudServer("stubs/cloud.json");
        System.setProperty("server.url", server.start(0));
        Activity activity = Robolectric.buildActivity(InitActivity.class).setup().get();
        print(activity);
        Dialog shown = null;
        for (long end = System.currentTimeMillis() + 60000; System.currentTimeMillis() < end; Thread.sleep(50)) {
            shadowOf(Looper.getMainLooper()).idle();
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog != shown && dialog.isShowing()) {
                shown = dialog;
                System.out.println("[dialog] " + text(dialog.findViewById(android.support.v7.appcompat.R.id.alertTitle))
                        + ": " + text(dialog.findViewById(android.R.id.message)));
                ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            }
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null) {
                activity = Robolectric.buildActivity((Class<? extends Activity>) Class.forName(next.getComponent().getClassName()), next).setup().get();
                print(activity);
                if (activity instanceof LayoutSwitch)
                    break;
            }
        }
        server.stop();
    }

    public static void print(Activity activity) {
        System.out.println("[screen] " + activity.getClass().getSimpleName());
        print(activity.getWindow().getDecorView());
    }

    static void print(View view) {
        if (view.getVisibility() != View.VISIBLE)
            return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            System.out.println("    " + view.getClass().getSimpleName() + ": " + text(view));
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                print(((ViewGroup) view).getChildAt(i));
    }

    static String text(View view) {
        return view == null ? "" : ((TextView) view).getText().toString();
    }
}
