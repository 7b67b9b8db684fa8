/*
 * Robolectric tests that drive the settings screens of both layouts through their list views: the
 * tabs layout signed in as "Gen" and the home layout signed in as "St". open() and row() are the
 * shared moves: click a row and take the screen it starts, or read a row once it shows an expected
 * text. editProfile, german and silentServer hold each scenario once, and the Gen and St tests
 * call them with their own list ids and rows. Every test extends Cloud, whose helpers (await,
 * next, dialog, shown, silence, close) carry the waiting, dialog handling and server control.
 */
package com.sytalin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.ListView;

import com.sytalin.Streamline.HomeActivity;
import com.sytalin.Streamline.Scan;
import com.sytalin.Streamline.Setting;
import com.sytalin.Streamline.StSetting_personal;
import com.sytalin.Streamline.Setting_v2;
import com.sytalin.Streamline.StSetting_agreement;
import com.sytalin.Streamline.StSetting_contact_us;
import com.sytalin.Streamline.StSetting_qa;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends Cloud {
    /**
     * Finds the list inside a Cloud.await callable and clicks the row through its shadow. It
     * returns what Cloud.next gives for the screen, which the tests treat as the activity the
     * click started.
     */
    static Activity open(final Activity screen, final int list, int row) throws Exception {
        shadowOf(Cloud.await(new Callable<ListView>() {
            public ListView call() {
                return (ListView) screen.findViewById(list);
            }
        })).performItemClick(row);
        return Cloud.next(screen);
    }

    /**
     * Yields the row's text only when it contains the expected text, and null otherwise. A row
     * past the adapter's end reads as "", so an index beyond the list gives null rather than an
     * exception, unless text is empty, since "".contains("") is true.
     */
    static String row(final Activity screen, final int list, final int row, final String text) throws Exception {
        return Cloud.await(new Callable<String>() {
            public String call() {
                ListView view = (ListView) screen.findViewById(list);
                String shown = view.getAdapter().getCount() > row ? view.getAdapter().getItem(row).toString() : "";
                return shown.contains(text) ? shown : null;
            }
        });
    }

    /** Names the account (refusing an empty name), picks a sex, reopens the profile, then logs out. */
    static void editProfile(Activity settings, int settingsList, int row, int list) throws Exception {
        // Waiting for row 7 to show the logout label ensures the profile list is filled before row
        // 0 is clicked.
        Activity profile = open(settings, settingsList, row);
        row(profile, list, 7, profile.getString(R.string.logout));
        shadowOf((ListView) profile.findViewById(list)).performItemClick(0);
        AlertDialog edit = Cloud.shown();
        EditText name = (EditText) edit.findViewById(R.id.Edtxt);
        // The name is still empty here, so confirming must set the required-field error and leave
        // the dialog open.
        Cloud.dialog();
        assertEquals(profile.getString(R.string.error_field_required), name.getError().toString());
        assertTrue(edit.isShowing());
        name.setText("Wang");
        Cloud.dialog();
        // After a real name is confirmed, row 0 must come to show it.
        row(profile, list, 0, "Wang");
        // Row 2 holds the sex, and the dialog's choice must make that row read female.
        shadowOf((ListView) profile.findViewById(list)).performItemClick(2);
        Cloud.dialog();
        row(profile, list, 2, profile.getString(R.string.person_female));
        // Reopening the profile from the settings list and finding "Wang" again proves the edit
        // outlived the screen.
        profile = open(settings, settingsList, row);
        row(profile, list, 0, "Wang");
        // Row 7 is logout, which must lead back to MainActivity.
        shadowOf((ListView) profile.findViewById(list)).performItemClick(7);
        Cloud.dialog();
        assertTrue(Cloud.next(profile) instanceof MainActivity);
    }

    @Test
    public void genProfileShowsChangesKeepsThemAndLogsOut() throws Exception {
        MainTabActivity tabs = Cloud.signIn("Gen");
        // Tab 4 is selected first because open() looks up setlist_v2 inside the tabs activity.
        tabs.Set_Tab(4);
        editProfile(tabs, R.id.setlist_v2, 0, R.id.personal_list);
    }

    @Test
    public void stProfileShowsChangesKeepsThemAndLogsOut() throws Exception {
        HomeActivity home = Cloud.signIn("St");
        home.findViewById(R.id.btnSet).performClick();
        // btnSet starts the St settings screen, which holds Stsetlist_v2.
        editProfile(Cloud.next(home), R.id.Stsetlist_v2, 0, R.id.St_personal_list);
    }

    /** Picks Deutsch: the screen turns German at once, and the next start is in German too. */
    static void german(Activity languages, int list) throws Exception {
        // Row 3 is the Deutsch entry. Idling the main looper lets the switch run before the string
        // is read.
        shadowOf((ListView) languages.findViewById(list)).performItemClick(3);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("Sprache", languages.getString(R.string.Languages));
        // A fresh InitActivity launch shows whether the choice persisted past this screen.
        InitActivity init = Cloud.launch(InitActivity.class);
        assertEquals("Version wird geprüft…", Cloud.text(init, R.id.InitTextView));
    }

    @Test
    public void genLanguageSwitchesAtOnceAndAtNextStart() throws Exception {
        MainTabActivity tabs = Cloud.signIn("Gen");
        tabs.Set_Tab(4);
        // The language entry is row 2 in the Gen settings list but row 3 in the St list used
        // below.
        german(open(tabs, R.id.setlist_v2, 2), R.id.Lan_list);
    }

    @Test
    public void stLanguageSwitchesAtOnceAndAtNextStart() throws Exception {
        german(open(Cloud.launch(Setting_v2.class), R.id.Stsetlist_v2, 3), R.id.StLan_list);
    }

    @Test
    public void layoutSwitchMakesTheNextLoginOpenTheOtherMainScreen() throws Exception {
        MainTabActivity tabs = Cloud.signIn("Gen");
        tabs.Set_Tab(4);
        Activity layouts = open(tabs, R.id.setlist_v2, 1);
        // In both layout lists, row 0 selects the tabs layout and row 1 the home layout, as the
        // two later logins show: demo01 first reaches HomeActivity, and after the second switch it
        // reaches MainTabActivity.
        shadowOf((ListView) layouts.findViewById(R.id.layout_list)).performItemClick(1);
        Cloud.dialog();
        assertTrue(Cloud.next(layouts) instanceof MainActivity);
        HomeActivity home = Cloud.next(LoginTest.login("demo01", "demo123"));
        home.findViewById(R.id.btnSet).performClick();
        layouts = open(Cloud.next(home), R.id.Stsetlist_v2, 1);
        shadowOf((ListView) layouts.findViewById(R.id.Stlayout_list)).performItemClick(0);
        Cloud.dialog();
        assertTrue(Cloud.next(layouts) instanceof MainActivity);
        assertTrue(Cloud.next(LoginTest.login("demo01", "demo123")) instanceof MainTabActivity);
    }

    @Test
    public void unpairingMakesMeasureOpenTheScan() throws Exception {
        HomeActivity home = Cloud.signIn("St");
        // Storing a meter address under "bpmac" in "Truly_mac" makes the app see a paired meter
        // before the unpairing.
        MainActivity.mBP.saveData(home, "Truly_mac", "bpmac", "00:11:22:33:44:55");
        home.findViewById(R.id.btnSet).performClick();
        Activity bp = open(Cloud.next(home), R.id.Stsetlist_v2, 2);
        // Row 0 of the St meter list unpairs, after which btnMea must open Scan.
        shadowOf((ListView) bp.findViewById(R.id.StBp_list)).performItemClick(0);
        Cloud.dialog();
        home.findViewById(R.id.btnMea).performClick();
        assertTrue(Cloud.next(home) instanceof Scan);
    }

    @Test
    public void pagesOfSettingsGoBackUpToSettings() throws Exception {
        Class<?>[] pages = {StSetting_qa.class, StSetting_contact_us.class, StSetting_agreement.class};
        // Rows 4 to 6 map onto pages by row - 4; for example, row 5 gives StSetting_contact_us.
        for (int row = 4; row <= 6; row++) {
            Activity page = open(Cloud.launch(Setting_v2.class), R.id.Stsetlist_v2, row);
            assertEquals(pages[row - 4], page.getClass());
            // A menu item with android.R.id.home stands for the up arrow, which must return to
            // Setting_v2.
            page.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
            assertTrue(Cloud.next(page) instanceof Setting_v2);
        }
    }

    /** A second edit while the server is silent keeps the profile screen live, and closing it ends its waits. */
    static void silentServer(final Activity profile, final int list) throws Exception {
        // The list must be filled before Cloud.silence, so that only the edit below meets the
        // silent server.
        row(profile, list, 7, profile.getString(R.string.logout));
        Cloud.silence();
        assertTrue(Cloud.twice(new Runnable() {
            public void run() {
                shadowOf((ListView) profile.findViewById(list)).performItemClick(0);
                // The edit dialog opened in this run is the latest one, so it is taken from
                // ShadowDialog directly.
                AlertDialog edit = (AlertDialog) ShadowDialog.getLatestDialog();
                ((EditText) edit.findViewById(R.id.Edtxt)).setText("Wang");
                edit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            }
        }) < 5000);
    }

    @Test
    public void genProfileEditWhileTheServerIsSilent() throws Exception {
        MainTabActivity tabs = Cloud.signIn("Gen");
        tabs.Set_Tab(4);
        Activity profile = open(tabs, R.id.setlist_v2, 0);
        silentServer(profile, R.id.personal_list);
        // The Gen profile screen is Setting_personal, so its CtrlSet and CtrlUpSet go to
        // Cloud.close.
        Cloud.close(profile, Setting_personal.CtrlSet, Setting_personal.CtrlUpSet);
    }

    @Test
    public void stProfileEditWhileTheServerIsSilent() throws Exception {
        HomeActivity home = Cloud.signIn("St");
        home.findViewById(R.id.btnSet).performClick();
        Activity profile = open(Cloud.next(home), R.id.Stsetlist_v2, 0);
        silentServer(profile, R.id.St_personal_list);
        Cloud.close(profile, StSetting_personal.CtrlSet, StSetting_personal.CtrlUpSet);
    }

    @Test
    public void languageDialogAppliesTheChoiceItShowsSelected() throws Exception {
        // MainActivity is launched before Cloud.silence and Setting, as the older Setting screen
        // is reached here without sign-in.
        Cloud.launch(MainActivity.class);
        Cloud.silence();
        Setting settings = Cloud.launch(Setting.class);
        ListView list = (ListView) settings.findViewById(R.id.Stsetlist);
        // The listener is called directly with position 9 and id 9 and a null view, bypassing a
        // shadow click. The confirmed choice must be stored as "简中" under selectlan in "Lan".
        list.getOnItemClickListener().onItemClick(list, null, 9, 9);
        Cloud.dialog();
        assertEquals("简中", settings.getSharedPreferences("Lan", 0).getString("selectlan", ""));
    }
}
