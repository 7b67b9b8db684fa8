package com.sytalin.Streamline;

import android.os.Bundle;
import android.os.HandlerThread;
import android.support.v7.app.AppCompatActivity;

import com.sytalin.R;

/**
 * St's measuring screen, opened by Home's measure button once a meter is paired. Its layout holds
 * DeviceControlFragment, which waits on indexCtrllock for the upload's reply (tag "Stdata").
 */
public class Measur extends AppCompatActivity {
    public static HandlerThread indexCtrllock;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        indexCtrllock = new HandlerThread("StindexCtrllock");
        indexCtrllock.start();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_measur);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        indexCtrllock.quit();
    }
}
