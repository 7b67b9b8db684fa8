package com.sytalin;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.EditText;

import com.sytalin.Streamline.Contact;
import com.sytalin.Streamline.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class ContactsTest extends Cloud {
    static void waitFor(final Activity screen, final int list, final String text, final boolean shown) throws Exception {
        Cloud.await(new Callable<Boolean>() {
            public Boolean call() {
                return Cloud.text(screen, list).contains(text) == shown;
            }
        });
    }

    /** Adds a contact from screen's add button, refusing a bad e-mail first, then deletes it again. */
    static void addAndDelete(Activity screen, int add, int delete, int list) throws Exception {
        waitFor(screen, list, screen.getString(R.string.label_Contacts).trim(), true);
        screen.findViewById(add).performClick();
        final AddContactFragment form = Cloud.next(screen);
        ((EditText) form.findViewById(R.id.editNameText)).setText("Lin");
        ((EditText) form.findViewById(R.id.editText)).setText("lin@");
        form.findViewById(R.id.send_contact_button).performClick();
        assertEquals(form.getString(R.string.error_type), ((EditText) form.findViewById(R.id.editText)).getError().toString());
        ((EditText) form.findViewById(R.id.editText)).setText("lin@example.com");
        form.findViewById(R.id.eng).performClick();
        form.findViewById(R.id.send_contact_button).performClick();
        Cloud.await(new Callable<Boolean>() {
            public Boolean call() {
                return form.isFinishing();
            }
        });
        Cloud.resume(screen);
        waitFor(screen, list, "Lin", true);
        screen.findViewById(delete).performClick();
        Cloud.dialog();
        waitFor(screen, list, "Lin", false);
    }

    @Test
    public void genContactTabListsAddsAndDeletes() throws Exception {
        MainTabActivity tabs = Cloud.signIn("Gen");
        tabs.Set_Tab(2);
        addAndDelete(tabs, R.id.send_contact_button, R.id.contact_mail_button, R.id.textView4);
    }

    @Test
    public void stContactScreenListsAddsAndDeletes() throws Exception {
        HomeActivity home = Cloud.signIn("St");
        home.findViewById(R.id.btnCon).performClick();
        Contact contact = Cloud.next(home);
        addAndDelete(contact, R.id.Stsend_contact_button, R.id.Stcontact_mail_button, R.id.SttextView4);
    }
}
