package com.sytalin.Streamline;

import android.os.Bundle;
import android.os.HandlerThread;
import android.support.v7.app.AppCompatActivity;

import com.sytalin.R;

public class Measur extends AppCompatActivity {
    public static HandlerThread indexCtrllock = new HandlerThread("indexCtrllock");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_device_control);
    }
}
