/*
 * Work is spread over four threads: the button posts measureTask to the "meter" HandlerThread,
 * which reads the meter and calls upload, and upload queues uploadResponse on the lock thread and
 * starts timeoutTask as a watchdog. All view changes go through runOnUiThread. uploadResponse
 * blocks in lock.wait(), so the monitor of the lock HandlerThread object is the handshake with
 * whatever handles the server's reply. The errMas flag in MainActivity.mVariable decides between
 * the two finishers: uploadResponse sets it true, and the watchdog reports a failure only while it
 * is still false.
 */
package com.sytalin;

import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sytalin.Streamline.Measur;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Measures with the paired meter: reads its serial lines over RFCOMM ("E" sample blocks drawn as
 * they come, three "R RR vRR PR ST QRS" lines, then "B systolic diastolic pulse"), uploads the
 * reading (0x0004) and shows the server's result. In Measur it waits on Measur.indexCtrllock with
 * the tag "Stdata" and stores the reading for Home; in the Gen tabs it uses its own lock and "data".
 */
public class DeviceControlFragment extends Fragment {
    /**
     * Public and static, so this lock can be reached without a reference to the fragment; a new
     * started thread replaces it each time the view is created outside Measur.
     */
    public static HandlerThread indexCtrllock;
    /**
     * The well-known Serial Port Profile UUID, which the RFCOMM socket uses to find the meter's
     * serial service.
     */
    private static final UUID SERIAL = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    /**
     * meter runs measureTask; lock is the thread whose looper runs uploadResponse and whose object
     * monitor it waits on.
     */
    private HandlerThread meter, lock;
    private Handler meterHandler, CtrlHandler;
    private VolleyPost mVolleyPost = MainActivity.mVolleyPost;
    private AlertDialog.Builder dialogBtn;
    private ProgressDialog dialog;
    private Context mContext;
    private Thread timeout;
    private ECGView mECGView = new ECGView();
    private SurfaceView ecgView;
    private TextView mResult;
    /**
     * True when hosted by Measur; picks the lock, the reply tag, whether the report is stored, and
     * whether onDestroyView quits the lock thread.
     */
    private boolean st;
    private String address;

    public DeviceControlFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_device_control, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.d("=====>", "DeviceControlFragment onActivityCreated");
        mContext = getActivity();
        st = getActivity() instanceof Measur;
        if (!st) {
            indexCtrllock = new HandlerThread("indexCtrllock");
            indexCtrllock.start();
        }
        // Measur starts its lock thread in onCreate before setContentView inflates this fragment,
        // so Measur.indexCtrllock is already running by now.
        lock = st ? Measur.indexCtrllock : indexCtrllock;
        CtrlHandler = new Handler(lock.getLooper());
        meter = new HandlerThread("meter");
        meter.start();
        meterHandler = new Handler(meter.getLooper());
        dialogBtn = new AlertDialog.Builder(mContext);

        ecgView = (SurfaceView) getView().findViewById(R.id.ecgView);
        mResult = (TextView) getView().findViewById(R.id.measureResult);
        // Reads the address DeviceScanFragment saved under Truly_mac/bpmac; the last argument is
        // the text used when nothing has been saved.
        address = MainActivity.mBP.readData(mContext, "Truly_mac", "bpmac", "尚未配对血压计");
        // Only MainTabActivity supplies a device name; under Measur, or when the tab has none, the
        // label shows the address.
        String name = st ? null : ((MainTabActivity) getActivity()).Get_deviceName();
        ((TextView) getView().findViewById(R.id.deviceName)).setText(name == null ? address : name);
        getView().findViewById(R.id.btnMeasure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Indeterminate progress dialog that the user may cancel; the result and failure
                // paths dismiss it.
                dialog = ProgressDialog.show(mContext, "", getResources().getString(R.string.alert_wait), true, true);
                mResult.setText("");
                // Reading the meter blocks, so it runs on the meter thread rather than the UI
                // thread.
                meterHandler.post(measureTask);
            }
        });
    }

    /** Reads one measurement from the meter, drawing the ECG blocks as they come, then uploads it. */
    private Runnable measureTask = new Runnable() {
        @Override
        public void run() {
            try {
                // Any Bluetooth or parse error lands in the catch below, which stops drawing and
                // shows the meter failure; an invalid stored address makes getRemoteDevice throw
                // IllegalArgumentException, which is caught there too.
                BluetoothSocket socket = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address).createRfcommSocketToServiceRecord(SERIAL);
                socket.connect();
                BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
                Paint paint = new Paint();
                paint.setColor(Color.RED);
                paint.setStrokeWidth(3);
                mECGView.Start(ecgView, paint);
                JSONArray ecg = new JSONArray();
                // Starts as one empty field, so an empty stream leaves fields[0] as "" and the
                // check after the loop reports no reading.
                String[] fields = {""};
                // The loop stops when the stream ends or once the line just parsed began with "B",
                // so fields then holds the reading, e.g. "B 120 80 70" gives
                // {"B","120","80","70"}.
                for (String line = in.readLine(); line != null && !fields[0].equals("B"); line = in.readLine()) {
                    fields = line.trim().split(" ");
                    if (fields[0].equals("E")) {
                        // The samples follow the tag, e.g. "E 5 7 9" gives {5,7,9}; a non-numeric
                        // sample throws NumberFormatException, an IllegalArgumentException, and
                        // aborts the measurement.
                        int[] samples = new int[fields.length - 1];
                        for (int i = 1; i < fields.length; i++)
                            samples[i - 1] = Integer.parseInt(fields[i]);
                        mECGView.set_data(samples);
                    } else if (fields[0].equals("R")) {
                        // substring(2) drops the "R " tag, so each such line is kept as one JSON
                        // string of the text after it.
                        ecg.put(line.trim().substring(2));
                    }
                }
                socket.close();
                mECGView.Stop();
                // A stream that ends before any "B" line is treated like a read failure.
                if (!fields[0].equals("B"))
                    throw new IOException("no reading");
                upload(fields, ecg);
            } catch (IOException | IllegalArgumentException | JSONException e) {
                e.printStackTrace();
                mECGView.Stop();
                failed(R.string.meter_failed);
            }
        }
    };

    /** Posts the reading B systolic diastolic pulse with its ECG rows; uploadResponse waits for the reply. */
    private void upload(String[] reading, JSONArray ecg) throws JSONException {
        // uploadResponse is queued on the lock thread before the request goes out; it holds lock
        // only until its wait() releases the monitor.
        CtrlHandler.post(uploadResponse);
        synchronized (lock) {
            JSONObject CommandObj = new JSONObject();
            JSONArray WhereArray = new JSONArray();
            JSONObject ParameterObj = new JSONObject();
            WhereArray.put(MainActivity.mVariable.Get_Account());
            // reading is the split "B" line, so "B 120 80 70" sends 120, 80 and 70 as Condition1
            // to Condition3; a non-number throws NumberFormatException, caught in measureTask.
            ParameterObj.put("Condition1", Integer.parseInt(reading[1]));
            ParameterObj.put("Condition2", Integer.parseInt(reading[2]));
            ParameterObj.put("Condition3", Integer.parseInt(reading[3]));
            ParameterObj.put("Condition4", ecg);
            ParameterObj.put("Condition5", address);
            CommandObj.put("Command", "0x0004");
            CommandObj.put("Condition", WhereArray);
            CommandObj.put("Parameter", ParameterObj);
            mVolleyPost.SetJson(CommandObj);
            mVolleyPost.volley_post(mContext, "android_list.php", st ? "Stdata" : "data");
        }
        // false marks the reply as outstanding; uploadResponse sets it true, and the watchdog
        // reports only while it is still false.
        MainActivity.mVariable.Set_errMas(false);
        timeout = new Thread(timeoutTask);
        timeout.start();
    }

    private Runnable uploadResponse = new Runnable() {
        @Override
        public void run() {
            synchronized (lock) {
                try {
                    System.out.println("Waiting for Server response...");
                    // Blocks until a thread calls notify on the lock object, releasing the monitor
                    // meanwhile; an interrupt is only logged and the code goes on as if notified.
                    lock.wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // Marks the reply as handled, then interrupts the watchdog so its sleep throws and
                // it ends without reporting.
                MainActivity.mVariable.Set_errMas(true);
                if (timeout != null)
                    timeout.interrupt();
                if (!MainActivity.mVariable.Get_status()) {
                    failed(R.string.alert_upload_failed_msg);
                    return;
                }
                try {
                    JSONObject record = MainActivity.mVariable.Get_newRecord();
                    String time = MainActivity.mVariable.Get_time();
                    // report holds the date part (the time's text before its first space), score,
                    // heartbeat, high and low pressure; the shown text uses indexes 3, 4 and 2 in
                    // that order.
                    String[] report = {time.split(" ")[0], record.getString("score"), record.getString("heartbeat"),
                            record.getString("high_pressure"), record.getString("low_pressure")};
                    // Stored in mVariable only when hosted by Measur.
                    if (st)
                        MainActivity.mVariable.Set_report(report);
                    // The fill-profile hint is appended only when Get_userInfoStatus is "0".
                    final String text = getString(R.string.this_record) + " " + time + "\n"
                            + getString(R.string.his_sys) + " " + report[3] + "  " + getString(R.string.his_dia) + " " + report[4]
                            + "  " + getString(R.string.his_pulse) + " " + report[2] + "\n"
                            + MainActivity.mVariable.Get_Heart_StatusStr() + "\n"
                            + getString(R.string.compare_score) + " " + MainActivity.mVariable.Get_compare_score()
                            + (MainActivity.mVariable.Get_userInfoStatus().equals("0") ? "\n" + getString(R.string.fill_profile) : "");
                    // Views and the dialog may only be touched on the UI thread, so the result is
                    // handed there.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dialog.dismiss();
                            mResult.setText(text);
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A field missing from the record is reported as an upload failure.
                    failed(R.string.alert_upload_failed_msg);
                }
            }
        }
    };

    /** Watchdog: after 28 s without a reply the request is dropped and the failure shown. */
    private Runnable timeoutTask = new Runnable() {
        @Override
        public void run() {
            try {
                // At 20 s queued requests tagged with mContext are cancelled; after 8 s more the
                // failure shows only if no reply set errMas. An interrupt during either sleep ends
                // the watchdog silently.
                Thread.sleep(20000);
                mVolleyPost.mRequestQueue.cancelAll(mContext);
                Thread.sleep(8000);
                if (!MainActivity.mVariable.Get_errMas())
                    failed(R.string.alert_upload_failed_msg);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Shared failure path for every thread: hops to the UI thread, closes the progress dialog and
     * shows a non-cancelable error whose OK only closes it.
     */
    private void failed(final int msg) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dialog.dismiss();
                dialogBtn.setTitle(R.string.alert_Title_Error);
                dialogBtn.setCancelable(false);
                dialogBtn.setMessage(msg);
                dialogBtn.setPositiveButton(R.string.alert_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                AlertDialog alert = dialogBtn.create();
                alert.show();
                // The button and message view exist only after show(), so their text sizes are set
                // afterwards.
                alert.getButton(DialogInterface.BUTTON_POSITIVE).setTextSize(32);
                ((TextView) alert.findViewById(android.R.id.message)).setTextSize(28);
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Ends the drawing and the meter thread; the lock thread is quit here only outside Measur,
        // which quits its own in onDestroy.
        mECGView.Stop();
        meter.quit();
        if (!st)
            indexCtrllock.quit();
    }
}
