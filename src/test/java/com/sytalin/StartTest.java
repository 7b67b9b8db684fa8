/*
 * Robolectric tests of the first start against Cloud.server: the version check text, the
 * announcement and then LayoutSwitch. A newer server version must bring the upgrade dialog before
 * the announcement. The layout choice must be stored before login opens, and a stopped server must
 * be reported through the download-failed dialog.
 */
package com.sytalin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class StartTest extends Cloud {
    @Test
    public void startChecksVersionShowsAnnouncementThenLayoutChoice() throws Exception {
        InitActivity init = Cloud.launch(InitActivity.class);
        assertEquals(init.getString(R.string.chk_version), Cloud.text(init, R.id.InitTextView));
        // The announcement text must follow the version check, and dismissing it must lead to
        // LayoutSwitch.
        assertEquals("系统将于周日凌晨维护。", Cloud.dialog());
        assertTrue(Cloud.next(init) instanceof LayoutSwitch);
    }

    @Test
    public void newerServerVersionAsksToUpgrade() throws Exception {
        // Raising the server's version to "9.0" makes the check treat the app as out of date.
        Cloud.server.data.put("version", "9.0");
        InitActivity init = Cloud.launch(InitActivity.class);
        final AlertDialog upgrade = Cloud.shown();
        assertEquals(init.getString(R.string.alert_upgrade_msg02), ((TextView) upgrade.findViewById(android.R.id.message)).getText().toString());
        // Pressing the neutral button must still send the version-check control, which
        // Cloud.waitsForReply watches.
        upgrade.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        Cloud.waitsForReply(InitActivity.CtrlChkVerAct);
        AlertDialog announcement = Cloud.await(new Callable<AlertDialog>() {
            public AlertDialog call() throws Exception {
                AlertDialog shown = Cloud.shown();
                // Comparing by identity skips the upgrade dialog while it is still the latest one
                // shown.
                return shown != upgrade ? shown : null;
            }
        });
        // The announcement hides its neutral button.
        assertEquals(View.GONE, announcement.getButton(DialogInterface.BUTTON_NEUTRAL).getVisibility());
        assertEquals("系统将于周日凌晨维护。", Cloud.dialog());
    }

    @Test
    public void layoutChoiceIsStoredAndOpensLogin() throws Exception {
        LayoutSwitch choose = Cloud.launch(LayoutSwitch.class);
        choose.findViewById(R.id.btnSt).performClick();
        assertTrue(Cloud.next(choose) instanceof MainActivity);
        // "St" must be saved under selectlayout in the private "Layout" preferences.
        assertEquals("St", RuntimeEnvironment.getApplication().getSharedPreferences("Layout", Context.MODE_PRIVATE).getString("selectlayout", ""));
    }

    @Test
    public void serverThatIsDownIsReportedAtOnce() throws Exception {
        // The server is stopped before launch, so the version check fails and the error must show.
        Cloud.server.stop();
        InitActivity init = Cloud.launch(InitActivity.class);
        assertEquals(init.getString(R.string.alert_dowload_failed_msg), Cloud.dialog());
    }
}
