package com.sytalin;

import android.os.Bundle;
import android.os.HandlerThread;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class DeviceControlFragment extends Fragment {
    public static HandlerThread indexCtrllock = new HandlerThread("indexCtrllock");

    public DeviceControlFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_device_control, container, false);
    }
}
