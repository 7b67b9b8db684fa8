/*
 * Drives registration through its three screens, key, account and password, each submitted with
 * user_sign_in_button. A full pass ends on the tabs, and the new account can then log in. The
 * other tests check the field errors and dialogs for bad input, an account containing a percent
 * sign, a stopped server, and second taps while the server is silent.
 */
package com.sytalin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.sytalin.Streamline.Statement;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RegisterTest extends Cloud {
    /**
     * Fills one field and submits; every registration screen uses the same submit id.
     */
    static void enter(android.app.Activity screen, int field, String text) {
        ((EditText) screen.findViewById(field)).setText(text);
        screen.findViewById(R.id.user_sign_in_button).performClick();
    }

    /**
     * Reads the field's error text; a field with no error would make toString throw.
     */
    static String error(android.app.Activity screen, int field) {
        return ((EditText) screen.findViewById(field)).getError().toString();
    }

    @Test
    public void registerThroughKeyAccountAndPasswordThenLogIn() throws Exception {
        MainActivity main = Cloud.launch(MainActivity.class);
        main.findViewById(R.id.btnReg).performClick();
        // The register button leads through the statement, which is accepted, to the key screen.
        RegActivity key = LoginTest.accept((Statement) Cloud.next(main));
        enter(key, R.id.key, "20250101");
        RegAccountActivity account = Cloud.next(key);
        enter(account, R.id.account, "newuser1");
        RegPwdActivity pwd = Cloud.next(account);
        ((EditText) pwd.findViewById(R.id.agpwd)).setText("secret1");
        enter(pwd, R.id.pwd, "secret1");
        assertTrue(Cloud.next(pwd) instanceof MainTabActivity);
        // The account just made must log in to the tabs.
        assertTrue(Cloud.next(LoginTest.login("newuser1", "secret1")) instanceof MainTabActivity);
    }

    @Test
    public void badKeysTakenAccountAndDifferentPasswordsAreRefused() throws Exception {
        Cloud.launch(MainActivity.class);
        RegActivity key = Cloud.launch(RegActivity.class);
        // An empty key gives error_field_required, and "123" gives error_type; an eight-digit key
        // that passes the format check reaches the server and is answered with the irb_null_key
        // dialog.
        enter(key, R.id.key, "");
        assertEquals(key.getString(R.string.error_field_required), error(key, R.id.key));
        enter(key, R.id.key, "123");
        assertEquals(key.getString(R.string.error_type), error(key, R.id.key));
        enter(key, R.id.key, "99999999");
        assertEquals(key.getString(R.string.irb_null_key), Cloud.dialog());
        RegAccountActivity account = Cloud.launch(RegAccountActivity.class);
        // demo01 already exists, so the account_used dialog appears.
        enter(account, R.id.account, "demo01");
        assertEquals(key.getString(R.string.account_used), Cloud.dialog());
        RegPwdActivity pwd = Cloud.launch(RegPwdActivity.class);
        ((EditText) pwd.findViewById(R.id.agpwd)).setText("secret2");
        enter(pwd, R.id.pwd, "secret1");
        // A mismatch is flagged on the confirmation field, not the password field.
        assertEquals(key.getString(R.string.Pwd_Different), error(pwd, R.id.agpwd));
    }

    @Test
    public void accountWithAPercentSignIsCheckedAndAServerThatIsDownIsReportedAtOnce() throws Exception {
        Cloud.launch(MainActivity.class);
        RegAccountActivity account = Cloud.launch(RegAccountActivity.class);
        // An account containing a percent sign must still go on to the password screen.
        enter(account, R.id.account, "lin%50a");
        assertTrue(Cloud.next(account) instanceof RegPwdActivity);
        // Once the server is stopped, the next account check shows Network_Error.
        Cloud.server.stop();
        account = Cloud.launch(RegAccountActivity.class);
        enter(account, R.id.account, "newuser3");
        assertEquals(account.getString(R.string.Network_Error), Cloud.dialog());
    }

    @Test
    public void secondTapsWhileTheServerIsSilentKeepTheScreensLiveAndClosingEndsTheWait() throws Exception {
        Cloud.launch(MainActivity.class);
        // One silence covers all three screens; each must answer two taps within 5000 and then
        // close with its CtrlRegAct field.
        Cloud.silence();
        RegActivity key = Cloud.launch(RegActivity.class);
        ((EditText) key.findViewById(R.id.key)).setText("20250101");
        assertTrue(Cloud.twice(Cloud.click(key, R.id.user_sign_in_button)) < 5000);
        Cloud.close(key, RegActivity.CtrlRegAct);
        RegAccountActivity account = Cloud.launch(RegAccountActivity.class);
        ((EditText) account.findViewById(R.id.account)).setText("newuser2");
        assertTrue(Cloud.twice(Cloud.click(account, R.id.user_sign_in_button)) < 5000);
        Cloud.close(account, RegAccountActivity.CtrlRegAct);
        RegPwdActivity pwd = Cloud.launch(RegPwdActivity.class);
        ((EditText) pwd.findViewById(R.id.agpwd)).setText("secret1");
        ((EditText) pwd.findViewById(R.id.pwd)).setText("secret1");
        assertTrue(Cloud.twice(Cloud.click(pwd, R.id.user_sign_in_button)) < 5000);
        Cloud.close(pwd, RegPwdActivity.CtrlRegAct);
    }
}
