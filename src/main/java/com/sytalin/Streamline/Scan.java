package com.sytalin.Streamline;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.sytalin.R;

/**
 * St's meter search, opened by Home's measure button while no meter is paired. Its layout holds
 * DeviceScanFragment, which opens Measur once a meter is chosen.
 */
public class Scan extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan);
    }
}
