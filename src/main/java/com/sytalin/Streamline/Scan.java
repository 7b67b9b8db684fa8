package com.sytalin.Streamline;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.sytalin.R;

public class Scan extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_device_scan);
    }
}
