/*
 * Drives sign-in on MainActivity: a good login passes the statement screen to the tabs and refills
 * the fields next time. A stored "St" layout with an accepted statement leads straight to
 * HomeActivity. Other tests cover a wrong password, an empty account, a second tap while the
 * server is silent, and the WeChat buttons. login and accept are also used by RegisterTest.
 */
package com.sytalin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.EditText;

import com.sytalin.Streamline.HomeActivity;
import com.sytalin.Streamline.Statement;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LoginTest extends Cloud {
    /**
     * Returns the login screen rather than what follows, so callers can take the next screen or
     * read a dialog.
     */
    static MainActivity login(String account, String pwd) throws Exception {
        MainActivity main = Cloud.launch(MainActivity.class);
        ((EditText) main.findViewById(R.id.editAccount)).setText(account);
        ((EditText) main.findViewById(R.id.editPwd)).setText(pwd);
        main.findViewById(R.id.btnLogin).performClick();
        return main;
    }

    /** Reads the statement to its end, ticks the box and submits; gives the screen that follows. */
    static <T extends android.app.Activity> T accept(Statement statement) throws Exception {
        assertFalse(statement.findViewById(R.id.StChkbox).isEnabled());
        // One ACTION_DOWN at (1, 1) on the scroll view is enough here to enable the checkbox,
        // which starts disabled.
        statement.findViewById(R.id.scroll_view).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertTrue(statement.findViewById(R.id.StChkbox).isEnabled());
        // Submit stays disabled until the box is ticked.
        assertFalse(statement.findViewById(R.id.submit).isEnabled());
        statement.findViewById(R.id.StChkbox).performClick();
        assertTrue(statement.findViewById(R.id.submit).isEnabled());
        statement.findViewById(R.id.submit).performClick();
        return Cloud.next(statement);
    }

    @Test
    public void loginOpensStatementThenTabsAndRemembersTheFields() throws Exception {
        MainActivity main = login("demo01", "demo123");
        assertTrue(accept((Statement) Cloud.next(main)) instanceof MainTabActivity);
        // A fresh login screen must show the account and password used last.
        MainActivity again = Cloud.launch(MainActivity.class);
        assertEquals("demo01", Cloud.text(again, R.id.editAccount));
        assertEquals("demo123", Cloud.text(again, R.id.editPwd));
    }

    @Test
    public void acceptedStatementAndStLayoutOpenHome() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Both preferences are committed synchronously before login, so the St home opens with no
        // statement screen.
        app.getSharedPreferences("Layout", 0).edit().putString("selectlayout", "St").commit();
        app.getSharedPreferences("Statement", 0).edit().putBoolean("statement", true).commit();
        assertTrue(Cloud.next(login("demo01", "demo123")) instanceof HomeActivity);
    }

    @Test
    public void wrongPasswordAndEmptyFieldAreRefused() throws Exception {
        MainActivity main = login("demo01", "wrong99");
        assertEquals(main.getString(R.string.login_failed), Cloud.dialog());
        // An empty account is refused by a field error rather than a dialog.
        main = login("", "demo123");
        assertEquals(main.getString(R.string.error_field_required), ((EditText) main.findViewById(R.id.editAccount)).getError().toString());
    }

    @Test
    public void secondLoginTapWhileTheServerIsSilentKeepsTheScreenLiveAndClosingEndsTheWait() throws Exception {
        MainActivity main = Cloud.launch(MainActivity.class);
        // The silence starts before the first tap; two login taps must return within 5000, and
        // closing passes the screen's control field.
        Cloud.silence();
        ((EditText) main.findViewById(R.id.editAccount)).setText("demo01");
        ((EditText) main.findViewById(R.id.editPwd)).setText("demo123");
        assertTrue(Cloud.twice(Cloud.click(main, R.id.btnLogin)) < 5000);
        Cloud.close(main, MainActivity.CtrlMainAct);
    }

    @Test
    public void weChatButtonsSayWeChatIsMissing() throws Exception {
        MainActivity main = Cloud.launch(MainActivity.class);
        main.findViewById(R.id.btnWxlogin).performClick();
        // The register screen's WeChat button must show the same WxUnInstalled notice.
        assertEquals(main.getString(R.string.WxUnInstalled), Cloud.dialog());
        RegAccountActivity reg = Cloud.launch(RegAccountActivity.class);
        reg.findViewById(R.id.btnWxlogin).performClick();
        assertEquals(main.getString(R.string.WxUnInstalled), Cloud.dialog());
    }
}
