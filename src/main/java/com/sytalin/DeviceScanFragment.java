/*
 * Discovery results arrive as ACTION_FOUND broadcasts through foundReceiver, which fills two lists
 * in step: devices holds the BluetoothDevice objects and adapter the shown text, so a tapped row's
 * position indexes devices. The receiver is registered and discovery started when the view is
 * created, and both are undone when it is destroyed. The chosen address is saved where
 * DeviceControlFragment reads it.
 */
package com.sytalin;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.sytalin.Streamline.Measur;

import java.util.ArrayList;
import java.util.List;

/**
 * Finds Bluetooth devices by discovery and lists their names and addresses. Tapping one pairs it
 * as the meter (Truly_mac/bpmac); the Gen tabs then move to the measure tab, while the St scan
 * screen opens Measur.
 */
public class DeviceScanFragment extends Fragment {

    private ArrayAdapter<String> adapter;
    /**
     * Kept parallel to adapter's rows, in the same order and count, since both are appended
     * together only in foundReceiver.
     */
    private List<BluetoothDevice> devices = new ArrayList<>();
    /**
     * Null on a device without Bluetooth, hence the null checks around discovery.
     */
    private BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

    public DeviceScanFragment() {
    }

    /** Adds each device that discovery finds, once. */
    private BroadcastReceiver foundReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            // Discovery can report the same device more than once; this check keeps one row per
            // device.
            if (!devices.contains(device)) {
                devices.add(device);
                // Each row shows the name and the address on two lines.
                adapter.add(device.getName() + "\n" + device.getAddress());
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_device_scan, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.d("=====>", "DeviceScanFragment onActivityCreated");
        ListView list = (ListView) getView().findViewById(R.id.device_list);
        adapter = new ArrayAdapter<>(getActivity(), R.layout.list_textview);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                BluetoothDevice device = devices.get(position);
                // Discovery is stopped once a device is chosen, so it doesn't keep running behind
                // the next screen.
                mBluetoothAdapter.cancelDiscovery();
                // Saved under Truly_mac/bpmac, the key DeviceControlFragment reads as the meter
                // address.
                MainActivity.mBP.saveData(getActivity(), "Truly_mac", "bpmac", device.getAddress());
                // Inside the tabs the choice is handed to the activity and the view switches to
                // tab 1; any other host opens Measur and finishes, so Back does not return to the
                // search.
                if (getActivity() instanceof MainTabActivity) {
                    MainTabActivity mainTabActivity = (MainTabActivity) getActivity();
                    mainTabActivity.Set_deviceName(device.getName());
                    mainTabActivity.Set_DeviceAddress(device.getAddress());
                    mainTabActivity.Set_Tab(1);
                } else {
                    Intent i = new Intent();
                    i.setClass(getActivity(), Measur.class);
                    startActivity(i);
                    getActivity().finish();
                }
            }
        });
        // Registered before discovery starts, so no ACTION_FOUND broadcast is missed.
        getActivity().registerReceiver(foundReceiver, new IntentFilter(BluetoothDevice.ACTION_FOUND));
        // Discovery reports nothing without the location permission.
        ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 2);
        if (mBluetoothAdapter != null) {
            mBluetoothAdapter.startDiscovery();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Undoes the registration made in onActivityCreated on the same host activity.
        getActivity().unregisterReceiver(foundReceiver);
        if (mBluetoothAdapter != null) {
            mBluetoothAdapter.cancelDiscovery();
        }
    }
}
