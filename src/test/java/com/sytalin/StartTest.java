package com.sytalin;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void initActivityShowsVersionCheck() {
        InitActivity activity = Robolectric.buildActivity(InitActivity.class).setup().get();
        assertEquals(activity.getString(R.string.chk_version),
                ((TextView) activity.findViewById(R.id.InitTextView)).getText().toString());
    }
}
