/*
 * Runs the contact flows of both layouts, the "Gen" tabs and the "St" Contact screen, through two
 * shared helpers that take the screen plus the ids of its add button, delete button and list view,
 * so each scenario is written once and run against both. addAndDelete checks that a bad e-mail is
 * refused, then adds a contact and deletes it. silentServer first presses delete with nothing
 * listed, then checks that repeated add and delete taps return quickly while Cloud.silence is in
 * force. The silent-server tests finish by closing the screen with its control fields passed to
 * Cloud.close.
 */
package com.sytalin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;

import com.sytalin.Streamline.Contact;
import com.sytalin.Streamline.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class ContactsTest extends Cloud {
    /**
     * Hands Cloud.await a check that is true once the list view's text contains text exactly when
     * shown is true. With shown true it waits for the text to appear, and with false it waits for
     * the text to vanish.
     */
    static void waitFor(final Activity screen, final int list, final String text, final boolean shown) throws Exception {
        Cloud.await(new Callable<Boolean>() {
            public Boolean call() {
                return Cloud.text(screen, list).contains(text) == shown;
            }
        });
    }

    /** Adds a contact from screen's add button, refusing a bad e-mail first, then deletes it again. */
    static void addAndDelete(Activity screen, int add, int delete, int list) throws Exception {
        // The label is trimmed because the list text is matched with contains. Waiting for it
        // first means the list has been drawn before add is pressed.
        waitFor(screen, list, screen.getString(R.string.label_Contacts).trim(), true);
        screen.findViewById(add).performClick();
        final AddContactFragment form = Cloud.next(screen);
        ((EditText) form.findViewById(R.id.editNameText)).setText("Lin");
        ((EditText) form.findViewById(R.id.editText)).setText("lin@");
        // The first send uses "lin@", so the e-mail field must carry the error_type message; if no
        // error were set, getError would be null and toString would throw.
        form.findViewById(R.id.send_contact_button).performClick();
        assertEquals(form.getString(R.string.error_type), ((EditText) form.findViewById(R.id.editText)).getError().toString());
        ((EditText) form.findViewById(R.id.editText)).setText("lin@example.com");
        form.findViewById(R.id.eng).performClick();
        form.findViewById(R.id.send_contact_button).performClick();
        // The form finishing shows that the valid send was accepted; no dialog may be left showing
        // afterwards.
        Cloud.await(new Callable<Boolean>() {
            public Boolean call() {
                return form.isFinishing();
            }
        });
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // Brings the contact screen back after the form, so the list is expected to show the new
        // "Lin" row.
        Cloud.resume(screen);
        waitFor(screen, list, "Lin", true);
        screen.findViewById(delete).performClick();
        // Delete raises a dialog, which Cloud.dialog handles before the row is expected to
        // disappear.
        Cloud.dialog();
        waitFor(screen, list, "Lin", false);
    }

    @Test
    public void genContactTabListsAddsAndDeletes() throws Exception {
        MainTabActivity tabs = Cloud.signIn("Gen");
        // Tab index 2 of the Gen layout is the one whose views carry the unprefixed ids passed
        // below.
        tabs.Set_Tab(2);
        addAndDelete(tabs, R.id.send_contact_button, R.id.contact_mail_button, R.id.textView4);
    }

    @Test
    public void stContactScreenListsAddsAndDeletes() throws Exception {
        HomeActivity home = Cloud.signIn("St");
        // The St layout reaches its Contact screen from the home btnCon button, and that screen
        // uses the St-prefixed ids.
        home.findViewById(R.id.btnCon).performClick();
        Contact contact = Cloud.next(home);
        addAndDelete(contact, R.id.Stsend_contact_button, R.id.Stcontact_mail_button, R.id.SttextView4);
    }

    /** With no contacts the delete button does nothing; with one, a second add or delete while the server is silent keeps the screen live, and closing ends the waits. */
    static void silentServer(final Activity screen, int add, final int delete, int list) throws Exception {
        waitFor(screen, list, screen.getString(R.string.label_Contacts).trim(), true);
        // This delete is pressed before any contact exists. No assertion follows it; the later
        // steps only need the screen to still respond.
        screen.findViewById(delete).performClick();
        screen.findViewById(add).performClick();
        AddContactFragment form = Cloud.next(screen);
        ((EditText) form.findViewById(R.id.editNameText)).setText("Lin");
        ((EditText) form.findViewById(R.id.editText)).setText("lin@example.com");
        form.findViewById(R.id.send_contact_button).performClick();
        Cloud.resume(screen);
        waitFor(screen, list, "Lin", true);
        // From here on the server stays silent, so the second form is launched directly instead of
        // through the add button.
        Cloud.silence();
        form = Cloud.launch(AddContactFragment.class);
        ((EditText) form.findViewById(R.id.editNameText)).setText("Wu");
        ((EditText) form.findViewById(R.id.editText)).setText("wu@example.com");
        // Cloud.twice runs the send click and must report less than 5000, so the second tap may
        // not block on the first, unanswered request.
        assertTrue(Cloud.twice(Cloud.click(form, R.id.send_contact_button)) < 5000);
        Cloud.close(form, AddContactFragment.CtrlmailAct);
        // Each run presses delete and confirms with the dialog's positive button; two such runs
        // under the silent server must also finish under 5000.
        assertTrue(Cloud.twice(new Runnable() {
            public void run() {
                screen.findViewById(delete).performClick();
                ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            }
        }) < 5000);
    }

    @Test
    public void genContactTabWithNoContactsOrASilentServer() throws Exception {
        MainTabActivity tabs = Cloud.signIn("Gen");
        tabs.Set_Tab(2);
        silentServer(tabs, R.id.send_contact_button, R.id.contact_mail_button, R.id.textView4);
        // The tab screen is closed with both of the contact fragment's control fields.
        Cloud.close(tabs, ContactFragment.CtrlgetmailAct, ContactFragment.Ctrldelmail);
    }

    @Test
    public void stContactScreenWithNoContactsOrASilentServer() throws Exception {
        HomeActivity home = Cloud.signIn("St");
        home.findViewById(R.id.btnCon).performClick();
        Contact contact = Cloud.next(home);
        silentServer(contact, R.id.Stsend_contact_button, R.id.Stcontact_mail_button, R.id.SttextView4);
        Cloud.close(contact, Contact.CtrlgetmailAct, Contact.Ctrldelmail);
    }
}
