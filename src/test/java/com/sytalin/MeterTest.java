/*
 * Uses a simulated Bluetooth meter to pair, measure and upload in both layouts, and to report a
 * meter that cannot be reached. pair makes the meter discoverable and picks it from the device
 * list, and measure sets the reading and waits for the result text. After a measurement, the Gen
 * history lists the current year and the St home shows the new blood pressure and pulse.
 */
package com.sytalin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.widget.ListView;

import com.sytalin.Streamline.HomeActivity;
import com.sytalin.Streamline.Measur;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;
import java.util.concurrent.Callable;

import meter.Meter;

@RunWith(RobolectricTestRunner.class)
public class MeterTest extends Cloud {
    /**
     * Each test gets a new meter; its name and address form the device list row, joined by a
     * newline.
     */
    Meter meter = new Meter("BP-Meter", "00:11:22:33:44:55");

    @Before
    public void setUp() {
        // Grants the Bluetooth and location permissions to the application before each test, so
        // permission checks in the screens pass.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.ACCESS_FINE_LOCATION);
    }

    /** Lets the meter be found on the scan screen and picks it. */
    static void pair(Activity screen, Meter meter) throws Exception {
        meter.found(screen);
        ListView list = HistoryTest.filled(screen, R.id.device_list);
        assertEquals("BP-Meter\n00:11:22:33:44:55", list.getAdapter().getItem(0));
        shadowOf(list).performItemClick(0);
    }

    /** Measures 128/84, pulse 75 with a regular ECG; gives the result shown. */
    static String measure(final Activity screen, Meter meter) throws Exception {
        // Sets the reading to 128/84 with pulse 75 and three ECG strings before the measure button
        // is pressed.
        meter.measure(128, 84, 75, "812 3 150 180 92", "808 4 152 182 90", "815 2 149 179 91");
        screen.findViewById(R.id.btnMeasure).performClick();
        // Waits until the result view holds any text, returning null while it is empty.
        return Cloud.await(new Callable<String>() {
            public String call() {
                String shown = Cloud.text(screen, R.id.measureResult);
                return shown.isEmpty() ? null : shown;
            }
        });
    }

    @Test
    public void genPairsThenMeasuresAndUploads() throws Exception {
        final MainTabActivity tabs = Cloud.signIn("Gen");
        pair(tabs, meter);
        // Pairing stores the meter address under "Truly_mac"/"bpmac", read back with an empty
        // default.
        assertEquals("00:11:22:33:44:55", MainActivity.mBP.readData(tabs, "Truly_mac", "bpmac", ""));
        // Waits for the measure button to exist on the tabs before measuring.
        Cloud.await(new Callable<Object>() {
            public Object call() {
                return tabs.findViewById(R.id.btnMeasure);
            }
        });
        String result = measure(tabs, meter);
        assertTrue(result, result.contains("Systolic 128  Diastolic 84  Pulse 75") && result.contains("心血管疾病预测正常。")
                && result.contains("-180"));
        tabs.Set_Tab(3);
        // After the upload, the history's first year must be the current one.
        assertEquals(String.valueOf(Calendar.getInstance().get(Calendar.YEAR)), HistoryTest.filled(tabs, R.id.his_list).getAdapter().getItem(0));
    }

    @Test
    public void stPairsThenMeasuresAndHomeShowsTheReading() throws Exception {
        HomeActivity home = Cloud.signIn("St");
        home.findViewById(R.id.btnMea).performClick();
        Activity scan = Cloud.next(home);
        pair(scan, meter);
        Measur measur = Cloud.next(scan);
        assertTrue(measure(measur, meter).contains("Systolic 128"));
        // A new home screen must show the measured pressure and pulse.
        HomeActivity again = Cloud.launch(HomeActivity.class);
        assertEquals("128/84", Cloud.text(again, R.id.bp));
        assertEquals("75", Cloud.text(again, R.id.hb));
    }

    @Test
    public void meterOutOfReachIsReported() throws Exception {
        HomeActivity home = Cloud.signIn("St");
        // With the address saved beforehand, btnMea opens Measur at once instead of the scan
        // screen.
        MainActivity.mBP.saveData(home, "Truly_mac", "bpmac", meter.address);
        home.findViewById(R.id.btnMea).performClick();
        Measur measur = Cloud.next(home);
        // Once the meter is unreachable, measuring must end in the meter_failed notice.
        meter.unreachable();
        measur.findViewById(R.id.btnMeasure).performClick();
        assertEquals(measur.getString(R.string.meter_failed), Cloud.dialog());
    }
}
