package com.sytalin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest extends Cloud {
    @Test
    public void startChecksVersionShowsAnnouncementThenLayoutChoice() throws Exception {
        InitActivity init = Cloud.launch(InitActivity.class);
        assertEquals(init.getString(R.string.chk_version), Cloud.text(init, R.id.InitTextView));
        assertEquals("系统将于周日凌晨维护。", Cloud.dialog());
        assertTrue(Cloud.next(init) instanceof LayoutSwitch);
    }

    @Test
    public void newerServerVersionAsksToUpgrade() throws Exception {
        Cloud.server.data.put("version", "9.0");
        InitActivity init = Cloud.launch(InitActivity.class);
        assertEquals(init.getString(R.string.alert_upgrade_msg02), Cloud.dialog());
    }

    @Test
    public void layoutChoiceIsStoredAndOpensLogin() throws Exception {
        LayoutSwitch choose = Cloud.launch(LayoutSwitch.class);
        choose.findViewById(R.id.btnSt).performClick();
        assertTrue(Cloud.next(choose) instanceof MainActivity);
        assertEquals("St", RuntimeEnvironment.getApplication().getSharedPreferences("Layout", Context.MODE_PRIVATE).getString("selectlayout", ""));
    }
}
