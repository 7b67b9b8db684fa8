package com.sytalin.Streamline;

import android.os.Bundle;
import android.widget.TextView;

import com.sytalin.R;

/**
 * Static Q&A screen, opened from Setting_v2. It is the contact screen with its own body and
 * title; Up goes back to Setting_v2 the same way.
 */
public class StSetting_qa extends StSetting_contact_us {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_st_setting_qa);
        ((TextView) findViewById(R.id.myTitle)).setText(R.string.QA);
    }
}
